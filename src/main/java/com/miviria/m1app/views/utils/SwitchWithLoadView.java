/*
 * A switch image and a progress bar that take turns being visible. The view starts in the loading
 * state, and a tap switches it back to loading and reports the current state. Only setSwitchStatus
 * shows the switch again, so until it is called the progress bar stays up and the switch stays
 * hidden.
 */
package com.miviria.m1app.views.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.miviria.m1app.R;

public class SwitchWithLoadView extends RelativeLayout {
    private ImageView imageViewSwitch;
    private ProgressBar progressBar;
    private SwitchListener listener = null;

    public interface SwitchListener {
        void onClick(boolean isChecked);
    }

    public SwitchWithLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_switch_load, this);
        findViews();
        initViews();
    }

    public void setupSwitchListener(SwitchListener l) {
        listener = l;
    }

    private void findViews() {
        imageViewSwitch = (ImageView) findViewById(R.id.viewSwitchLoad_switch);
        progressBar = (ProgressBar) findViewById(R.id.viewSwitchLoad_progress);
    }

    private void initViews() {
        // 開關顯示轉換
        imageViewSwitch.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // The listener receives the selected state as it was before the tap, since selection is
        // not flipped here; for example, a selected switch reports true.
        imageViewSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewSwitch.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                // 回傳結果
                if(listener != null)
                    listener.onClick(imageViewSwitch.isSelected());
            }
        });
    }

    /**
     * Sets the state and leaves loading; for example, setSwitchStatus(false) shows the unselected
     * switch and hides the progress bar.
     */
    public void setSwitchStatus(boolean status) {
        imageViewSwitch.setSelected(status);

        // 開關顯示轉換
        imageViewSwitch.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }
}
