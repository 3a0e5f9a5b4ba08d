/*
 * A RelativeLayout that inflates its own layout and shows three labelled figures from a
 * GomoreStatus: training load stamina on the left, stamina level in the main slot and VO2 max on
 * the right. All text is set once in the constructor from the GomoreStatus passed in.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.GomoreStatus;
import com.miviria.m1app.utils.prefs.MwPref;

public class GomoreStatusView extends RelativeLayout {

    private static final String TAG = "GomoreStatusView";

    private Context mContext;
    private MwPref mwPref;

    private RelativeLayout layoutFrame;

    private TextView textViewMainTitle;
    private TextView textViewLeftTitle;
    private TextView textViewRightTitle;
    private TextView textViewMainValue;
    private TextView textViewLeftValue;
    private TextView textViewRightValue;

    private GomoreStatus gomoreStatus;

    /**
     * The context must be an MWMainActivity, or the cast throws ClassCastException. inflate adds
     * the layout as children of this view, which findViews needs to find them. gomoreStatus must
     * be non-null, because initViews reads from it.
     */
    public GomoreStatusView(Context context, AttributeSet attrs, GomoreStatus gomoreStatus) {
        super(context, attrs);
        inflate(context, R.layout.view_gomore_status, this);

        mContext = context;
        mwPref = ((MWMainActivity)context).getPref();

        this.gomoreStatus = gomoreStatus;

        findViews();
        initViews();
    }

    private void findViews() {

        textViewLeftTitle = (TextView) findViewById(R.id.viewGomoreStatus_frameLeftTitle);
        textViewLeftValue = (TextView) findViewById(R.id.viewGomoreStatus_frameLeftValue);
        textViewRightTitle = (TextView) findViewById(R.id.viewGomoreStatus_frameRightTitle);
        textViewRightValue = (TextView) findViewById(R.id.viewGomoreStatus_frameRightValue);
        textViewMainTitle = (TextView) findViewById(R.id.viewGomoreStatus_frameMainTitle);
        textViewMainValue = (TextView) findViewById(R.id.viewGomoreStatus_frameMainValue);

    }

    /**
     * Values are read once here; nothing refreshes them if the GomoreStatus changes later.
     */
    private void initViews() {

        textViewLeftTitle.setText(mContext.getString(R.string.training_load_stamina));
        textViewLeftValue.setText(gomoreStatus.getTrainingLoadStaminaStr());

        textViewMainTitle.setText(mContext.getString(R.string.stamina_level));
        textViewMainValue.setText(gomoreStatus.getStaminaLevelStr());

        textViewRightTitle.setText(mContext.getString(R.string.vo2_max));
        textViewRightValue.setText(gomoreStatus.getVo2maxStr());

    }
}
