/*
 * Shows two check boxes, voice encouragement and metronome continue, and keeps each in step with
 * its flag in the preference helper: the stored value is loaded into the box when the view is
 * created, and every later toggle writes straight back. The preference helper is taken from the
 * main activity in onCreateView, before onViewCreated uses it. When an options menu is built, it
 * sets the action bar title to the settings string, and while resumed the fragment is registered
 * with the main activity.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;

public class SettingFragment extends MWFragment {
   CheckBox _metronome_chk;
   MwPref _pref;
   CheckBox _voice_en_chk;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Fetched here so _pref is ready when onViewCreated reads the stored flags.
      _pref = ((MWMainActivity) getActivity()).getPref();
      return inflater.inflate(R.layout.frag_setting, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      BitmapDrawable itemBg = (BitmapDrawable) getActivity().getResources()
              .getDrawable(R.drawable.daily_item_user_goal_bg);
      LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.setting_item_layout);
      _voice_en_chk = (CheckBox) itemLayout.findViewById(R.id.voice_encouragement_chk);
      _metronome_chk = (CheckBox) itemLayout.findViewById(R.id.metronome_chk);
      // The boxes get their stored values before the listeners are attached, so these setChecked
      // calls do not write back to the preferences.
      _voice_en_chk.setChecked(_pref.getServiceWorkoutVoiceEncouragement());
      _metronome_chk.setChecked(_pref.getServiceWorkoutMetronomeContinue());
      _voice_en_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each change is saved at once; there is no separate save step when leaving the
            // screen.
            _pref.setServiceWorkoutVoiceEncouragement(isChecked);
         }
      });
      _metronome_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            _pref.setServiceWorkoutMetronomeContinue(isChecked);
         }
      });
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
   }

   @Override
   public void onDetach() {
      super.onDetach();
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      // getSupportActionBar is used, so the hosting activity must be an AppCompatActivity that has
      // an action bar.
      ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
      actionBar.setTitle(R.string.setting);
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
      // Returned to the main activity as this fragment's message id.
      return 332544;
   }
}
