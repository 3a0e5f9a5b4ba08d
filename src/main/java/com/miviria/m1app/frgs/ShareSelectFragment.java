/*
 * Offers three actions for one training: share it on Facebook with a typed comment, open the
 * picture screen for it, or go back to the dashboard. newInstance keeps the training, and the
 * click listeners set in onViewCreated read it when tapped. The Facebook path shows a comment
 * dialog. Its OK button asks for publish permission through the Facebook login manager, and only a
 * successful login reloads the training if needed, attaches the comment, starts the share task and
 * returns to the dashboard; a cancelled or failed login does nothing.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.FbApi;
import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TrFBShare;

import java.util.Arrays;
import java.util.List;

public class ShareSelectFragment extends MWFragment {
    Context mContext;
    /**
     * Stays null when newInstance gets null; the Facebook success path then skips sharing, while
     * the picture path still wraps it in a TrainingRecord.
     */
    Training training;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_share_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LinearLayout sportPictureLayout = (LinearLayout) view.findViewById(R.id.shareSelectFrag_sportPicture);
        LinearLayout facebookLayout = (LinearLayout) view.findViewById(R.id.shareSelectFrag_facebook);
        Button backBtn = (Button) view.findViewById(R.id.shareSelectFrag_back);

        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LinearLayout shareView = (LinearLayout) LayoutInflater.from(mContext)
                        .inflate(R.layout.frag_share, null);

                FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();

                // Any dialog still shown under the same tag is removed in this transaction, so
                // tapping again never stacks two comment dialogs.
                Fragment prev = ((MWMainActivity)mContext).getSupportFragmentManager().findFragmentByTag("comment_edit_dlg_tag");
                if (prev != null) {
                    ft.remove(prev);
                }
                // Adding to the back stack lets Back dismiss the dialog by reversing this
                // transaction.
                ft.addToBackStack(null);

                // Create and show the dialog.
                CommentEditDlgFragment commentEdit = new CommentEditDlgFragment();
                commentEdit.setTitle(mContext.getString(R.string.share));
                commentEdit.setView(shareView);
                commentEdit.setOnOkClick(new CommentEditDlgFragment.onOKClick() {
                    @Override
                    public void okClick(View view) {

                        EditText et = (EditText)view.findViewById(R.id.share_edit);
                        // Declared final so the login callback below, which runs later, can still
                        // read the comment text.
                        final String msg = et.getText().toString();

                        List<String> permission = Arrays.asList("publish_actions");

                        CallbackManager callbackManager = null;
                        // The callback manager comes from the main activity so the login result
                        // can be routed back to it; if the context is not the main activity, it
                        // stays null.
                        if( mContext != null && mContext instanceof MWMainActivity ) {
                            callbackManager = ((MWMainActivity)mContext).createCallbackManager();
                        }
                        LoginManager.getInstance().logInWithPublishPermissions(getActivity(), permission);

                        // The callback is registered after the login request and receives the
                        // outcome when the login flow reports back.
                        LoginManager.getInstance().registerCallback(callbackManager,
                                new FacebookCallback<LoginResult>() {
                                    @Override
                                    public void onSuccess(LoginResult loginResult) {
                                        FbApi fbApi = ((MWMainActivity)getActivity()).getFBApi();
                                        if (fbApi != null) {
                                            if (training != null) {
                                                // An empty rid makes the code fetch the training
                                                // again from the content provider by its local id,
                                                // so the share task gets the stored record.
                                                if(training.getRid().isEmpty()) {
                                                    MyTracksProviderUtils ut = MyTracksProviderUtils.Factory.get(mContext);
                                                    training = ut.getTraining(training.getId());
                                                }
                                                // The comment typed in the dialog becomes the share
                                                // description.
                                                training.setFBShareDsc(msg);
                                                (new TrFBShare(getActivity(), fbApi, training)).execute();
                                                // Popping first closes this screen, and the
                                                // dashboard then replaces it.
                                                getFragmentManager().popBackStack();
                                                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, true, true, null);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onError(FacebookException error) {
                                    }
                                });
                    }
                });
                commentEdit.show(ft, "comment_edit_dlg_tag");
            }
        });
        sportPictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After this screen is popped, the picture screen receives a TrainingRecord built
                // from this fragment's training.
                getFragmentManager().popBackStack();
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.PICTURE, true, true, new TrainingRecord(training));
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, true, true, null);
            }
        });
    }

    public static ShareSelectFragment newInstance(Training training) {

        final ShareSelectFragment fragment = new ShareSelectFragment();
        if (training != null) fragment.training = training;

        return fragment;
    }
}
