/*
 * Composes a new share from a spinner category, text content and optional photos. Pressing share
 * posts the text with PostNewShareTask; on success, one PostNewSharePhotoTask per collected photo
 * is started with the returned share id, and the fragment pops itself off the back stack. Gallery
 * picks from onActivityResult and files given to addToPhoto pass through addPhoto, which adds a
 * thumbnail view and records the item in photoItems. A confirm dialog removes the view and the
 * item together. The host must be an MWMainActivity, as onAttach and several handlers cast to it.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.appevents.AppEventsLogger;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.PhotoItem;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.PostNewSharePhotoTask;
import com.miviria.m1app.frgs.utils.PostNewShareTask;
import com.miviria.m1app.utils.MyFileUtils;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.PhotoFunctionsView;
import com.miviria.m1app.views.PhotoItemView;

import java.io.File;
import java.util.ArrayList;

public class NewShareFragment extends MWFragment {
    public static final String TAG = NewShareFragment.class.getSimpleName();

    private Context mContext;
    private MwPref mwPref;

    private Spinner spinnerType;
    private LinearLayout layoutShare, layoutAddPhotos, layoutPhotos;
    private EditText editTextContent;
    private PhotoFunctionsView photoFunctionsView;

    /**
     * Created lazily on the first added photo, so it stays null until then; prepareUploadPhotos
     * and removePhoto check for that. Entries are kept in step with the thumbnails in
     * layoutPhotos.
     */
    private ArrayList<PhotoItem> photoItems = null;

    public static NewShareFragment newInstance() {
        return new NewShareFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 598049;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Reads the preferences from the host cast to MWMainActivity, so attaching to any other
        // activity throws ClassCastException.
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_new_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        spinnerType = (Spinner) view.findViewById(R.id.fragNewShare_shareType);
        layoutShare = (LinearLayout) view.findViewById(R.id.fragNewShare_share);
        editTextContent = (EditText) view.findViewById(R.id.fragNewShare_shareContent);
        layoutAddPhotos = (LinearLayout) view.findViewById(R.id.fragNewShare_addPhoto);
        photoFunctionsView = (PhotoFunctionsView) view.findViewById(R.id.fragNewShare_photoFunction);
        layoutPhotos = (LinearLayout) view.findViewById(R.id.fragNewShare_photos);
    }

    private void initViews() {
        initShareType();

        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareShare();
            }
        });
        // The add-photos button toggles: its current selected state is passed in and inverted, so
        // the first click shows the photo functions panel and the next click hides it.
        layoutAddPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPhotoFunctions(layoutAddPhotos.isSelected());
            }
        });
        photoFunctionsView.setVisibility(View.GONE); //Always gone at first
        photoFunctionsView.hideRotateFunction();
        photoFunctionsView.setupViewClickListener(new PhotoFunctionsView.ViewClickListener() {
            @Override
            public void rotateImage() {
            }
            @Override
            public void takePicture() {
                // Passing true deselects the add-photos button and hides the panel before
                // switching to the picture-taking screen.
                refreshPhotoFunctions(true);
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, true, true, TAG);
            }
            @Override
            public void choosePhoto() {
                refreshPhotoFunctions(true);
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // 20002 is the request code that onActivityResult checks to recognise a gallery
                // pick.
                startActivityForResult(intent, 20002);
            }
        });
    }

    private void initShareType() {
        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, mContext.getResources().getStringArray(R.array.share_category));

        dataAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerType.setAdapter(dataAdapter);
        // Example: with five categories the count is 5, so position 4, the last one, is selected.
        int spinnerPos = dataAdapter.getCount();
        spinnerType.setSelection(spinnerPos - 1); //Last item is selected by default
    }

    private void refreshPhotoFunctions(boolean selected) {
        // selected is the state before the click; the button takes the opposite state, and the
        // panel is shown only when the button ends up selected. Example: false makes the button
        // selected and the panel visible.
        layoutAddPhotos.setSelected(!selected);
        if (!selected)
            photoFunctionsView.setVisibility(View.VISIBLE);
        else
            photoFunctionsView.setVisibility(View.GONE);
    }

    private void prepareShare() {
        String content = editTextContent.getText().toString();
        // Empty text stops the share with an inline error; no event is logged and no task starts.
        if (content.isEmpty()) {
            editTextContent.setError(mContext.getString(R.string.error_message_shall_not_empty));
            return;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        logger.logEvent("fb_mobile_rate");

        int shareType = getShareType();
        PostNewShareTask postNewShareTask = new PostNewShareTask(mContext, shareType, content);
        postNewShareTask.setupTaskCallback(new PostNewShareTask.TaskCallback() {
            @Override
            public void onFinish(boolean finished, String newShareId) {
                String res = "Post new share failed.";
                if (finished) {
                    res = "Has been shared.";
                    prepareUploadPhotos(newShareId);
                }
                Toast.makeText(mContext, res, Toast.LENGTH_LONG).show();
            }
        });
        postNewShareTask.execute();
    }

    /**
     * Each photo gets its own task, whose outcome is only logged. The back stack is popped right
     * after the tasks are started, without waiting on their callbacks, and it is also popped when
     * there are no photos.
     */
    private void prepareUploadPhotos(String shareId) {
        if (photoItems != null && photoItems.size() > 0) {
            for (PhotoItem photo_item : photoItems) {
                PostNewSharePhotoTask postNewSharePhotoTask = new PostNewSharePhotoTask(mContext, shareId, photo_item);
                postNewSharePhotoTask.setTaskCallback(new PostNewSharePhotoTask.TaskCallback() {
                    @Override
                    public void onFinish(Boolean completed) {
                        Log.e(TAG, "PostNewSharePhotoTask onFinish>> " + completed);
                    }
                });
                postNewSharePhotoTask.execute();
            }
        }
        // getActivity returns null once the fragment is detached, and in that case the pop is
        // skipped.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /*****************************************************************************
     *** Get photo from Gallery
     ****************************************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo selected on Gallery
        if (requestCode == 20002 && resultCode == AppCompatActivity.RESULT_OK && data != null && data.getData() != null) {
            Uri url = data.getData();
            if (url != null) {
                String path = null;
                // From KITKAT on, MyFileUtils.getPath is tried first, and Consts.getPath is the
                // fallback when it returns null; earlier versions use Consts.getPath alone. A path
                // that stays null adds nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {                //4.4以後使用不同方法取出網址內容
                    path = MyFileUtils.getPath(mContext, url);
                    if (path != null) {
                        addPhoto(path);
                    } else {
                        path = Consts.getPath(mContext, url);
                        if (path != null) {
                            addPhoto(path);
                        }
                    }
                } else {
                    path = Consts.getPath(mContext, url);   //用原始方法取回相片完整路徑
                    if (path != null) {
                        addPhoto(path);
                    }
                }
            }
        }
    }

    /**
     * View photo after taken photo
     */
    private void addPhoto(String photoPath) {
        // A path that does not name an existing regular file is dropped without notice, so no
        // thumbnail or item is added.
        if (new File(photoPath).isFile()) {      //photo path is file
            PhotoItem photoItem = new PhotoItem();
            photoItem.urlThumbnail = photoPath;
            addPhoto(layoutPhotos, photoItem);
        }
    }

    public void addPhoto(final LinearLayout layout, PhotoItem photo_item) {
        // Each photo gets its own inflated item view. PhotoItemView binds it to the item and
        // reports removal requests, which go through confirmRemove with layoutPhotos.
        LinearLayout _layout_photo_item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_photo_item, null);
        new PhotoItemView(_layout_photo_item, photo_item, new PhotoItemView.Event() {
            @Override
            public void photoRemove(PhotoItem item) {
                confirmRemove(layoutPhotos, item);
            }
        });
        layout.addView(_layout_photo_item);
        // The strip is made visible on every add, which pairs with removePhoto hiding it once the
        // last item is gone.
        layout.setVisibility(View.VISIBLE);

        if (photoItems == null) {
            photoItems = new ArrayList<>();
        }
        photoItems.add(photo_item);
    }

    private void confirmRemove(final LinearLayout layout, final PhotoItem photo_item) {
        String alert = mContext.getString(R.string.confirm_to_remove_photo);

        FragmentManager fm = ((MWMainActivity)mContext).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        SimpleConfirmDialogFragment confirmDialogFragment = new SimpleConfirmDialogFragment();
        confirmDialogFragment.setDisplayContent(alert, null, null);
        // Only a confirmed choice removes the photo; cancelling leaves both the view and the list
        // unchanged.
        confirmDialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean sure) {
                if (sure) {
                    if (photo_item != null) {
                        removePhoto(layout, photo_item);
                    }
                }
            }
        });

        confirmDialogFragment.show(ft, TAG);
    }

    private void removePhoto(LinearLayout layout, PhotoItem photo_item) {
        // Nothing happens when the layout has no children.
        if (layout != null && layout.getChildCount() > 0) {
            // The view to remove comes from photo_item._view_obj, which must hold the
            // PhotoItemView for this cast to succeed.
            layout.removeView(((PhotoItemView) photo_item._view_obj).getBaseView());
            layout.postInvalidate();

            if (photoItems != null) {
                photoItems.remove(photo_item);
            }
            // When the last photo is removed the strip is hidden again.
            if (photoItems != null && photoItems.size() <= 0) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends a file given from outside through the same isFile check and addPhoto path that gallery
     * picks use.
     */
    public void addToPhoto(File imgFile) {
        addPhoto(imgFile.getAbsolutePath());
    }

    /**
     * Maps the spinner position to a share type code: positions 1 to 10 each have their own code,
     * and position 0 or any other position falls back to 8. Example: position 4 gives 10, and
     * position 9 gives 9.
     */
    private int getShareType() {
        int res = 8;
        switch (spinnerType.getSelectedItemPosition()) {
            case 1: res = 1; break;
            case 2: res = 5; break;
            case 3: res = 2; break;
            case 4: res = 10; break;
            case 5: res = 11; break;
            case 6: res = 3; break;
            case 7: res = 4; break;
            case 8: res = 6; break;
            case 9: res = 9; break;
            case 10: res = 12; break;
        }
        return res;
    }

}
