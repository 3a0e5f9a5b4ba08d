/*
 * Runs a screen where the user takes a photo with the device camera or picks one from the gallery,
 * lays one of several stat overlays over it (distance, time, weather, place, race logo), and then
 * saves or shares the result. onViewCreated reads the training record into currentDistance and
 * currentTime, starts the race-logo lookup, fills the ViewFlipper with overlay pages and opens the
 * camera. Location and weather callbacks later fill the weather and address fields, and every
 * refresh goes through correctViewDisplay on the page being shown. A capture or gallery pick
 * leaves a cropped bitmap in tempBitmap. Save and share first rebuild finalBitmap from a
 * screenshot of the flipper area, and Consts.NEW_SHARE_FB picks the SDK share dialog or the older
 * comment-dialog and login flow.
 */
package com.miviria.m1app.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.FbApi;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetRaceFrameLogoTask;
import com.miviria.m1app.frgs.utils.GetWeatherTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TaskResult;
import com.miviria.m1app.frgs.utils.TrFBShare;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.MyFileUtils;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.locations.GdLocation;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.CameraPreview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Takes weather results through GetWeatherTask.TaskCallback and location fixes through
 * GdLocation.Event; both only update the overlay text fields and then redraw the current page.
 */
public class TakePictureFragment extends MWFragment implements GetWeatherTask.TaskCallback, GdLocation.Event {

    private static final String TAG = TakePictureFragment.class.getSimpleName();

    private Context mContext;
    /**
     * Built in onViewCreated only after Camera.open succeeds, and handed to takePicture by the
     * take button; it stays null when the permission check or camera open returns early.
     */
    private Camera.PictureCallback pictureCallback;
    /**
     * Holds the cropped capture or gallery image shown in picturePreviewLayout; the delete button
     * and onDetach recycle it.
     */
    private Bitmap tempBitmap;
    /**
     * The composed screenshot of the flipper area, rebuilt by prepareMergeSportText just before
     * each save or share; until then it is null and saveFile writes nothing.
     */
    private Bitmap finalBitmap;
    private CameraPreview cameraPreview;
    /**
     * Only ever 0 or 1, toggled by the switch button; a non-zero id makes cropBitmap pass a rotate
     * value of -1.
     */
    private int currentCameraId = 0;
    private double currentDistance;
    private long currentTime;
    /**
     * Makes onLocationChanged start the weather and address lookups for the first fix only.
     */
    private boolean isNeedLocation = true;
    /**
     * Picks the crop branch in cropBitmap and tells the delete button whether the live preview was
     * torn down and must be rebuilt.
     */
    private boolean isFromGallery = false;

    /**
     * These four strings start empty, and correctViewDisplay hides any overlay field whose value
     * is still empty.
     */
    private String currentTemperature = "";
    private String currentWeather = "";
    private String currentCountry = "";
    private String currentLocality = "";

    private RelativeLayout layoutTopBar;
    private LinearLayout layoutShareText;
    private LinearLayout backLayout;
    private FrameLayout cameraPreviewLayout;
    private FrameLayout picturePreviewLayout;
    private ViewFlipper viewFlipper;
    private RelativeLayout beforeTakeLayout;
    private RelativeLayout afterTakeLayout;
    private LinearLayout galleryLayout;
    private ImageView takeImage;
    private LinearLayout switchCamLayout;
    private LinearLayout deleteLayout;
    private ImageView shareImage;
    private LinearLayout saveLayout;
    /**
     * Page indicators: dotN selects flipper page N-1, and correctDotPosition paints the one for
     * the shown page green.
     */
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;
    private ImageView dot5;
    private ImageView dot6;

    private TrainingRecord trainingRecord;

    /**
     * A positive race id switches the flipper to a single race page, hides dots 2 to 6 and forces
     * the "km" distance format.
     */
    private long raceId = 0;
    private String raceName = "";
    private String raceLogoPath = "";
    /**
     * Logo size in pixels as reported by the lookup task; both stay 0 until a successful onFinish
     * and become the logo frame's layout size.
     */
    private int logoWidth = 0;
    private int logoHeight = 0;

    /**
     * Created in onViewCreated only after the permission check passes, so onResume and onPause
     * guard against null.
     */
    private GdLocation gdLocation;
    private MwPref mwPref;

    public TakePictureFragment() {
    }

    /**
     * Assumes the host activity is MWMainActivity; the cast here and the many casts below throw
     * otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mwPref = ((MWMainActivity) mContext).getPref();

        checkFBNeed();
    }

    /**
     * The callback manager and share dialog are made once per fragment instance; the null checks
     * keep a later attach from replacing them.
     */
    private CallbackManager mCallbackManager = null;
    private ShareDialog shareDialog = null;
    private void checkFBNeed() {
        if (mCallbackManager == null)
            mCallbackManager = ((MWMainActivity) mContext).createCallbackManager();

        // getActivity() is already set when onAttach runs, so the dialog is bound to the hosting
        // activity; link sharing in prepareShare uses this instance.
        if (shareDialog == null)
            shareDialog = new ShareDialog(this.getActivity());
    }

    public static TakePictureFragment newInstance() {
        TakePictureFragment fragment = new TakePictureFragment();
        return fragment;
    }

