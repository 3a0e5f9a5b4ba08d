/*
 * Binds one PhotoItem to an already inflated row view, showing its thumbnail, an editable
 * description, a remove button and a rotate button. Items without an _id take their bitmap from
 * Consts.getBitmapDrawable, while items with an _id load the thumbnail URL through the shared
 * image loader. Rotate taps add quarter turns to rotateValue and rotate a cached bitmap through
 * MwPref as a preview. getRotateValue runs a final rotateBitmap pass before it returns the angle.
 * Removal is reported to the owner through the Event callback.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.PhotoItem;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.ios.GdFile;
import com.miviria.m1app.utils.prefs.MwPref;

public class PhotoItemView
{
	private static final String TAG = PhotoItemView.class.getSimpleName();
	
	/**
	 * Callback supplied by the owner. photoRemove receives the item whose remove button was
	 * tapped.
	 */
	public static interface Event
	{
		public void photoRemove(PhotoItem photo_item);
	}
	
	
	PhotoItem _photo_item;

	ImageView _photo_img;
	EditText _photo_edit;
	ImageView _remove_btn;

	View _base;

	Event _evt;

	//for rotation
	private int rotateValue=0;
	private MwPref mwPref;
	private ImageView photoRotate;
	/**
	 * Bitmap kept between rotations. It is loaded on the first rotate and then replaced by
	 * whatever rotateBitmap returns, so the next call passes in the last result.
	 */
	private Bitmap tempBitmap=null;

	public PhotoItemView(View base, PhotoItem photo_item, Event evt)
	{
		_base = base;
		_photo_item = photo_item;
		_evt = evt;

		findViews();
		
		//load photo
		Context cxt = _base.getContext();
		mwPref = new MwPref(cxt);
		Log.e(TAG, "photo_item._id: " + photo_item._id);
		// Without an _id the bitmap is set only when it exists and is not recycled. Otherwise the
		// image view is left unchanged.
		if (photo_item._id==null) 
		{
			Log.e(TAG, "photo_item.urlThumbnail: " + photo_item.urlThumbnail);
			BitmapDrawable bitmapDrawable = Consts.getBitmapDrawable(photo_item.urlThumbnail);
			if( _photo_img!=null && bitmapDrawable!=null && bitmapDrawable.getBitmap()!=null && !bitmapDrawable.getBitmap().isRecycled() ) 
				_photo_img.setImageBitmap(bitmapDrawable.getBitmap());
		} 
		else
		{
			// With an _id, a non-empty thumbnail URL is handed to the image loader, which fills
			// _photo_img. A null or empty URL leaves the view blank.
			if( photo_item.urlThumbnail!=null && !TextUtils.isEmpty(photo_item.urlThumbnail) )
			{
				UtilsMgr.getImageLoader(cxt).displayImage(photo_item.urlThumbnail, _photo_img, UtilsMgr.getDisplayOptions(), null);
			}
		}
		
		// Back-reference, so code holding the item can reach its view.
		_photo_item._view_obj = this;

		//remove button
		_remove_btn.setTag(this);
		// The click handler reads this view back from the button's tag to find which item to
		// report. Nothing is reported while _evt is null.
		_remove_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if( _evt!=null ) 
				{
					_evt.photoRemove(((PhotoItemView) v.getTag())._photo_item);
				}
			}
		});

		//rotation button
		photoRotate.setTag(this);
		photoRotate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The angle wraps at 360, so four taps go 90, 180, 270, 0. Each tap still passes
				// one extra quarter turn to the preview.
				rotateValue=(rotateValue+90)%360;
				prepareRotate(90,false);
			}
		});

		//description
		if( !TextUtils.isEmpty(photo_item.description) )
			_photo_edit.setText(photo_item.description);
	}
	
	private void findViews()
	{
		_photo_img = (ImageView) _base.findViewById(R.id.photo_img);
		_photo_edit = (EditText) _base.findViewById(R.id.photo_edit);
		_remove_btn = (ImageView) _base.findViewById(R.id.remove_btn);
		photoRotate=(ImageView) _base.findViewById(R.id.photo_rotate);
	}


	// local files are decoded directly, remote ones come from the image loader cache
	private void prepareRotate(int rotation, boolean isFinish){
		BitmapDrawable backgroundBitmap=null;

		if(GdFile.isFileExist(_photo_item.urlThumbnail)) {
			if (tempBitmap==null) {
				backgroundBitmap = (BitmapDrawable) BitmapDrawable.createFromPath(_photo_item.urlThumbnail);
				tempBitmap = backgroundBitmap.getBitmap();
			}
			// rotateBitmap receives the path, the current bitmap, the angle and the finish flag.
			// isFinish is false from a tap, so the result is previewed, and true only from
			// getRotateValue, so the result is only stored.
			tempBitmap = mwPref.rotateBitmap(_photo_item.urlThumbnail, tempBitmap, rotation, isFinish);
			if (!isFinish) {
				if (_photo_img != null && tempBitmap != null && !tempBitmap.isRecycled()) {
					_photo_img.setImageBitmap(tempBitmap);
				}
			}
		} else {
			if (tempBitmap==null) {
				tempBitmap=UtilsMgr.getImageLoaderBitmap(_photo_item.urlThumbnail);
			}

			// For a non-local thumbnail, the path given to rotateBitmap is the image loader's file
			// for that URL rather than the URL itself.
			tempBitmap = mwPref.rotateBitmap(UtilsMgr.getImageLoaderFilePath(_photo_item.urlThumbnail),tempBitmap, rotation, isFinish);
			if (!isFinish) {
				if (_photo_img != null && tempBitmap != null && !tempBitmap.isRecycled()) {
					_photo_img.setImageBitmap(tempBitmap);
				}
			}
		}
	}

	/**
	 * Replaces the callback. Passing null turns off remove reporting.
	 */
	public void setEvent(Event evt)
	{
		_evt = evt;
	}
	
	public View getBaseView()
	{
		return _base;
	}
	
	/**
	 * Returns null only when the field or its text is missing. Otherwise it returns whatever the
	 * user typed, possibly empty.
	 */
	public String getDescription()
	{
		if( _photo_edit!=null && _photo_edit.getText()!=null ) return _photo_edit.getText().toString();
		return null;
	}

	/**
	 * A nonzero angle first triggers prepareRotate(0, true), a finish pass with no extra turn. For
	 * example, three taps return 270, while zero taps skip the pass and return 0.
	 */
	public int getRotateValue()
	{
		if (rotateValue != 0){
			prepareRotate(0, true);
		}
		return rotateValue;

	}
}
