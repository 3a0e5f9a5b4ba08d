/*
 * Wraps the Facebook SDK for the app. It picks a regional page id from the device locale and
 * builds an intent that opens that page. It fetches the logged-in user's profile into an FbUser
 * and then requests the friend list. It also posts a Training record to one of four Graph
 * endpoints. Every Graph call uses the SDK's current access token, so a login must already have
 * taken place. The publish methods block until the server answers, while the user and friend
 * requests run asynchronously and report through callbacks.
 */
package com.miviria.m1app.connects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.miviria.m1app.R;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FbApi
{
    private static final String TAG = "FBAPI";
    private static final String EN_PAGE_ID = "381816721906333";
    private static final String JP_PAGE_ID = "384980311584864";
    private static final String TW_PAGE_ID = "184129561648644";
    private static final String POST_ACTION_PATH = "me/marathonsworld:track";

    public static final int REAUTH_ACTIVITY_CODE = 100;

    /**
     * Locale.equals compares language, country and variant together. So zh_TW or zh_CN gets the TW
     * page, ja or ja_JP gets the JP page, and zh_HK or en_US falls through to the EN page.
     */
    public static String getFBPageId() {
        Locale current = Locale.getDefault();

        if (current.equals(Locale.CHINESE)
                || current.equals(Locale.TAIWAN)
                || current.equals(Locale.CHINA)
                || current.equals(Locale.SIMPLIFIED_CHINESE)
                || current.equals(Locale.TRADITIONAL_CHINESE)
                || current.equals(Locale.PRC)) {
            return TW_PAGE_ID;
        }

        if (current.equals(Locale.JAPAN)
                || current.equals(Locale.JAPANESE)) {
            return JP_PAGE_ID;
        }

        return EN_PAGE_ID;
    }

    /**
     * getPackageInfo throws when the Facebook app is absent. The catch then returns a browser
     * intent for the same page id instead of the app's deep link.
     */
    public static Intent getOpenFacebookIntent(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + getFBPageId()));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + getFBPageId()));
        }
    }

    public static final String EMAIL_PERMISSION = "email";
    public static final String USER_BIRTHDAY_PERMISSION = "user_birthday";
    public static final String PUBLISH_ACTIONS_PERMISSION = "publish_actions";
    private static final List<String> PERMISSIONS =
            Arrays.asList(        EMAIL_PERMISSION,PUBLISH_ACTIONS_PERMISSION);
    private static final String WORKOUT_FORMAT = "http://www.fitnessapp.example/app/trainingFB.php?rid=%s&fb:app_id=%s&og:type=marathonsworld:workout&og:description=\"%s\"&og:url=http://www.fitnessapp.example/app/trainingFB.php?rid=%s";
    private MwPref _pref;
    private Context _ctx;
    private String _FB_APP_ID;

    public FbApi(Context ctx, MwPref pref)
    {
        _ctx = ctx;
        _pref = pref;
        // Read once here and kept for the life of this instance.
        _FB_APP_ID = ctx.getResources().getString(R.string.app_id);
    }

    /**
     * Fires an asynchronous request for the given user's friends. The response is only logged and
     * nothing is returned to the caller.
     */
    public void getUserFriends(String uid)
    {
        String graphpathStr = "/" + uid + "/friends";
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        Log.e("FBAPI", "getUserFriends graphPath: " + graphpathStr);

        GraphRequest graphRequest = GraphRequest.newGraphPathRequest(
                accessToken,
                graphpathStr,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.e("FBAPI", "getUserFriends onCompleted, response: " + response.toString());
                    }
                }
        );

        graphRequest.executeAsync();
    }

    /**
     * Static, so one pending profile request blocks getUser on every FbApi instance. A call made
     * while it is set returns without ever invoking its event.
     */
    private static boolean s_in_get_user = false;
    public void getUser(RequestUserEvent evt)
    {
        if (s_in_get_user)
            return;

        s_in_get_user = true;

        // Stored in a field that the callback reads, so a later successful getUser replaces the
        // listener.
        _user_evt = evt;

        if (_user_evt != null)
        {
            final AccessToken _accessToken = AccessToken.getCurrentAccessToken();
            GraphRequest request = GraphRequest.newMeRequest(
                    _accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            if (object != null)
                            {
                                Log.e("FBAPI", "getUser complete: " + object.toString());
                                final String uid = object.optString("id");

                                FbUser user = new FbUser();

                                user._access_token = _accessToken.getToken();
                                // getExpires().getTime() gives the expiry as epoch milliseconds.
                                user._token_expire_date = _accessToken.getExpires().getTime();
                                user._uid = object.optString("id");
                                user._username = object.optString("name");
                                // optString returns an empty string for any key absent from the
                                // response.
                                user._user_birthday = object.optString("birthday");
                                user._gender = object.optString("gender");
                                user._email = object.optString("email");

                                // The flag is cleared before the listener runs, so the listener
                                // may call getUser again.
                                s_in_get_user = false;
                                _user_evt.userData(user);

                                getUserFriends(uid);
                            }
                            else
                            {
                                // a failed request must not block later ones
                                s_in_get_user = false;
                            }
                        }
                    });
            // The response fields are limited to this list.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,link");
            request.setParameters(parameters);
            request.executeAsync();
        }
        else
        {
            s_in_get_user = false;
        }
    }

    public RequestUserEvent _user_evt;

    public interface RequestUserEvent
    {
        void userData(FbUser data);
    }

    /**
     * Checks run in a fixed order, so a photo wins over everything else. A running or cycling
     * record goes to its fitness endpoint only when getHasMap() is 1. For example, a running
     * record with getHasMap() 0 and no photo is posted to the feed.
     */
    public boolean publishTraining(Training t)
    {
        if ( t.getFbSharePhoto() != null)
            return publishTrainingPhoto( t );
        if ( t.getWorkoutType() == WorkoutTypeMgr.TRAINING_RUNNING_ID && t.getHasMap() == 1 )
            return publishTrainingRun( t );
        if ( t.getWorkoutType() == WorkoutTypeMgr.TRAINING_BICYCLE_ID && t.getHasMap() == 1 )
            return publishTrainingBike( t );

        return publishTrainingOther( t );
    }

    public boolean publishTrainingRun(Training t)
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        Bundle params = new Bundle();

        // The course URL is keyed by the record's rid. A message is added only when the share
        // description is non-empty.
        params.putString("course", "http://www.fitnessapp.example/artapp/fbOpenGraph.php?rid=" + t.getRid());
        if( !TextUtils.isEmpty( t.getFBShareDsc() ))
            params.putString( "message", t.getFBShareDsc() );
        params.putString("fb:explicitly_shared", "true");

        GraphRequest request =
                new GraphRequest(accessToken, "me/fitness.runs", params,
                        com.facebook.HttpMethod.POST);

        // executeAndWait performs the network call on the calling thread, so this must run off the
        // UI thread. The result is true only when the response carries no error.
        GraphResponse response = request.executeAndWait();

        if (response.getError() == null)
            return true;

        return false;
    }

    public boolean publishTrainingBike(Training t)
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        Bundle params = new Bundle();

        params.putString("course", "http://www.fitnessapp.example/artapp/fbOpenGraph.php?rid=" + t.getRid());
        if( !TextUtils.isEmpty( t.getFBShareDsc() ))
            params.putString( "message", t.getFBShareDsc() );
        params.putString("fb:explicitly_shared", "true");

        GraphRequest request =
                new GraphRequest(accessToken, "me/fitness.bikes", params,
                        com.facebook.HttpMethod.POST);

        GraphResponse response = request.executeAndWait();

        if (response.getError() == null)
            return true;

        return false;
    }

    public boolean publishTrainingOther(Training t)
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        Bundle params = new Bundle();

        // Uses a plain link post rather than a course, since the feed endpoint takes a link.
        params.putString("link", "http://www.fitnessapp.example/artapp/fbOpenGraph.php?rid=" + t.getRid());
        if( !TextUtils.isEmpty( t.getFBShareDsc() ))
            params.putString( "message", t.getFBShareDsc() );
        params.putString("fb:explicitly_shared", "true");

        GraphRequest request =
                new GraphRequest(accessToken, "me/feed", params,
                        com.facebook.HttpMethod.POST);

        GraphResponse response = request.executeAndWait();

        if (response.getError() == null)
            return true;

        return false;
    }

    public boolean publishTrainingPhoto(Training t)
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        Bundle params = new Bundle();
        // Unlike the other publish methods, the message is set even when the description is null
        // or empty.
        params.putString("message", t.getFBShareDsc());
        // The photo bytes are sent as the upload's source, and the request is built with no
        // callback because it runs synchronously.
        params.putByteArray("source", t.getFbSharePhoto());
        GraphRequest request = new GraphRequest(
                accessToken,
                "me/photos",
                params,
                HttpMethod.POST,
                null
        );

        GraphResponse response = request.executeAndWait();

        if (response.getError() == null)
            return true;

        return false;
    }

    public CallbackManager createCallbackManager()
    {
        // Each call makes a new manager, so the caller must hold on to the one it passes to the
        // login flow.
        return CallbackManager.Factory.create();
    }

    /**
     * An inner, non-static class, so an FbApi instance is needed to create one. getUser fills
     * neither _age_range nor _locate.
     */
    public class FbUser
    {
        public String _access_token;
        public long _token_expire_date;
        public String _uid;
        public String _username;
        public String _age_range;
        public String _user_birthday;
        public String _locate;
        public String _gender;
        public String _email;
    }
}
