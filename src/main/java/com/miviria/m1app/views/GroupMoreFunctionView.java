/*
 * Compound menu view that inflates a radio group of five options into itself and turns each radio
 * button into a momentary button. On touch-down the touched button is checked, so the group's
 * checked id names it. On release, functionClick reads that id and calls the matching
 * ViewClickListener method, then the check is cleared so no option stays selected. A cancelled
 * touch clears the check without any call.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.miviria.m1app.R;

public class GroupMoreFunctionView extends RelativeLayout {
    private static final String TAG = GroupMoreFunctionView.class.getSimpleName();
    private static final Boolean DEBUG = Boolean.TRUE;
    private Context mContext;
    // Components
    private RelativeLayout layoutMoreFrame;
    private RadioButton radioButtonMember;
    private RadioGroup radioGroupMore;
    private RadioButton radioButtonInvite;
    private RadioButton radioButtonSetup;
    private RadioButton radioButtonNotification;
    private RadioButton radioButtonLeave;
    /**
     * Stays null until setOnViewClickListener is called; while null, releases only clear the
     * check.
     */
    private ViewClickListener listener = null;

    public interface ViewClickListener {
        void member();
        void invite();
        void setup();
        void notifySetup();
        void leaveClub();
    }

    public GroupMoreFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's views as children, which is what
        // lets findViewById below find them.
        inflate(getContext(), R.layout.view_group_more_function, this);
        mContext = context;
        findViews();
        initViews();
    }


    public void setOnViewClickListener(ViewClickListener mListener) {
        listener = mListener;
    }

    /**
     * The radio group is looked up as well because functionClick dispatches on its checked id.
     */
    private void findViews() {
        layoutMoreFrame = (RelativeLayout) findViewById(R.id.viewGroupMoreFunction_frame);
        radioButtonMember = (RadioButton) findViewById(R.id.viewGroupMoreFunction_buttonMember);
        radioGroupMore = (RadioGroup) findViewById(R.id.viewGroupMoreFunction_radioGroup);
        radioButtonInvite = (RadioButton) findViewById(R.id.viewGroupMoreFunction_buttonInvite);
        radioButtonLeave = (RadioButton) findViewById(R.id.viewGroupMoreFunction_buttonLeaveClub);
        radioButtonSetup = (RadioButton) findViewById(R.id.viewGroupMoreFunction_buttonSetup);
        radioButtonNotification = (RadioButton) findViewById(R.id.viewGroupMoreFunction_notification);
    }

    private void initViews() {
        setTouchHandle(radioButtonMember);
        setTouchHandle(radioButtonInvite);
        setTouchHandle(radioButtonSetup);
        setTouchHandle(radioButtonLeave);
        setTouchHandle(radioButtonNotification);
    }

    private void setTouchHandle(final RadioButton btn) {
        btn.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the gesture, so the button's own click toggling never
                // runs and its checked state changes only here.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Checking a button inside a RadioGroup unchecks its siblings and records
                        // its id as the group's checked id.
                        btn.setChecked(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Must run before the clear below, since the dispatch reads the checked id
                        // that clearCheck resets.
                        functionClick();
                        btn.setChecked(false);
                        // Resets the group's checked id to -1 so the next press starts from no
                        // selection.
                        radioGroupMore.clearCheck();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        btn.setChecked(false);
                        radioGroupMore.clearCheck();
                        break;
                }
                return true;
            }
        });
    }

    private void functionClick() {
        if (listener != null) {
            // An id that matches no option, such as -1 when nothing is checked, falls through to
            // default and calls nothing.
            switch (radioGroupMore.getCheckedRadioButtonId()) {
                case R.id.viewGroupMoreFunction_buttonInvite:
                    listener.invite();
                    break;

                case R.id.viewGroupMoreFunction_buttonLeaveClub:
                    listener.leaveClub();
                    break;

                case R.id.viewGroupMoreFunction_buttonMember:
                    listener.member();
                    break;

                case R.id.viewGroupMoreFunction_buttonSetup:
                    listener.setup();
                    break;

                case R.id.viewGroupMoreFunction_notification:
                    listener.notifySetup();
                    break;

                default:
                    break;
            }
        }
    }
}
