/*
 * Captures one photo from camera 0 and hands it to chat through a broadcast. Once the permission
 * check passes, initPreview opens the camera into a CameraPreview inside the preview frame. The
 * shot button calls takePicture, and pictureCallback decodes the bytes, rotates and crops them in
 * cropBitmap, keeps the result in tempBitmap and swaps the preview for an ImageView. The reshoot
 * control reopens the preview. The use control writes tempBitmap to a PNG file, broadcasts its
 * name with the optional source-fragment name, and pops the back stack. MWMainActivity or
 * RecordEditActivity can host it, and several methods branch on which one is attached.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.CameraPreview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class ChatTakePictureFragment extends MWFragment {

    private static final String TAG = "ChatTakePictureFragment";

    private Context mContext;
    private MwPref mwPref;

    private FrameLayout layoutPreview;

    private LinearLayout layoutBarPre;
    private RelativeLayout layoutBarAfterShoot;

    private Button buttonShot;
    private LinearLayout layoutReshoot;
    private LinearLayout layoutPost;

    private CameraPreview cameraPreview;

    /**
     * Assigned in initViews after the shot listener is set; the listener reads this field only
     * when clicked, and by then it has been assigned.
     */
    private Camera.PictureCallback pictureCallback;

    /**
     * Rotated and cropped capture, held from onPictureTaken until the use control writes it to a
     * file.
     */
    private Bitmap tempBitmap;

    /**
     * Optional name of the opening fragment, forwarded in the broadcast. It is null when the
     * no-argument factory is used, and then postImage leaves that extra out.
     */
    private String fromFragName;


    @Override
    public int msgId() {
        return 589847;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    public static ChatTakePictureFragment newInstance() {
        ChatTakePictureFragment fragment = new ChatTakePictureFragment();
        return fragment;
    }

    public static ChatTakePictureFragment newInstance(String fromFragName) {
        ChatTakePictureFragment fragment = new ChatTakePictureFragment();

        if(fromFragName != null) {
            fragment.fromFragName = fromFragName;
        }

        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration happens only with an MWMainActivity host; with RecordEditActivity this step
        // is skipped.
        if (getActivity() instanceof MWMainActivity) {
            ((MWMainActivity) getActivity()).addFrag(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof MWMainActivity) {
            ((MWMainActivity) getActivity()).removeFrag(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;

        // The preference object comes from whichever of the two hosts is attached; any other host
        // leaves mwPref null.
        if(getActivity() instanceof MWMainActivity) {
            mwPref = ((MWMainActivity)mContext).getPref();
        }
        else if(getActivity() instanceof RecordEditActivity) {
            mwPref = ((RecordEditActivity)mContext).getPref();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_chat_take_picture, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without the permissions for this request code, a request is made and the method returns.
        // No views are bound, no camera opens and no control gets a listener in this view.
        if(!UtilsMgr.checkPermissions(mContext, 104)) {
            UtilsMgr.requestPermissions(mContext, 104);
            return;
        }

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        layoutPreview = (FrameLayout) view.findViewById(R.id.fragChatTakePicture_frame);

        buttonShot = (Button) view.findViewById(R.id.fragChatTakePicture_button);

        layoutBarPre = (LinearLayout) view.findViewById(R.id.fragChatTakePicture_pre);
        layoutBarAfterShoot = (RelativeLayout) view.findViewById(R.id.fragChatTakePicture_afterShoot);

        layoutReshoot = (LinearLayout) view.findViewById(R.id.fragChatTakePicture_re);
        layoutPost = (LinearLayout) view.findViewById(R.id.fragChatTakePicture_use);
    }

    private void initViews() {

        initPreview();

        // Hiding the button as soon as it is tapped stops further taps from issuing another
        // takePicture while a capture is pending.
        buttonShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonShot.setVisibility(View.GONE);
                if(cameraPreview != null) {
                    //get an image from the camera
                    if(cameraPreview.getCamera() != null)
                        cameraPreview.getCamera().takePicture(null, null, pictureCallback);
                }
            }
        });

        pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // data holds the encoded picture; decoding it gives the full-size bitmap that
                // cropBitmap rotates and crops.
                Bitmap bmp=BitmapFactory.decodeByteArray(data, 0, data.length);
                tempBitmap = cropBitmap(bmp);

                // The live preview is removed so that the captured image replaces it in the same
                // frame.
                layoutPreview.removeAllViews();

                ImageView imageView = new ImageView(mContext);
                if(tempBitmap != null && !tempBitmap.isRecycled()) {
                    imageView.setImageBitmap(tempBitmap);
                }
                layoutPreview.addView(imageView);
                // The rotation matrix makes createBitmap return a new bitmap, so the decoded
                // source can be recycled and a collection requested to free it.
                bmp.recycle();

                System.gc();

                layoutBarAfterShoot.setVisibility(View.VISIBLE);
            }
        };


        layoutReshoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens camera 0 again and adds a new preview, which also shows the shot button
                // and hides the after-shot bar.
                initPreview();
            }
        });

        layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is hidden first so it cannot be tapped again while the file is written
                // and the fragment closes.
                layoutBarAfterShoot.setVisibility(View.INVISIBLE);
                if(tempBitmap != null) {
                    File file = transferToFile(tempBitmap);
                    postImage(file);
                }
            }
        });

    }

    /**
     * The broadcast carries only the file name, not its directory. The back stack is popped even
     * when file is null, so a failed save closes the screen without sending anything.
     */
    private void postImage(File file) {
        Log.e(TAG, "postImage>> " + file);
        if(file != null) {

            Intent intent = new Intent();
            intent.setAction("PREF_SEND_CHAT_IMAGE");
            intent.putExtra("PREF_SEND_CHAT_IMAGE", file.getName());
            if(fromFragName != null) {
                intent.putExtra("PREF_FROM_FRAG_NAME", fromFragName);
            }
            mContext.sendBroadcast(intent);
        }
        getFragmentManager().popBackStack();
    }

    private File transferToFile(Bitmap bitmap) {
        // The current time in milliseconds is the prefix, which meets createTempFile's
        // three-character minimum. createTempFile adds more characters before the .png suffix to
        // keep names unique.
        String fileName = String.format("%d", Calendar.getInstance().getTimeInMillis());
        // App-specific external pictures directory; if it is null, createTempFile uses the default
        // temporary directory instead.
        File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            File temfile = File.createTempFile(fileName, ".png", storageDir);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
            byte[] bitmapdata = bytes.toByteArray();

            FileOutputStream fos = new FileOutputStream(temfile);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

            return temfile;
        }
        catch (IOException e) {
            // On a write error the trace is printed and null is returned, which postImage treats
            // as nothing to send.
            e.printStackTrace();
        }

        return null;
    }

    private void initPreview() {

        Camera camera = null;
        try {
            // Camera.open throws when the camera is missing or busy. The toast reports this and
            // camera stays null, so no preview is added.
            camera = Camera.open(0);
        }
        catch (Exception e) {
            Toast.makeText(getContext(), getContext().getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
        }

        if(camera != null) {
            buttonShot.setVisibility(View.VISIBLE);
            layoutBarAfterShoot.setVisibility(View.INVISIBLE);

            cameraPreview = new CameraPreview(mContext, camera, 0);

            layoutPreview.addView(cameraPreview);
        }
    }

    private Bitmap cropBitmap(Bitmap bitmap) {

        // Both branches cast mContext, so the host must be either RecordEditActivity or
        // MWMainActivity.
        Display display = null;
        if(getActivity() instanceof RecordEditActivity) {
            display = ((RecordEditActivity)mContext).getWindowManager().getDefaultDisplay();
        }
        else {
            display = ((MWMainActivity)mContext).getWindowManager().getDefaultDisplay();
        }

        Point dimensions = new Point();

        try {
            // Where getRealSize is missing, the NoSuchMethodError is caught and the deprecated
            // width and height getters fill in the size.
            display.getRealSize(dimensions);
        } catch (NoSuchMethodError noSuchMethodEr) {
            dimensions.x = display.getWidth(); //deprecated
            dimensions.y = display.getHeight(); //deprecated
        }

        Matrix m = new Matrix();
        // Quarter-turn rotation applied to the pixels during createBitmap.
        m.postRotate(90);

        // If the preview's optimal height fits within the bitmap width, only the left part of each
        // row is kept, scaled by optimal height over screen height. For example, a 1920x1080
        // capture with optimal height 1440 on a 1920-pixel-tall screen keeps 1920 * 1440 / 1920 =
        // 1440 columns, which gives 1080x1440 after rotation. Otherwise the whole bitmap is only
        // rotated.
        if(cameraPreview.getOptimalHeight() <= bitmap.getWidth()) {
            return Bitmap.createBitmap(bitmap, 0, 0, (int) (bitmap.getWidth() * ((float) cameraPreview.getOptimalHeight() / (float) dimensions.y)), bitmap.getHeight(), m, true);
        }
        else {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
    }


}
