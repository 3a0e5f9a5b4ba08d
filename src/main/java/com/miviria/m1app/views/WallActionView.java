/*
 * Compound view that inflates its layout into itself, shows the user's saved picture in the bezel
 * icon when that image file exists and decodes to a live bitmap, and turns every tap on the frame
 * into an ACTION_NEW_SHARE callback. The constructor reads preferences from the host activity,
 * then looks up child views, then wires them, because initViews depends on the references
 * findViews sets.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.utils.ios.GdFile;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class WallActionView extends RelativeLayout {

	private Context mContext = null;
	private MwPref mwPref = null;
	private LinearLayout layoutFrame = null;
	private BezelImageView imageViewUserIcon;
	
	/**
	 * Stays null until setActionListener is called; taps before that are ignored.
	 */
	private WallActionListener listener = null;
	public static enum WallAction{
		ACTION_NEW_SHARE
	}
	
	public interface WallActionListener{
		void onClickAction(WallAction action);
	}
	
	public WallActionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(getContext(), R.layout.view_wall_action, this);

		mContext = context;
		// The cast requires an MWMainActivity context; any other context throws ClassCastException
		// here.
		mwPref = ((MWMainActivity) mContext).getPref();
		
		findViews();
		initViews();	
	}

	public void setActionListener(WallActionListener l){
		listener = l;
	}
	
	private void findViews() {
		layoutFrame = (LinearLayout) findViewById(R.id.viewWallAction_frame);
		imageViewUserIcon = (BezelImageView) findViewById(R.id.viewWallAction_userIcon);
	}
	@SuppressWarnings("deprecation")
	private void initViews() {
		if(mwPref!=null&&GdFile.isFileExist(mwPref.getUserImagePath())){
			BitmapDrawable userImg = (BitmapDrawable) BitmapDrawable.createFromPath(mwPref.getUserImagePath());
			if(imageViewUserIcon!=null){
				// The icon is replaced only when decoding produced a usable bitmap; otherwise the
				// layout's default image stays.
				if(userImg!=null&&userImg.getBitmap()!=null&&!userImg.getBitmap().isRecycled())
					imageViewUserIcon.setImageDrawable(userImg);
			}
		}
		
		layoutFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null)
					listener.onClickAction(WallAction.ACTION_NEW_SHARE);
			}
		});
	}
}
