/*
 * Holds a photo's metadata and view state in public fields, and offers static helpers that decode
 * image files or streams at a reduced size. getScale reads only the image bounds, without decoding
 * pixels, and turns them into a subsampling ratio. getBitmap passes that ratio to the decoder. The
 * file version also reads the EXIF orientation, crops the middle of the decoded image to the
 * target size and rotates it.
 */
package com.miviria.m1app.datas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;

import com.miviria.m1app.utils.ios.GdFile;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoItem {
	public String description;
	public String url;
	public String urlThumbnail;
	public String _id;
	public int width;
	public int height;
	public int _idx;
	public boolean _is_cert = false;
	public boolean _is_del = false;
	public Object _view_obj;
	public BitmapDrawable _bd = null;
	public int rotateValue = 0;

	/**
	 * 根據指定的圖像路徑和大小計算縮小比例
	 * @param imagePath 圖像的路徑
	 * @param width 指定輸出圖像的寬度
	 * @param height 指定輸出圖像的高度
	 * @return 縮小比例，至少為1.0；圖像不存在或大小為0時回傳0.0
	 */
	public static double getScale(String imagePath, int width, int height) {
		if(!GdFile.isFileExist(imagePath) || width==0 || height==0) return 0.0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		double imgWidth = options.outWidth, imgHeight = options.outHeight;
		// 获取比例大小
		double wRatio = imgWidth/width, hRatio = imgHeight/height, ratio;
		// Uses the smaller of the two ratios so the decoded image still covers the target in both
		// directions; e.g. a 4000x3000 image for a 1000x1000 target gives ratios 4 and 3, so 3.
		// Images smaller than the target give 1.0.
		if (wRatio > hRatio) {
			ratio = hRatio;
		} else {
			ratio = wRatio;
		}
		if (ratio < 1.0) ratio = 1.0;
		return ratio;
	}

	/**
	 * if return 0.0 fail
	 */
	public static double getScale(String imagePath, Rect rect){
		return getScale(imagePath, rect.width(), rect.height());
	}
	/**
	 * 根據指定的圖像路徑和大小來獲取縮略圖
	 * @param imagePath 圖像的路徑
	 * @param rect 指定輸出圖像的寬度和高度
	 * @return 生成的縮略圖
	 */
	public static Bitmap getBitmap(String imagePath, Rect rect) {
		int degrees = 0;
		boolean preRotate = false;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				preRotate = true;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				preRotate = true;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Rect temp = new Rect(rect);
		// For 90 and 270 degrees the target's width and height swap (for a rect at the origin),
		// because the crop is taken before rotation; e.g. a 600x800 target crops 800x600, which
		// the rotation turns into 600x800.
		if(preRotate==true) {
			temp.set(0, 0, rect.bottom, rect.right);
		}
		// The ratio is truncated to int for inSampleSize. A value of 0 means the file is missing
		// or the target has zero size.
		int scale = (int) getScale(imagePath, temp);
		if(scale==0) return null; //fail with scale 0.0
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap origin = BitmapFactory.decodeFile(imagePath, options);
		if (origin == null) return null;
		int flexWidth = temp.width(), flexHeight = temp.height();
		// The crop size is capped by the decoded size, so the crop offsets from the centre are
		// never negative.
		int newWidth = origin.getWidth() < flexWidth ? origin.getWidth() : flexWidth;
		int newHeight = origin.getHeight() < flexHeight ? origin.getHeight() : flexHeight;
		//旋轉角度
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// 從中間開始取圖像
		Bitmap rotatedBitmap = null;
		if(preRotate==false) {
			rotatedBitmap = Bitmap.createBitmap(origin, origin.getWidth()/2-newWidth/2, origin.getHeight()/2-newHeight/2, newWidth, newHeight, matrix, false);
		}else {
			rotatedBitmap = Bitmap.createBitmap(origin, origin.getWidth()/2-newWidth/2, origin.getHeight()/2-newHeight/2, newWidth, newHeight, matrix, false);
		}
		// The full decoded bitmap is released once the crop exists, freeing its memory before the
		// method returns.
		if (!origin.isRecycled()) {
			origin.recycle();
			System.gc();
		}
		return rotatedBitmap;
	}

	public static double getScale(InputStream in, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		//会读取图片的大小
		BitmapFactory.decodeStream(in, null, options);
		double imgWidth = options.outWidth, imgHeight = options.outHeight;
		// 获取比例大小
		double wRatio = imgWidth/width, hRatio = imgHeight/height, ratio;
		if (wRatio > hRatio) {
			ratio = hRatio;
		} else {
			ratio = wRatio;
		}
		if (ratio < 1.0) ratio = 1.0;
		return ratio;
	}

	public static double getScale(InputStream in, Rect rect) {
		return getScale(in, rect.width(), rect.height());
	}

	public static Bitmap getBitmap(InputStream in, Rect rect) {
		// Marked, so the stream can be rewound after the bounds pass for the decode.
		in = new BufferedInputStream(in);
		in.mark(Integer.MAX_VALUE);
		int scale = (int) getScale(in, new Rect(rect));
		if(scale==0) return null; //fail with scale 0.0
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		try {
			// If the stream cannot be rewound, null is returned instead of decoding from the wrong
			// position.
			in.reset();
		} catch (IOException e) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		return bitmap;
	}

	/**
	 * Picks the larger ratio, so scaling by it fills the page in both directions and may overflow
	 * one of them; e.g. 1000x500 into 800x800 gives ratios 0.8 and 1.6, so 1.6 and a 1600x800
	 * result.
	 */
	public static double getScaleToMaxWindow(int orgWidth, int orgHeight, int maxPageWidth, int maxPageHeight) {
		double scale = 1.0;
		double wRatio = ((double) maxPageWidth) / orgWidth, hRatio = ((double) maxPageHeight) / orgHeight;
		if (wRatio < hRatio) {
			scale = hRatio;
		} else {
			scale = wRatio;
		}
		return scale;
	}
}
