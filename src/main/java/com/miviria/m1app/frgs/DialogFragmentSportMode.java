/*
 * Asks the user to pick a sport mode from two images. The runner image reports 0 and the rider
 * image reports 1 to the ChooseListener, then the dialog closes. Touching outside does not close
 * it, so only a pick dismisses it.
 */
package com.miviria.m1app.frgs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.R;

public class DialogFragmentSportMode extends DialogFragment {

    private static final String TAG = "DialogFragmentSportMode";


    /**
     * Set on the first pick, so a quick second tap can neither report another mode nor dismiss
     * twice.
     */
    private boolean isClick = false;

    private ChooseListener listener = null;

    public void setupChooseListener(ChooseListener listener) {
        this.listener = listener;
    }

    ImageView imageViewRunner;
    ImageView imageViewRider;

    @Override
    public void show(FragmentManager fManager, String tag)
    {
        // Committing with state loss allowed avoids an exception when show is called after the
        // activity saved its state. The trade-off is that the dialog can be lost if that state is
        // later restored.
        FragmentTransaction ft = fManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean shouldSupportDialog = savedInstanceState == null;
        boolean showsDialog = getShowsDialog();
        if (shouldSupportDialog) {
            setShowsDialog(showsDialog);
        }
        setStyle(STYLE_NORMAL, 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //remove title bar
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside touches are ignored, which forces a choice.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        View theView = inflater.inflate(R.layout.dialogfrag_sport_mode, container, false);

        imageViewRunner  = theView.findViewById(R.id.dialogFragSportMode_runner);
        imageViewRider   = theView.findViewById(R.id.dialogFragSportMode_rider);

        imageViewRunner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(0);
            }
        });

        imageViewRider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(1);
            }
        });
        return theView;
    }

    /**
     * Reports the index to the listener before dismissing. A null listener still lets the dialog
     * close.
     */
    private void choose(int index){
        if(!isClick) {
            isClick = true;
            if(listener != null){
                listener.onClick(index);
            }
            dismiss();
        }
    }


    //user choose callback interface
    public interface ChooseListener {
        /**
         * The mode is 0 for runner and 1 for rider.
         */
        void onClick(int mode);
    }

}
