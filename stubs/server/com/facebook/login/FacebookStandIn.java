/*
 * Stand-in for Facebook's sign-in host (its login page and its Graph API), which can't be had here; not a
 * rebuilt Facebook. The SDK's LoginManager opens its FacebookActivity for the login page: logIn answers that
 * activity's result as the page does once the user has signed in, with a new access token of that Facebook
 * user, so that the SDK sets the current access token and calls the app's callback itself. As a Robolectric
 * shadow of GraphRequest (a test's @Config(shadows = FacebookStandIn.class)) it answers the Graph `me`
 * request of a token it issued with that user's fields, on the main thread as the SDK does; every other
 * request goes on to the SDK's own code. The backend stand-in checks a token with me(token), as a server
 * asks Graph. It sits in the SDK's package for the SDK's package-private login result.
 */
package com.facebook.login;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(GraphRequest.class)
public class FacebookStandIn {
    /** The Facebook user (id, name, link) of each access token issued. */
    private static final Map<String, JSONObject> USERS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    @RealObject
    private GraphRequest request;

    /** A new access token of the Facebook user (its string), as the login page issues one. */
    public static String issue(String id, String name) {
        String token = "EAA" + Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        try {
            USERS.put(token, new JSONObject().put("id", id).put("name", name)
                    .put("link", "https://www.facebook.com/" + id));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return token;
    }

    /**
     * The login page that the SDK opened from this activity: the user signs in, and the page returns the SDK's
     * login request with a new token of the user. Returns that token.
     */
    public static AccessToken logIn(Activity activity, String id, String name) {
        ShadowActivity.IntentForResult page;
        do { // the page, past what else the activity started (a permission request)
            page = Shadows.shadowOf(activity).getNextStartedActivityForResult();
            if (page == null) throw new IllegalStateException("the SDK opened no Facebook login page");
        } while (page.intent.getComponent() == null
                || !FacebookActivity.class.getName().equals(page.intent.getComponent().getClassName()));
        LoginClient.Request login = page.intent.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken(issue(id, name), login.getApplicationId(), id, login.getPermissions(),
                null, null, AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000),
                new Date(), null);
        Intent result = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(login, token));
        Shadows.shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, result);
        return token;
    }

    /** What Graph's `me` answers for a token it issued (id, name, link), else null. */
    public static JSONObject me(String token) {
        return token == null ? null : USERS.get(token);
    }

    @Implementation
    protected GraphRequestAsyncTask executeAsync() throws JSONException {
        AccessToken token = request.getAccessToken();
        JSONObject user = token == null ? null : me(token.getToken());
        if (user == null || !"me".equals(request.getGraphPath())) return reflector(Sdk.class, request).executeAsync();
        JSONObject answer = new JSONObject();
        for (String field : request.getParameters().getString("fields", "id,name").split(",")) {
            if (user.has(field)) answer.put(field, user.get(field));
        }
        GraphResponse response = new GraphResponse(request, null, answer.toString(), answer);
        GraphRequest.Callback callback = request.getCallback();
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        // Returns null, where the SDK returns the task it started.
        return null;
    }

    @ForType(GraphRequest.class)
    interface Sdk {
        @Direct
        GraphRequestAsyncTask executeAsync();
    }
}