    /**
     * A null record leaves trainingRecord unset; onViewCreated reads its fields, so callers are
     * expected to pass one.
     */
    public static TakePictureFragment newInstance(TrainingRecord tr) {
        TakePictureFragment fragment = new TakePictureFragment();

        if (tr != null) {
            fragment.trainingRecord = tr;
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View takePictureView = inflater.inflate(R.layout.frag_take_picture, container, false);

        return takePictureView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Permission gate with request code 104; when it fails, nothing below runs on this pass,
        // so views, listeners, location and camera all stay uninitialised.
        if (!UtilsMgr.checkPermissions(mContext, 104)) {
            UtilsMgr.requestPermissions(mContext, 104);
            return;
        }

        // Reset before the switch so any workout type not listed keeps 0, which correctViewDisplay
        // hides on non-race pages.
        currentDistance = 0;
        // pick the distance field that matches the workout type
        switch (trainingRecord._workout_type) {
            case WorkoutTypeMgr.RACE_OTHER_TITLE_ID:
            case WorkoutTypeMgr.RACE_MARATHON_ID:
            case WorkoutTypeMgr.RACE_HALF_MARATHON_ID:
            case WorkoutTypeMgr.RACE_ULTRA_MARATHON_ID:
            case WorkoutTypeMgr.TRAINING_RUNNING_ID:
                currentDistance = trainingRecord._distance_km;
                break;
            case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
                currentDistance = trainingRecord._dist_bike;
                break;
            case WorkoutTypeMgr.RACE_BIKE_ID:
                currentDistance = trainingRecord._dist_bike;
                break;
            case WorkoutTypeMgr.TRAINING_SWIM_ID:
                currentDistance = trainingRecord._dist_swim;
                break;
            case WorkoutTypeMgr.TRAINING_HIKING_ID:
            case WorkoutTypeMgr.TRAINING_OTHERS_ID:
                currentDistance = trainingRecord._distance_km;
                break;
        }

        // A zero interval hides the time field in correctViewDisplay.
        currentTime = trainingRecord._time_interval;

        //-- for get raceName
        raceId = trainingRecord.getRaceId();
        // Only race records start the logo lookup. onFinish just stores the fields and does not
        // redraw, so the race name and logo appear on the next correctViewDisplay call (a page
        // flip, a dot tap or the weather result).
        if (raceId > 0) {
            GetRaceFrameLogoTask getRaceFrameLogoTask = new GetRaceFrameLogoTask(mContext, raceId);
            getRaceFrameLogoTask.setupGetRaceFrameLogoCallback(new GetRaceFrameLogoTask.GetRaceFrameLogoCallback() {
                @Override
                public void onFinish(boolean bOk, String rName, String rUrl, int width, int height) {
                    // On failure the name, path and size keep their defaults, and
                    // correctViewDisplay then skips the name text and the logo frame.
                    if (bOk) {
                        raceName = rName;
                        raceLogoPath = rUrl;
                        logoWidth = width;
                        logoHeight = height;
                    }
                }
            });
            getRaceFrameLogoTask.execute();
        }

        // Order matters: findViews must fill the fields that initViews wires up, and initViews
        // must add the flipper pages before correctViewDisplay can read the current page.
        findViews(view);
        initViews();
        correctViewDisplay(viewFlipper.getCurrentView());

        // Created after the views because its location callback leads to onGetWeatherTaskFinish,
        // which calls correctViewDisplay on viewFlipper.
        gdLocation = new GdLocation(mContext, this);

        //-- take picture
        Camera c = null;
        // Camera.open() with no argument opens the first back-facing camera, whatever
        // currentCameraId holds; it returns null on a device without one.
        try {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // On an exception the method stops here, so no preview is added and pictureCallback
            // stays null.
            Toast.makeText(mContext, mContext.getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
            return;
        }

        // The preview keeps the Camera object; later code reaches it through
        // cameraPreview.getCamera() and asks it for the optimal width and height when cropping.
        cameraPreview = new CameraPreview(mContext, c, currentCameraId); // create our Preview view and set it as the content of our activity.
        cameraPreviewLayout.addView(cameraPreview);

        // Runs after takePicture: it decodes the JPEG bytes, crops them to the preview size and
        // shows the result in a fresh ImageView in place of the live preview.
        pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Decodes at full resolution; the crop step below is what brings it down to the
                // preview's optimal size.
                Bitmap srcBitmap  = BitmapFactory.decodeByteArray(data, 0, data.length);

                // The orientation argument 0 has no effect here, because isFromGallery is false on
                // the capture path and cropBitmap's camera branch ignores it.
                tempBitmap = cropBitmap(srcBitmap, 0);

                cameraPreviewLayout.setVisibility(View.GONE);
                picturePreviewLayout.setVisibility(View.VISIBLE);
                // Clears the previous capture's ImageView so repeated takes do not stack views.
                picturePreviewLayout.removeAllViews();
                ImageView imageView = new ImageView(mContext);
                if (tempBitmap != null && !tempBitmap.isRecycled())
                    imageView.setImageBitmap(tempBitmap);

                picturePreviewLayout.addView(imageView);

                // The decoded source is recycled once the cropped copy is in tempBitmap, since
                // only tempBitmap is displayed.
                srcBitmap.recycle();
                System.gc();

            }
        };
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * addFrag and removeFrag are paired across onResume and onPause, so the activity holds this
     * fragment only while it is resumed; location updates follow the same window.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MWMainActivity) this.getActivity()).addFrag(this);
        if (gdLocation != null)
            gdLocation.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        ((MWMainActivity) this.getActivity()).removeFrag(this);
        if (gdLocation != null)
            gdLocation.onPause();
    }

    @Override
    public void onProviderDisabled(int status) {
    }

    @Override
    public void onProviderEnabled(int status) {
    }

    @Override
    public void onStatusChanged(int status, int type, Bundle arg1) {
    }

    @Override
    public void onLocationChanged(int status, Location location) {
        if (isNeedLocation) {
            // The flag is cleared before the lookups start, so later fixes are ignored even if the
            // weather task or the geocoder fails.
            isNeedLocation = false;

            // The weather result comes back through onGetWeatherTaskFinish, which stores it and
            // redraws the current page.
            GetWeatherTask weatherTask = new GetWeatherTask(mContext, location.getLatitude(), location.getLongitude());
            weatherTask.hook(this);
            weatherTask.execute();

            // getAddress sets country and locality, but they are only drawn when
            // correctViewDisplay next runs, for example on the weather result or a page change.
            getAddress(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onGPSStatusEvent(int event) {
    }

    /**
     * Releases both bitmaps when the fragment leaves its activity; the camera preview is not
     * touched here.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        Consts.recycleBitmap(finalBitmap);
        Consts.recycleBitmap(tempBitmap);
    }

    /**
     * Only an OK result changes the fields, so on failure the weather icon, text and temperature
     * stay hidden as long as no earlier value arrived.
     */
    @Override
    public void onGetWeatherTaskFinish(TaskResult taskResult, String weather, String origin, String temperature, String pressure) {
        if (taskResult == TaskResult.OK) {
            currentWeather = weather;
            currentTemperature = temperature;
            correctViewDisplay(viewFlipper.getCurrentView());
        }
    }

    /**
     * Opens the system picker for images from external storage; request code 20001 is matched in
     * onActivityResult.
     */
    private View.OnClickListener galleryLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG, "galleryLayoutListener");

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 20001);
        }
    };

    /**
     * Returns to capture mode: it shows the before-take controls and the live preview, hides the
     * save button and releases the captured bitmaps.
     */
    private View.OnClickListener deleteLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG, "deleteLayoutListener");

            beforeTakeLayout.setVisibility(View.VISIBLE);
            afterTakeLayout.setVisibility(View.GONE);
            cameraPreviewLayout.setVisibility(View.VISIBLE);
            picturePreviewLayout.setVisibility(View.GONE);
            saveLayout.setVisibility(View.GONE);

            // A gallery pick removed the preview view in preparePickImage, so a new Camera and
            // preview are built for currentCameraId; on failure a toast is shown and the preview
            // area stays empty.
            if (isFromGallery) {
                Camera c = null;
                try {
                    c = Camera.open(currentCameraId); // attempt to get a Camera instance
                }
                catch (Exception e){
                    Toast.makeText(mContext, mContext.getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
                }

                if (c != null) {
                    cameraPreviewLayout.removeAllViews();
                    cameraPreview = new CameraPreview(mContext, c, currentCameraId); // create our Preview view and set it as the content of our activity.
                    cameraPreviewLayout.addView(cameraPreview);
                }
            }
            else {
                // After a camera capture the preview view still exists, but the Camera stops
                // previewing after takePicture, so restarting the preview is enough.
                if (cameraPreview != null && cameraPreview.getCamera() != null)
                    cameraPreview.getCamera().startPreview();
            }

            // Recycled last, after the ImageView holding tempBitmap has been hidden with
            // picturePreviewLayout.
            Consts.recycleBitmap(finalBitmap);
            Consts.recycleBitmap(tempBitmap);
        }
    };

    /**
     * Flips between camera ids 0 and 1 (0 becomes 1, 1 becomes 0) and rebuilds the preview for the
     * new id.
     */
    private View.OnClickListener switchCamLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG, "switchCamLayoutListener");

            if (currentCameraId == 0)
                currentCameraId = 1;
            else
                currentCameraId = 0;

            // The current camera is stopped before the other one is opened; if the open then
            // fails, the old preview view stays in the layout with its camera stopped.
            if (cameraPreview != null) {
                cameraPreview.stopCamera();
            }

            Camera c = null;
            try {
                c = Camera.open(currentCameraId); // attempt to get a Camera instance
            }
            catch (Exception e){
                Toast.makeText(mContext, mContext.getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
            }

            if (c != null) {
                cameraPreviewLayout.removeAllViews();
                cameraPreview = new CameraPreview(mContext, c, currentCameraId); // create our Preview view and set it as the content of our activity.
                cameraPreviewLayout.addView(cameraPreview);
            }
        }
    };

    /**
     * Handles only the gallery pick (request 20001 with RESULT_OK); any other request or result,
     * including a cancelled pick, leaves the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        Log.d(TAG, "requestCode>> " + requestCode + " resultCode>> " + resultCode + ", Intent>> " + resultData);

        // picturePath stays empty when the intent carries no URI or neither resolver yields a
        // path; the UI still switches to after-take mode, but preparePickImage then does nothing
        // and the preview area keeps what it held.
        if (requestCode == 20001 && resultCode == Activity.RESULT_OK) {
            String picturePath = "";
            Uri targetUri = resultData.getData();
            if (targetUri != null) {
                // From KitKat on, MyFileUtils.getPath is tried first and Consts.getPath is the
                // fallback; older versions use Consts.getPath alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String realPath = MyFileUtils.getPath(mContext, targetUri);
                    if (realPath != null)
                        picturePath = realPath;
                    else {
                        String path = Consts.getPath(mContext, targetUri);
                        if (path != null)
                            picturePath = path;
                    }
                } else {
                    String path = Consts.getPath(mContext, targetUri);
                    if (path != null)
                        picturePath = path;
                }
            }

            // Set before preparePickImage because cropBitmap reads it to choose the
            // EXIF-orientation branch; the save button's visibility is not changed on this path.
            isFromGallery = true;
            beforeTakeLayout.setVisibility(View.GONE);
            afterTakeLayout.setVisibility(View.VISIBLE);
            cameraPreviewLayout.setVisibility(View.GONE);
            picturePreviewLayout.setVisibility(View.VISIBLE);

            preparePickImage(picturePath);
        }
    }

    /**
     * Loads a downsampled copy of the picked file, applies its EXIF orientation through cropBitmap
     * and shows it centre-cropped; an empty path does nothing.
     */
    private void preparePickImage(String picturePath) {

        if (!TextUtils.isEmpty(picturePath)) {
            // Stays 0 if the EXIF read throws; a file without an orientation tag yields
            // ORIENTATION_UNDEFINED.
            int orientation = 0;
            try {
                ExifInterface exifInterface = new ExifInterface(picturePath);
                orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            } catch (IOException e) {
                e.printStackTrace();
            }

            tempBitmap = Consts.getSampleSize(picturePath);
            tempBitmap = cropBitmap(tempBitmap, orientation);

            // Removing the camera preview view is why the delete button must reopen the camera
            // after a gallery pick.
            cameraPreviewLayout.removeAllViews();
            picturePreviewLayout.removeAllViews();
            ImageView imageView = new ImageView(mContext);
            // CENTER_CROP fills the preview frame, trimming the longer side rather than
            // letterboxing.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (tempBitmap != null && !tempBitmap.isRecycled())
                imageView.setImageBitmap(tempBitmap);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            picturePreviewLayout.addView(imageView, params);
            System.gc();
        }
    }

    /**
     * Each cast must match the view type declared for that id in frag_take_picture, or it throws
     * ClassCastException.
     */
    void findViews(View view) {
        layoutTopBar = (RelativeLayout) view.findViewById(R.id.takePictureFrag_headerLayout);
        layoutShareText = (LinearLayout) view.findViewById(R.id.takePictureFrag_shareText);
        backLayout = (LinearLayout) view.findViewById(R.id.takePictureFrag_backLayout);
        cameraPreviewLayout = (FrameLayout) view.findViewById(R.id.takePictureFrag_cameraPreviewLayout);
        picturePreviewLayout = (FrameLayout) view.findViewById(R.id.takePictureFrag_picturePreviewLayout);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.takePictureFrag_viewFlipper);
        beforeTakeLayout = (RelativeLayout) view.findViewById(R.id.takePictureFrag_beforeTakeLayout);
        afterTakeLayout = (RelativeLayout) view.findViewById(R.id.takePictureFrag_afterTakeLayout);
        galleryLayout = (LinearLayout) view.findViewById(R.id.takePictureFrag_galleryLayout);
        takeImage = (ImageView) view.findViewById(R.id.takePictureFrag_takeImage);
        switchCamLayout = (LinearLayout) view.findViewById(R.id.takePictureFrag_switchCamLayout);
        deleteLayout = (LinearLayout) view.findViewById(R.id.takePictureFrag_deleteLayout);
        shareImage = (ImageView) view.findViewById(R.id.takePictureFrag_shareImage);
        saveLayout = (LinearLayout) view.findViewById(R.id.takePictureFrag_saveLayout);
        dot1 = (ImageView) view.findViewById(R.id.takePictureFrag_dot1);
        dot2 = (ImageView) view.findViewById(R.id.takePictureFrag_dot2);
        dot3 = (ImageView) view.findViewById(R.id.takePictureFrag_dot3);
        dot4 = (ImageView) view.findViewById(R.id.takePictureFrag_dot4);
        dot5 = (ImageView) view.findViewById(R.id.takePictureFrag_dot5);
        dot6 = (ImageView) view.findViewById(R.id.takePictureFrag_dot6);
    }

    /**
     * Relies on raceId already being set, which onViewCreated does before calling this, because
     * the pages loaded and the dots hidden both depend on it.
     */
    void initViews(){

        // In race mode the flipper has one page, so only dot1 stays visible.
        if (raceId > 0) {
            dot2.setVisibility(View.GONE);
            dot3.setVisibility(View.GONE);
            dot4.setVisibility(View.GONE);
            dot5.setVisibility(View.GONE);
            dot6.setVisibility(View.GONE);
        }

        // With the old flow, a record that has an id goes to the text-share screen and one without
        // an id goes back to the dashboard; refreshTraining can fill the id later.
        layoutShareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Consts.NEW_SHARE_FB) {
                    // use new method to share to FB
                    prepareShareToFB(2);
                }
                else {
                    FragUtils.FragID fid;
                    if (!trainingRecord._id.isEmpty())
                        fid = FragUtils.FragID.SHARE_TEXT_TO_FB;
                    else
                        fid = FragUtils.FragID.DASHBOARD;

                    ((MWMainActivity) mContext).replaceFragment(fid, true, true, trainingRecord);
                }
            }
        });
        // Back pops this fragment off the fragment back stack.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        //-- load layout
        View layout1;
        View layout2;
        View layout3;
        View layout4;
        View layout5;
        View layout6;
        View layout7;
        // Race mode loads only picture_layout_7 as page 0; otherwise layouts 1 to 6 become pages 0
        // to 5, matching dot1 to dot6 and the page-5 check in correctViewDisplay.
        if (raceId > 0) {
            layout7 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_7, null, false);
            viewFlipper.addView(layout7);
        }
        else {
            layout1 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_1, null, false);
            viewFlipper.addView(layout1);
            layout2 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_2, null, false);
            viewFlipper.addView(layout2);
            layout3 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_3, null, false);
            viewFlipper.addView(layout3);
            layout4 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_4, null, false);
            viewFlipper.addView(layout4);
            layout5 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_5, null, false);
            viewFlipper.addView(layout5);
            layout6 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_6, null, false);
            viewFlipper.addView(layout6);
        }

        // Tapping the picture steps to the next page and wraps: with six pages, page 5 gives 5 + 1
        // < 6 false, so page 0 is shown; with the one race page it always stays on 0.
        viewFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewListener) {
                // Each page change then redraws the new page's fields, since every page layout
                // carries its own copies of the text views.
                if (viewFlipper.getDisplayedChild() + 1 < viewFlipper.getChildCount())
                    viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild() + 1);
                else
                    viewFlipper.setDisplayedChild(0);

                correctViewDisplay(viewFlipper.getCurrentView());
                correctDotPosition();
            }
        });

        // Each dot jumps to a fixed page index and then refreshes both the overlay values and the
        // indicator, in the same order as the flipper tap.
        dot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.setDisplayedChild(0);

                correctViewDisplay(viewFlipper.getCurrentView());
                correctDotPosition();
            }
        });

        dot2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.setDisplayedChild(1);

                correctViewDisplay(viewFlipper.getCurrentView());
                correctDotPosition();
            }
        });

        dot3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.setDisplayedChild(2);

                correctViewDisplay(viewFlipper.getCurrentView());
                correctDotPosition();
            }
        });

        dot4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.setDisplayedChild(3);

                correctViewDisplay(viewFlipper.getCurrentView());
                correctDotPosition();
            }
        });

        dot5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.setDisplayedChild(4);

                correctViewDisplay(viewFlipper.getCurrentView());
                correctDotPosition();
            }
        });

        dot6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.setDisplayedChild(5);

                correctViewDisplay(viewFlipper.getCurrentView());
                correctDotPosition();
            }
        });

        // Starting state: capture controls and the live preview are shown, the picture preview is
        // hidden.
        beforeTakeLayout.setVisibility(View.VISIBLE);
        afterTakeLayout.setVisibility(View.GONE);
        cameraPreviewLayout.setVisibility(View.VISIBLE);
        picturePreviewLayout.setVisibility(View.GONE);
        viewFlipper.setVisibility(View.VISIBLE);

        galleryLayout.setOnClickListener(galleryLayoutListener);
        // The take button switches to after-take controls at once; the image itself arrives later
        // in pictureCallback, and when no camera is available the controls still switch.
        takeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before capture so cropBitmap takes the camera branch even after an earlier
                // gallery pick.
                isFromGallery = false;
                saveLayout.setVisibility(View.VISIBLE);
                beforeTakeLayout.setVisibility(View.GONE);
                afterTakeLayout.setVisibility(View.VISIBLE);

                if (cameraPreview != null && cameraPreview.getCamera() != null)
                    cameraPreview.getCamera().takePicture(null, null, pictureCallback);
            }
        });

        switchCamLayout.setOnClickListener(switchCamLayoutListener);
        deleteLayout.setOnClickListener(deleteLayoutListener);
        // The screenshot is rebuilt first so the shared image matches the page and photo on screen
        // at this moment.
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareMergeSportText();
                prepareShareImage();
            }
        });

        // The save button stays hidden until a camera capture makes it visible; the gallery path
        // leaves it hidden.
        saveLayout.setVisibility(View.GONE);
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareMergeSportText();
                saveFile();
            }
        });
    }

    /**
     * Photo share: the new flow hands finalBitmap to the SDK share dialog, while the old flow
     * opens a comment dialog whose OK button logs in and uploads through TrFBShare.
     */
    private void prepareShareImage() {

        if (Consts.NEW_SHARE_FB) {
            // use new method to share to FB
            prepareShareToFB(1);
        }
        else {

            LinearLayout commentEdit = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.frag_share, null);

            FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
            // Any dialog still registered under the same tag is removed in this transaction, so
            // only one comment dialog exists at a time.
            Fragment prev = ((MWMainActivity) mContext).getSupportFragmentManager().findFragmentByTag("comment_edit_dlg_tag");
            if (prev != null) {
                ft.remove(prev);
            }
            // Adding to the back stack is what lets popBackStack in onSuccess close the dialog.
            ft.addToBackStack(null);

            CommentEditDlgFragment dialog = new CommentEditDlgFragment();
            dialog.setTitle(mContext.getString(R.string.share));
            dialog.setView(commentEdit);
            dialog.setOnOkClick(new CommentEditDlgFragment.onOKClick() {
                @Override
                public void okClick(View v) {
                    // The comment is stored on the record before login, because onSuccess reads
                    // _fb_share_dsc from the record when it builds the upload.
                    EditText comment = (EditText) v.findViewById(R.id.share_edit);
                    trainingRecord._fb_share_dsc = comment.getText().toString();


                    // Asks for publish permission; the login result is delivered to the callback
                    // registered just below.
                    List<String> permissions = Arrays.asList("publish_actions");

                    CallbackManager callbackManager = null;
                    if (mContext != null && mContext instanceof MWMainActivity) {
                        callbackManager = ((MWMainActivity) mContext).createCallbackManager();
                    }

                    LoginManager.getInstance().logInWithPublishPermissions(getActivity(), permissions);
                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {

                            Log.e(TAG, "onSuccess");

                            // Prepare FB share information here
                            FbApi fbApi = ((MWMainActivity) getActivity()).getFBApi();
                            // The upload is built only when the activity provides an API object
                            // and a record exists; otherwise a successful login does nothing.
                            if (fbApi != null && trainingRecord != null) {

                                // Parse user log data
                                Training td = new Training(2);
                                // Copies the record field by field into a Training object for
                                // upload; the time difference comes from the device at share time,
                                // and the photo list is copied only when it is non-empty.
                                td.setTrStatus(100);
                                td.setRid(trainingRecord._id);
                                td.setWorkoutType(trainingRecord._workout_type);
                                td.setCondType(trainingRecord._cond_type);
                                td.setTimeDiff(Consts.getCurrentTimeDiff());
                                td.setDateTime(trainingRecord._date_time_utc);
                                td.setDistance(trainingRecord._distance_km);
                                td.setInterval(trainingRecord._time_interval);
                                td.setStatus(trainingRecord._status);
                                td.setWeather(trainingRecord._weather);
                                td.setPlace(trainingRecord._place);
                                td.setViewLevel(trainingRecord._view_level);
                                td.setShoesId(trainingRecord._shoed_id);
                                td.setDescription(trainingRecord._description);
                                td.setFBShareDsc(trainingRecord._fb_share_dsc);
                                if (trainingRecord._photos != null && trainingRecord._photos.size() > 0)
                                    td.setPhotoItems(trainingRecord._photos);

                                // Setup FB share photo
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // Also writes finalBitmap to the Pictures folder as a side effect;
                                // finalBitmap was set by the share button just before this dialog
                                // opened.
                                saveFile();
                                // The same bitmap is compressed again at JPEG quality 100 into
                                // memory, and those bytes become the shared photo.
                                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                td.setFbSharePhoto(stream.toByteArray());

                                TrFBShare mTrFBShare = new TrFBShare(getActivity(), fbApi, td);

                                // When the upload finishes, the app returns to the dashboard and
                                // broadcasts the share-finished action.
                                mTrFBShare.setupShareFBCallback(new TrFBShare.ShareFBCallback() {
                                    @Override
                                    public void onFinish() {
                                        // Back to dashboard
                                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, true, true, null);

                                        // Send broadcast intent of finishing share
                                        TakePictureFragment.this.sendFinishIntent();
                                    }
                                });

                                // The dialog is popped right after the upload starts, without
                                // waiting for onFinish.
                                mTrFBShare.execute();

                                // Back to previous status (dialog)
                                TakePictureFragment.this.getFragmentManager().popBackStack();

                                // A record without id goes back to dashboard after sharing to FB.
                                if (td.getRid().isEmpty())
                                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, true, true, null);
                            }
                        }

                        @Override
                        public void onCancel() {
                            Log.e(TAG, "onCancel");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.e(TAG, "onError");
                        }
                    });
                }
            });

            dialog.show(ft, "comment_edit_dlg_tag");
        }
    }

    /**
     * Sends an implicit broadcast with action "BC_ACTION_SHARE_FINISH" and no extras; any receiver
     * registered for that action gets it.
     */
    private void sendFinishIntent() {
        Intent intent = new Intent();
        intent.setAction("BC_ACTION_SHARE_FINISH");
        mContext.sendBroadcast(intent);
    }

    /**
     * Draws view v into a new blank ARGB_4444 bitmap; bt gives only the width and height, and none
     * of its pixels are copied.
     */
    public Bitmap loadBitmapFromView(View v, Bitmap bt) {
        Log.e(TAG, "loadBitmapFromView getWidth>> " + bt.getWidth() + ", getHeight>> " + bt.getHeight());
        Bitmap destBt = Bitmap.createBitmap(bt.getWidth(), bt.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(destBt);
        // Lays v out at the pixel sizes in its LayoutParams, so these must be fixed sizes;
        // MATCH_PARENT or WRAP_CONTENT are negative constants and would give negative bounds.
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);

        return destBt;
    }

    /**
     * Returns a timestamped JPEG path in the public Pictures/MWApp folder, or null when the folder
     * can neither be found nor created.
     */
    File getOutputMediaFile() {
        Log.e(TAG, "getOutputMediaFile 1");
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MWApp");
        if (!mediaStorageDir.exists()) {
            Log.e(TAG, "getOutputMediaFile 2");
            if (!mediaStorageDir.mkdirs()) {
                Log.e(TAG, "getOutputMediaFile 3");
                return null;
            }
        }

        Log.e(TAG, "getOutputMediaFile 4");

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name is only precise to the second, for example IMG_yyyyMMdd_HHmmss.jpg, so two
        // saves in the same second target the same file and the second overwrites the first.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");

        return mediaFile;
    }

    /**
     * Reverse-geocodes one address into the country and locality fields; it runs synchronously on
     * the calling thread.
     */
    public void getAddress(double lat, double lng) {
        // Skipped when either coordinate is exactly 0, so a fix on the equator or the prime
        // meridian gets no place name.
        if (lat != 0 && lng != 0) {
            try {
                Geocoder geocoder = new Geocoder(mContext);
                // An empty result makes get(0) throw, and that exception, like a geocoder
                // IOException, is caught below, leaving the previous values in place.
                List<Address> addressList = geocoder.getFromLocation(lat, lng, 1);
                currentCountry = addressList.get(0).getCountryName();
                currentLocality = addressList.get(0).getLocality();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills whichever overlay fields the given page has. Pages carry different subsets of the ids,
     * so findViewById returns null for missing ones and each block is null-guarded; empty or zero
     * values make a field INVISIBLE so its space is kept.
     */
    private void correctViewDisplay(View view) {
        MwTextView distance = (MwTextView) view.findViewById(R.id.distance);
        MwTextView time = (MwTextView) view.findViewById(R.id.time);
        MwTextView temperature = (MwTextView) view.findViewById(R.id.temperature);
        MwTextView country = (MwTextView) view.findViewById(R.id.country);
        MwTextView locality = (MwTextView) view.findViewById(R.id.locality);
        MwTextView weatherText = (MwTextView) view.findViewById(R.id.weatherText);
        ImageView weather = (ImageView) view.findViewById(R.id.weather);

        // add race information

        TextView mRaceName = (TextView) view.findViewById(R.id.tackPicture_raceName);
        ImageView mRaceLogo = (ImageView) view.findViewById(R.id.tackPicture_raceLogo);
        RelativeLayout mLogoFrame = (RelativeLayout) view.findViewById(R.id.tackPicture_logoFrame);

        // The name is written only when a lookup produced one and the page has the race-name view,
        // which in practice means the race layout.
        if (raceName != "" && mRaceName != null)
            mRaceName.setText(raceName);

        // The logo frame is sized to the lookup's pixel size with a 30 px left margin and placed
        // above tackPicture_bottom; the image loader fills the logo view from the path.
        if (!TextUtils.isEmpty(raceLogoPath) && mRaceLogo != null) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
            params.setMargins(30, 0,0,0);
            params.addRule(RelativeLayout.ABOVE, R.id.tackPicture_bottom);

            mLogoFrame.setLayoutParams(params);
            mLogoFrame.setVisibility(View.VISIBLE);
            UtilsMgr.getImageLoader(mContext).displayImage(raceLogoPath, mRaceLogo, UtilsMgr.getDisplayOptions(), null);
        }

        //-- distance
        if (distance != null) {
            // Hidden first, so a zero or negative distance stays invisible while its text is still
            // set.
            distance.setVisibility(View.INVISIBLE);
            // Formats by size: 0.456 matches "%.2f" and shows "0.46", 12.34 matches "%.1f" and
            // shows "12.3". Race pages always use "%.1fkm", so 42.195 shows "42.2km";
            // String.format follows the default locale, so the decimal mark may be a comma.
            String format = "%.0f";
            if (currentDistance > 0) {
                format = "%.2f";
                if (currentDistance >= 1)
                    format = "%.1f";

                distance.setVisibility(View.VISIBLE);
            }
            if (raceId > 0)
                distance.setText(String.format("%.1fkm", currentDistance));
            else
                distance.setText(String.format(format, currentDistance));
        }

        //-- time
        if (time != null) {
            // Consts.strTime formats the interval; an interval of zero hides the field.
            time.setVisibility(View.VISIBLE);
            if (currentTime != 0)
                time.setText(Consts.strTime(currentTime));
            else
                time.setVisibility(View.INVISIBLE);
        }

        //-- temperature
        if (temperature != null) {
            // The temperature string is shown as received, with "°C" appended.
            temperature.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currentTemperature))
                temperature.setText(currentTemperature + "°C");
            else
                temperature.setVisibility(View.INVISIBLE);
        }

        //-- country
        if (country != null) {
            country.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currentCountry))
                country.setText(currentCountry);
            else
                country.setVisibility(View.INVISIBLE);
        }

        //-- locality
        if (locality != null) {
            locality.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currentLocality))
                locality.setText(currentLocality);
            else
                locality.setVisibility(View.INVISIBLE);
        }

        // Only page index 5 (the sixth layout) asks for the weather icon with false as its second
        // argument; in race mode only page 0 exists, so the value is always true there.
        boolean bShowWeatherLabel;
        if (viewFlipper.getDisplayedChild() == 5)
            bShowWeatherLabel = false;
        else
            bShowWeatherLabel = true;

        //-- weather
        if (weather != null) {
            weather.setVisibility(View.INVISIBLE);
            // A resource id of 0 means no icon matched currentWeather, so the icon stays hidden;
            // this includes the time before any weather result arrives if the lookup finds nothing
            // for an empty string.
            int resId = Consts.getWeatherResource(currentWeather, bShowWeatherLabel);
            if (resId != 0) {
                weather.setImageResource(resId);
                weather.setVisibility(View.VISIBLE);
            }
        }

        //-- weatherText
        if (weatherText != null) {
            weatherText.setVisibility(View.INVISIBLE);
            // Same rule for the text label: a string id of 0 leaves it hidden.
            int resId = Consts.getWeatherString(currentWeather);
            if (resId != 0) {
                weatherText.setText(resId);
                weatherText.setVisibility(View.VISIBLE);
            }
        }

        //-- temperature
        if (temperature != null) {
            temperature.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currentTemperature))
                temperature.setText(currentTemperature + "°C");
            else
                temperature.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Paints every dot gray and then the one for the shown page green; an index above 5 leaves all
     * of them gray, and in race mode only dot1 is visible.
     */
    private void correctDotPosition() {
        dot1.setImageResource(R.drawable._ic_dot_gray);
        dot2.setImageResource(R.drawable._ic_dot_gray);
        dot3.setImageResource(R.drawable._ic_dot_gray);
        dot4.setImageResource(R.drawable._ic_dot_gray);
        dot5.setImageResource(R.drawable._ic_dot_gray);
        dot6.setImageResource(R.drawable._ic_dot_gray);
        switch (viewFlipper.getDisplayedChild()) {
            case 0:
                dot1.setImageResource(R.drawable._ic_dot_green);
                break;
            case 1:
                dot2.setImageResource(R.drawable._ic_dot_green);
                break;
            case 2:
                dot3.setImageResource(R.drawable._ic_dot_green);
                break;
            case 3:
                dot4.setImageResource(R.drawable._ic_dot_green);
                break;
            case 4:
                dot5.setImageResource(R.drawable._ic_dot_green);
                break;
            case 5:
                dot6.setImageResource(R.drawable._ic_dot_green);
                break;
        }
    }

    /**
     * Writes finalBitmap as a JPEG at quality 100 into a new timestamped file; it does nothing
     * when finalBitmap is null or the folder cannot be made.
     */
    private void saveFile() {
        Log.e(TAG, "saveFile 1");
        if (finalBitmap != null) {
            Log.e(TAG, "saveFile 2");
            File file = getOutputMediaFile();
            // A null file means the Pictures/MWApp folder could not be created, and the save ends
            // silently.
            if (file == null) return;

            Log.e(TAG, "saveFile 3");
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                boolean written = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                // The stream is closed before the compress result is checked, so the file handle
                // is released on the failure path too.
                fileOutputStream.close();
                // compress answers false, rather than throwing, when a write fails (storage full).
                if (!written) throw new IOException("compress failed");
                Log.e(TAG, "saveFile 4");

                // Tells the media scanner about the new file so gallery apps list it.
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanFileIntent.setData(Uri.fromFile(file));
                mContext.sendBroadcast(scanFileIntent);

                // Shown only once the file has been written.
                Toast.makeText(mContext, "Save ok", Toast.LENGTH_LONG).show();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "saveFile 5");
    }

    /**
     * Turns a full decoded image into the displayed bitmap. Gallery images are scaled with their
     * EXIF orientation through Consts.scaleBitmap, and camera captures are scaled to the preview's
     * optimal size through Consts.scaleBitmapNew.
     */
    private Bitmap cropBitmap(Bitmap srcBitmap, int exifOrientation) {
        Log.e(TAG, "cropBitmap isFromGallery>> " + isFromGallery + ", orientation>> " + exifOrientation);
        Bitmap tptBitmap;
        // isFromGallery must be set before this call, which is why both the take button and
        // onActivityResult set it first.
        if (isFromGallery) {
            tptBitmap = Consts.scaleBitmap(srcBitmap, exifOrientation, 0);
        } else {
            int rotate = 0;
            Display display = ((MWMainActivity) mContext).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            try {
                display.getRealSize(size);
            } catch (NoSuchMethodError err) {
                size.x = display.getWidth();
                size.y = display.getHeight();
            }
            // The back camera (id 0) passes rotate 0 and the other camera (id 1) passes -1 to the
            // scaling helper.
            if (currentCameraId != 0)
                rotate = -1;

            Log.e(TAG, "currentCameraId>> " + currentCameraId);
            Log.e(TAG, "bitmap.getWidth>> " + srcBitmap.getWidth() + ", bitmap.getHeight>> " + srcBitmap.getHeight());
            Log.e(TAG, "getOptimalWidth>> " + cameraPreview.getOptimalWidth() + ", getOptimalHeight>> " + cameraPreview.getOptimalHeight());

            // cameraPreview must be non-null here; the capture path only runs through
            // pictureCallback, which is created after the preview.
            tptBitmap = Consts.scaleBitmapNew(srcBitmap, 6, rotate, cameraPreview.getOptimalWidth(), cameraPreview.getOptimalHeight());
        }

        return tptBitmap;
    }


    /********************************************************************
     * Merge Bitmap/sport text
     ********************************************************************/
    private void prepareMergeSportText() {
        // Each call replaces finalBitmap with a fresh screenshot, so save and share always use the
        // current page and photo.
        finalBitmap = getScreenShot();
    }

    /**
     * Fills in the record id once it is known; this changes the old text-share target from the
     * dashboard to the share screen and feeds the id into the link URL.
     */
    public void refreshTraining(String recordId) {

        trainingRecord._id = recordId;
    }

    /**
     * Captures the activity window through its drawing cache and cuts out the area of the flipper;
     * that is the overlay page together with the photo preview behind it.
     */
    private Bitmap getScreenShot() {
        View view = ((MWMainActivity) mContext).getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        Rect frame = new Rect();
        ((MWMainActivity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height.
        int statusBarHeight = frame.top;
        int headerHeight = layoutTopBar.getHeight();
        int pictureHeight = viewFlipper.getHeight();
        // The crop starts at x 0 and at y = status bar + header height, with the flipper's width
        // and height: for example status 72, header 150 and a 1080×1080 flipper give rows 222 to
        // 1301. It matches the flipper only while the flipper sits flush left, directly below the
        // header.
        Bitmap res = Bitmap.createBitmap(bitmap, 0, statusBarHeight + headerHeight, viewFlipper.getWidth(), pictureHeight);

        // The crop is taken before the drawing cache is destroyed.
        view.destroyDrawingCache();
        return res;
    }

    private void prepareShareToFB(int opt) {

        prepareShare(opt);
    }

    /**
     * Option 1 shares finalBitmap as a photo, option 2 shares a link to the record, and any other
     * value does nothing.
     */
    private void prepareShare(int opt) {
        switch (opt) {
            case 1: // for Photo

                // finalBitmap must already be set, which the share button does by calling
                // prepareMergeSportText first.
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(finalBitmap).build();

                SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                        .addPhoto(photo).build();

                prepareShareDialog(sharePhotoContent);

                break;

            case 2: // for Link
                // The link is offered only when the SDK reports it can show a link share;
                // otherwise the tap does nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    // The share URL is built from the record id, so a record without an id yields
                    // a link with an empty id.
                    String shareUrl = "http://share.example/artapp/fbOpenGraph.php?rid=" + trainingRecord._id + "&ver=2";
                    int wType = trainingRecord._workout_type;
                    // The quote joins fixed text, one of two verbs (one for the two bike types,
                    // the other for everything else) and the record's getDistance() with two
                    // decimals, not currentDistance.
                    String quote = "\u4f7f\u7528 Marathon's World " + (wType != WorkoutTypeMgr.TRAINING_BICYCLE_ID && wType != WorkoutTypeMgr.RACE_BIKE_ID ? "\u8dd1\u4e86" : "\u9a0e\u4e86")
                            + String.format("%.2f", trainingRecord.getDistance()) + "\u516c\u91cc\u3002";
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(shareUrl))
                            .setQuote(quote)
                            .build();
                    // AUTOMATIC mode lets the SDK choose how to present the share.
                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                }

                break;

        }
    }

    /**
     * Photo shares use a new dialog bound to this fragment on every call, unlike link shares,
     * which reuse the activity-bound shareDialog field.
     */
    private void prepareShareDialog(ShareContent content) {

        ShareDialog dlg = new ShareDialog(this);
        dlg.show(content, ShareDialog.Mode.AUTOMATIC);
    }

}
