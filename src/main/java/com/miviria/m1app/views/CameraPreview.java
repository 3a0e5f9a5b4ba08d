/*
 * Shows a live camera preview on a SurfaceView and chooses the preview and picture sizes for it.
 * The constructor uses the given camera only to read the supported preview sizes, and onMeasure
 * picks the preview size that fits the view. surfaceChanged then reopens the camera by id, applies
 * that size, sets continuous-picture focus where supported, picks a picture size with a matching
 * aspect ratio, and starts the preview. The view must be measured before the surface changes so
 * that mPreviewSize is set. The camera is released when the surface is destroyed or stopCamera is
 * called.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.miviria.m1app.R;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    //region | Variable |

    private SurfaceHolder surfaceHolder;
    private Camera mCamera;
    private List<Camera.Size> mSupportedPreviewSizes; // 支援拍照畫面大小
    private Camera.Size mPreviewSize; // 目前拍照畫面大小

    private int currentCameraId;
    private int pictureWidth;
    private int pictureHeight;

    //endregion

    //region | Function |

    public CameraPreview(Context context, Camera camera, int cameraId) {
        super(context);

        mCamera = camera;
        currentCameraId = cameraId;
        // Read once here and used by onMeasure before this view opens any camera itself.
        mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Each surface change reopens the camera, because startCamera releases any camera that is
        // already open first.
        startCamera(currentCameraId);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null){
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The measured view size is kept as the picture dimensions that getOptimalWidth and
        // getOptimalHeight return.
        pictureWidth = width;
        pictureHeight = height;
        if (mSupportedPreviewSizes != null) {
            mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, width, height);
        }
        if (mPreviewSize.height >= mPreviewSize.width) {
            int mPreviewHeight = mPreviewSize.height;
            int mPreviewWidth = mPreviewSize.width;
        } else {
            int mPreviewWidth = mPreviewSize.width;
            int mPreviewHeight = mPreviewSize.height;
        }
        setMeasuredDimension(width, height);
    }

    public void startCamera(int cameraId){

        // Releases the current camera, including the one passed to the constructor, before opening
        // cameraId again.
        stopCamera();

        try {
            mCamera = Camera.open(cameraId);
        } catch (Exception e){
            // If the camera cannot be opened, a toast is shown and mCamera stays null.
            Toast.makeText(getContext(), getContext().getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            mCamera.setPreviewDisplay(surfaceHolder);
            // Rotates the preview by 90 degrees for a portrait display.
            mCamera.setDisplayOrientation(90);

            Camera.Parameters params = mCamera.getParameters();

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);

            List<String> FocusModes = params.getSupportedFocusModes();
            for (int i=0; i < FocusModes.size(); i++){
                if (TextUtils.equals(FocusModes.get(i), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
            }

            mSupportedPreviewSizes = params.getSupportedPreviewSizes();
            // Uses the size chosen in onMeasure.
            params.setPreviewSize(mPreviewSize.width, mPreviewSize.height);

            double PreviewRatio = (double) mPreviewSize.width / (double) mPreviewSize.height;

            // 選擇與預覽比例相近且尺寸最接近的拍照尺寸
            double minDiff = Double.MAX_VALUE;
            List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
            for (Camera.Size size : pictureSizes) {
                double ratio = (double) size.width / (double) size.height;
                double diff = Math.abs(ratio - PreviewRatio);
                // Only sizes within 0.1 of the preview ratio are considered, and among those the
                // one with the smallest summed width and height gap wins. If none qualify, the
                // camera keeps its default picture size. Example: a 1920x1080 preview (ratio 1.78)
                // picks 1920x1080 (gap 0) over 4032x2268 (gap 3300).
                if (diff < 0.1 && (Math.abs(size.width - mPreviewSize.width) + Math.abs(size.height - mPreviewSize.height)) < minDiff) {
                    params.setPictureSize(size.width, size.height);
                    minDiff = Math.abs(size.width - mPreviewSize.width) + Math.abs(size.height - mPreviewSize.height);
                }
            }

            mCamera.setParameters(params);
            mCamera.startPreview();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopCamera(){
        if (mCamera != null){
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        // Each size's ratio below is taken in the same orientation as the view. Example: a
        // 1080x1920 view gives 1920/1080 = 1.78, and the size 1920x1080 also gives 1.78, so it is
        // within tolerance.
        double targetRatio = (double) h / w;

        Camera.Size optimalSize = null;
        double minRatioDiff = Double.MAX_VALUE;
        double minDiff = Double.MAX_VALUE;

        if (sizes == null) {
            return optimalSize;
        }

        for (Camera.Size size : sizes) {
            double ratio = h > w ? (double) size.width / size.height : (double) size.height / size.width;
            double diff = Math.abs(ratio - targetRatio);
            if (diff > ASPECT_TOLERANCE)
                continue;
            // Among the ratio matches, the size whose height is closest to the view height h wins.
            if (Math.abs(size.height - h) < minRatioDiff) {
                optimalSize = size;
                minRatioDiff = Math.abs(size.height - h);
            }
        }
        // The fallback ignores the ratio and picks by height alone, so null is returned only for a
        // null or empty list.
        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    public Camera getCamera(){
        return mCamera;
    }

    /**
     * Returns the measured view width, not a camera size.
     */
    public int getOptimalWidth(){
        return pictureWidth;
    }

    public int getOptimalHeight(){
        return pictureHeight;
    }

    //endregion
}
