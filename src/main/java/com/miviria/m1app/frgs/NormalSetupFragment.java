/*
 * Builds the general settings screen. It fetches notification, privacy, sport mode and club data
 * through background tasks, and fills the switches, spinners and club list as each callback
 * returns. User changes go back through the matching set tasks, or are written only to MwPref. Two
 * guards keep spinner setup from counting as a user pick: privacyIndex stays -1 until the stored
 * privacy type arrives, and initDone stays false until a sport mode is known. The shared progress
 * bar is shown at start, hidden when the notification fetch ends, and shown again while a sport
 * mode is saved. The host must be MWMainActivity, which supplies the preferences and the screen
 * navigation.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ClubListAdapter;
import com.miviria.m1app.datas.ClubNotification;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetMyClubTask;
import com.miviria.m1app.frgs.utils.GetPrivacySettingTask;
import com.miviria.m1app.frgs.utils.GetSportModeTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.NotifySettingGetTask;
import com.miviria.m1app.frgs.utils.NotifySettingSetTask;
import com.miviria.m1app.frgs.utils.SetPrivacySettingTask;
import com.miviria.m1app.frgs.utils.SetSportModeTask;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.utils.SwitchWithLoadView;

import java.util.ArrayList;
import java.util.List;

public class NormalSetupFragment extends MWFragment {

  private static final String TAG = NormalSetupFragment.class.getSimpleName();

  private Context mContext;

  private LinearLayout layoutLike;
  private SwitchWithLoadView switchLike;
  private SwitchWithLoadView switchComment;
  private ProgressBar loadBar;
  private RelativeLayout layoutPersonalInfo;
  private Spinner spinnerPrivacyType;
  private Spinner spinnerSportMode;
  private LinearLayout layoutGroupFrame;
  private ListView listViewGroup;
  private ClubListAdapter clubListAdapter;
  private SwitchWithLoadView switchWakeupApp;
  private SwitchWithLoadView switchAccessGoogle;
  private RelativeLayout layoutSportMode;
  private RelativeLayout layoutWakeupApp;
  private RelativeLayout layoutAccessGoogle;
  private RelativeLayout layoutPrivacy;

  private SwitchWithLoadView switchFixImage;

  private MwPref mwPref;

  /**
   * Counts taps on the privacy row inside the three-second window that the first tap opens; see
   * turnOnGomoreHandle.
   */
  private int clickCount = 0;
  /**
   * False until a sport mode has been applied or its fetch has failed; while false, sport spinner
   * events are not sent to the server.
   */
  private boolean initDone = false;
  /**
   * Spinner position of the privacy type last loaded or picked; it is -1 until the first load, and
   * the privacy spinner listener ignores every event while it is -1.
   */
  private int privacyIndex = -1;

  @Override
  public int msgId() {
    return 0;
  }

  @Override
  public void msgDispatch(Message msg) {

  }

  @Override
  public void onResume() {
    // Registers with the host only while resumed; onPause removes it again.
    super.onResume();
    ((MWMainActivity) getActivity()).addFrag(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    ((MWMainActivity) getActivity()).removeFrag(this);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast throws ClassCastException under any other host activity; the preferences object is
    // taken once here and used by every handler below.
    mContext = context;
    mwPref = ((MWMainActivity) context).getPref();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.frag_normal_setup, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // findViews must run first, because initViews dereferences every field it fills.
    findViews(view);
    initViews();
  }

  private void findViews(View view) {
    layoutLike = view.findViewById(R.id.fragGroupNotification_like);
    switchLike = view.findViewById(R.id.fragGroupNotification_switchLike);
    switchComment = view.findViewById(R.id.fragGroupNotification_switchComment);
    loadBar = view.findViewById(R.id.fragNormalSetup_progressBar);
    layoutPersonalInfo = view.findViewById(R.id.fragNormalSetup_personalInfo);
    spinnerPrivacyType = view.findViewById(R.id.fragNormalSetup_personalPrivacyType);
    spinnerSportMode = view.findViewById(R.id.fragNormalSetup_spinSportMode);
    layoutGroupFrame = view.findViewById(R.id.fragNormalSetup_groupChatFrame);
    listViewGroup = view.findViewById(R.id.fragNormalSetup_groupList);
    switchWakeupApp = view.findViewById(R.id.fragGroupNotification_switchWakeupApp);
    switchAccessGoogle = view.findViewById(R.id.fragGroupNotification_switchAccessGoogle);
    layoutWakeupApp = view.findViewById(R.id.fragNormalSetup_wakeupApp);
    layoutSportMode = view.findViewById(R.id.fragNormalSetup_sportMode);
    layoutPrivacy = view.findViewById(R.id.fragNormalSetup_privacyFrame);
    layoutAccessGoogle = view.findViewById(R.id.fragNormalSetup_accessGoogle);
    switchFixImage = view.findViewById(R.id.fragGroupNotification_switchFixImage);
  }

  private void initViews() {

    layoutPrivacy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Once the flag is on, taps on the privacy row do nothing; otherwise each tap counts
        // toward turning it on.
        boolean gomoreStatus = mwPref.hasTurnOnGomoreUpdate();
        Log.e(TAG, "gomoreStatus: " + gomoreStatus);
        if (gomoreStatus) return;
        turnOnGomoreHandle();
      }
    });

    // The sport row stays hidden unless Consts.NEW_SPORT shows it at the end of this method; the
    // progress bar stays until the notification fetch finishes, on either of its paths.
    layoutSportMode.setVisibility(View.GONE);
    loadBar.setVisibility(View.VISIBLE);

    // Both fetches run asynchronously; their callbacks fill the comment and like switches and the
    // privacy spinner later.
    getNotifySetting();
    getPrivacySetting();

    updateFixImageStatus();

    switchComment.setupSwitchListener(new SwitchWithLoadView.SwitchListener() {
      @Override
      public void onClick(boolean haveLoad) {
        // Codes 1 and 2 match the types that syncNotificationStatus reads back from the server.
        int NOTIFY_TYPE_COMMENT = 1;
        switchNotifySetting(NOTIFY_TYPE_COMMENT, haveLoad, switchComment);
      }
    });

    switchLike.setupSwitchListener(new SwitchWithLoadView.SwitchListener() {
      @Override
      public void onClick(boolean haveLoad) {
        int NOTIFY_TYPE_LIKE = 2;
        switchNotifySetting(NOTIFY_TYPE_LIKE, haveLoad, switchLike);
      }
    });

    layoutWakeupApp.setVisibility(View.GONE);
    // Stored locally only; the row stays hidden, but the switch still reflects and writes the
    // preference.
    switchWakeupApp.setSwitchStatus(mwPref.getWakeupAppStatus());
    switchWakeupApp.setupSwitchListener(new SwitchWithLoadView.SwitchListener() {
      @Override
      public void onClick(boolean haveLoad) {
        switchWakeup(haveLoad);
      }
    });

    layoutAccessGoogle.setVisibility(View.GONE);
    // The row shows only while the fitness permission is missing, and its switch always starts
    // off.
    if (!mwPref.hasFitnessPermission()) {
      layoutAccessGoogle.setVisibility(View.VISIBLE);
    }
    switchAccessGoogle.setSwitchStatus(false);
    switchAccessGoogle.setupSwitchListener((boolean haveLoad) -> {
      Log.e(TAG, "switchAccessGoogle: " + haveLoad);
      // The dialog opens only when the listener reports haveLoad as false; the confirm result then
      // decides the switch state.
      if (!haveLoad){
        showGoogleTip();
      }
    });

    layoutPersonalInfo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.PERSONAL_EDIT, false, true, null);
      }
    });

    // Spinner positions follow R.array.privacy_settings; TrainingRecord converts between these
    // positions and the stored privacy type in both directions.
    ArrayAdapter<String> privacySettingAdapter = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, mContext.getResources().getStringArray(R.array.privacy_settings));
    privacySettingAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
    spinnerPrivacyType.setAdapter(privacySettingAdapter);
    // A Spinner also reports its first layout and calls to setSelection. Those reports are skipped
    // until updatePrivacyType has loaded the stored type, and while the position matches it.
    spinnerPrivacyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (privacyIndex == -1 || position == privacyIndex) return;
        privacyIndex = position;
        setPrivacyType(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    ArrayAdapter<String> sportModeAdapter = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, mContext.getResources().getStringArray(R.array.workout_arrays));
    sportModeAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
    spinnerSportMode.setAdapter(sportModeAdapter);

    clubListAdapter = new ClubListAdapter(mContext);
    listViewGroup.setAdapter(clubListAdapter);
    // The club list fills when GetMyClubTask returns; a tap on a row opens that group's
    // notification screen with its id.
    prepareGetMyClub();
    clubListAdapter.setupAdapterListener(new ClubListAdapter.AdapterListener() {
      @Override
      public void onClick(String groupId) {
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GROUP_FUNCTION_NOTIFICATION, true, true, groupId);
      }
    });
    spinnerSportMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Drops events that fire before the stored mode is applied, so the initial selection is
        // not sent back as a change.
        if (!initDone) return;
        setSportMode(i);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    // With this flag off, initDone is never set, so sport spinner picks are never sent.
    if (Consts.NEW_SPORT) {
      layoutSportMode.setVisibility(View.VISIBLE);
      getUserSportMode();
    }

  }

  private void updateFixImageStatus() {
    // Kept only in MwPref: the switch and the preference both take the negation of haveLoad, with
    // no server call.
    switchFixImage.setSwitchStatus(mwPref.getFixImageStatus());
    switchFixImage.setupSwitchListener((boolean haveLoad) -> {
      mwPref.updateFixImageStatus(!haveLoad);
      switchFixImage.setSwitchStatus(!haveLoad);
    });
  }

  private void showGoogleTip() {
    // Confirming hides the row and asks the activity for access. The switch is set to the confirm
    // result either way, so cancelling leaves it off.
    FragmentManager fm = ((MWMainActivity) mContext).getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    SimpleConfirmDialogFragment simpleConfirmDialogFragment = new SimpleConfirmDialogFragment();
    simpleConfirmDialogFragment.setDisplayContent(mContext.getString(R.string.item_google_fit_daily_step),
        null,
        null);
    simpleConfirmDialogFragment.setConfirmListener(confirmed -> {
      if (confirmed) {
        layoutAccessGoogle.setVisibility(View.GONE);
        ((MWMainActivity) mContext).accessGoogleFit();
      }
      switchAccessGoogle.setSwitchStatus(confirmed);
    });
    simpleConfirmDialogFragment.show(ft, TAG);
  }

  private void turnOnGomoreHandle() {
    // The first tap schedules a reset of clickCount three seconds later on this thread's looper,
    // so a slow series starts over from zero.
    if (clickCount == 0) {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        public void run() {
          clickCount = 0;
        }
      }, 3000);
    } else if (clickCount == 6) {
      Log.e(TAG, "已開啟Gomore update");
      mwPref.turnOnGomoreUpdate();
      return;
    }

    clickCount++;

    String text = "再點 " + (6 - clickCount) + " 下打開 Gomore update";
    Log.e(TAG, text);
    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
  }


  ///////ACTION START/////////////
  private void getUserSportMode() {

    // A cached mode is applied straight away; the server is asked only when none is stored.
    int modeValue = mwPref.getUserSportMode();

    // -1 means no mode is stored yet. On a failed fetch the spinner is left as is and initDone
    // is set so later picks are sent.
    if (modeValue == -1) {
      GetSportModeTask getSportModeTask = new GetSportModeTask(mContext);
      getSportModeTask.setTaskCallback(new GetSportModeTask.TaskCallback() {
        @Override
        public void onFinish(boolean success, int getMode) {
          if (success) {
            updateSportMode(getMode);
          } else {
            initDone = true;
          }
        }
      });
      getSportModeTask.execute();
    } else {
      updateSportMode(modeValue);
    }
  }

  private void updateSportMode(int getMode) {
    // Caches the mode and moves the spinner only on the first call, so later calls made after a
    // user pick leave the spinner where the user put it. Local listeners are then told to reload
    // the mode.
    mwPref.setupUserSportMode(getMode);
    if (!initDone) spinnerSportMode.setSelection(getMode);
    initDone = true;
    broadcastRefreshSportMode();
  }

  private void setSportMode(final int mode) {
    loadBar.setVisibility(View.VISIBLE);
    SetSportModeTask setSportModeTask = new SetSportModeTask(mContext, mode);
    setSportModeTask.setTaskCallback(new SetSportModeTask.TaskCallback() {
      @Override
      public void onFinish(boolean success) {
        // success is not checked: the picked mode is cached and broadcast whenever the task
        // finishes.
        loadBar.setVisibility(View.GONE);
        updateSportMode(mode);
      }
    });
    setSportModeTask.execute();
  }


  private void switchWakeup(boolean haveLoad) {
    // Local only: the switch and the preference both take the negation of haveLoad.
    switchWakeupApp.setSwitchStatus(!haveLoad);
    mwPref.wakeupAppStatus(!haveLoad);
  }

  private void prepareGetMyClub() {
    GetMyClubTask getMyClubTask = new GetMyClubTask(mContext);
    getMyClubTask.setupGetMyClubTaskCallback(new GetMyClubTask.GetMyClubTaskCallback() {
      @Override
      public void onFinish(boolean success, ArrayList<Group> getGroups) {
        if (success) refreshGroup(getGroups);
      }
    });
    getMyClubTask.execute();
  }

  private void refreshGroup(ArrayList<Group> getGroups) {
    // An empty list leaves the frame's size as it is, but it is still passed to the adapter.
    if (getGroups.size() > 0) {
      int dpForEachGroup = 70;
      float singleGroupDp = mwPref.convertDpToPixel(getGroups.size());
      int marginTopDp = 0;
      // The height in pixels is 70 times the value convertDpToPixel returns for the group count,
      // and marginTopDp adds nothing. Example: if it returns 6.0 for three groups, the frame
      // becomes 420 pixels high.
      int groupHeightDp = (int) (marginTopDp + (dpForEachGroup * singleGroupDp));
      LinearLayout.LayoutParams groupFrameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, groupHeightDp);
      layoutGroupFrame.setLayoutParams(groupFrameLayoutParams);
    }
    clubListAdapter.add(getGroups, true);
  }

  private void switchNotifySetting(final int type, boolean haveLoad, final SwitchWithLoadView switchWithLoadView) {
    // haveLoad goes to the task as is; the switch changes only when the callback reports the
    // outcome.
    NotifySettingSetTask notifySettingSetTask = new NotifySettingSetTask(mContext, null, type, haveLoad);
    notifySettingSetTask.setTaskCallback(new NotifySettingSetTask.TaskCallback() {
      @Override
      public void onFinish(boolean success, boolean isOn) {
        // On success the switch shows the returned isOn; on failure it shows the opposite of that
        // value.
        if (success) {
          switchWithLoadView.setSwitchStatus(isOn);
        } else {
          switchWithLoadView.setSwitchStatus(!isOn);

        }
      }
    });
    notifySettingSetTask.execute();
  }

  private void setPrivacyType(int type) {
    // Converts the spinner position to the stored privacy type; MwPref is updated only after the
    // task reports success.
    final int privacyType = TrainingRecord.getPrivacyType(type);
    SetPrivacySettingTask setPrivacySettingTask = new SetPrivacySettingTask(mContext, privacyType);
    setPrivacySettingTask.setTaskCallback(new SetPrivacySettingTask.TaskCallback() {
      @Override
      public void onFinish(boolean success) {
        if (success) {
          mwPref.setUserPrivacy(privacyType);
        }
      }
    });
    setPrivacySettingTask.execute();
  }

  private void getNotifySetting() {
    NotifySettingGetTask notifySettingGetTask = new NotifySettingGetTask(mContext, null);
    notifySettingGetTask.setTaskCallback(new NotifySettingGetTask.TaskCallback() {
      @Override
      public void onFinish(boolean success, List<ClubNotification> clubNotificationList) {
        if (success) {
          syncNotificationStatus(clubNotificationList);
        } else {
          String message = "Sync setting failed.";
          Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
          loadBar.setVisibility(View.GONE);
        }
      }
    });
    notifySettingGetTask.execute();
  }

  private void getPrivacySetting() {
    GetPrivacySettingTask getPrivacySettingTask = new GetPrivacySettingTask(mContext);
    getPrivacySettingTask.setTaskCallback(new GetPrivacySettingTask.TaskCallback() {
      @Override
      public void onFinish(int privacyType) {
        // No success flag is passed; whatever type comes back is applied to the spinner.
        updatePrivacyType(privacyType);
      }
    });
    getPrivacySettingTask.execute();
  }

  private void updatePrivacyType(int privacyType) {
    int privacyTypeIndex = TrainingRecord.getPrivacyIndex(privacyType);
    // privacyIndex is set before setSelection, so the listener sees a matching position and does
    // not send it back. Example: if getPrivacyIndex returns 2, privacyIndex becomes 2 and the
    // event for position 2 is ignored.
    privacyIndex = privacyTypeIndex;
    spinnerPrivacyType.setSelection(privacyTypeIndex);
  }

  // 1留言， 2按讚
  private void syncNotificationStatus(List<ClubNotification> clubNotificationList) {
    // Entries of any other type are skipped, and when a type repeats the last entry wins; the
    // progress bar is hidden after the loop, even for an empty list.
    final int NOTIFY_TYPE_COMMENT = 1;
    final int NOTIFY_TYPE_LIKE = 2;
    for (ClubNotification clubNotification : clubNotificationList) {
      int type = clubNotification.getNotify_type();
      boolean isOn = clubNotification.getOn_off();
      switch (type) {
        case NOTIFY_TYPE_COMMENT:
          switchComment.setSwitchStatus(isOn);
          break;
        case NOTIFY_TYPE_LIKE:
          switchLike.setSwitchStatus(isOn);
          break;
      }
    }
    loadBar.setVisibility(View.GONE);
  }


  private void broadcastRefreshSportMode() {
    Intent intent = new Intent();
    intent.setAction("PREF_REFRESH_SPORT_MODE");
    // LocalBroadcastManager delivers this only to receivers registered with it in this process for
    // PREF_REFRESH_SPORT_MODE.
    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
  }
  ///////ACTION END/////////////
}
