/*
 * Shows a list of past search words and a text box; submitting a non-empty word puts it first in
 * the stored history, refreshes the list, and replaces the screen with the mall group list for
 * that word. The history lives in the preference helper, which onAttach fetches from the main
 * activity together with the input method service. refreshList reads the history once when the
 * view is built, and later changes are written back to the preferences and handed to the same
 * adapter. The back button hides the keyboard and pops the back stack, and the clear link empties
 * the stored history.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterSearchHistory;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class SearchProductFragment extends MWFragment {
   private MwPref mwPref;

   private RecyclerView recyclerView;
   private AdapterSearchHistory adapterSearchHistory;
   private TextView textViewClear;
   private EditText editText;
   private ImageButton imageButtonBack;
   /**
    * Starts empty so the adapter still gets a list when the preferences hold no history.
    */
   private ArrayList<String> searchKeys = new ArrayList<>();

   private InputMethodManager inputMethodManager;
   /**
    * Root view kept from onViewCreated; hideSoftInputFromWindow needs its window token to close
    * the keyboard.
    */
   private View currentView;
   private Context mContext;

   public static SearchProductFragment newInstance() {
      return new SearchProductFragment();
   }

   @Override
   public void msgDispatch(Message msg) {

   }

   @Override
   public int msgId() {
      return 0;
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      mContext = context;
      mwPref = ((MWMainActivity) mContext).getPref();
      inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.view_category_search_history, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      currentView = view;
      findViews(view);
      initViews();
   }

   private void findViews(View view) {
      editText = view.findViewById(R.id.viewCategorySearchHistory_editText);
      recyclerView = view.findViewById(R.id.viewSearchHistory_list);
      textViewClear = view.findViewById(R.id.viewSearchHistory_clear);
      imageButtonBack = view.findViewById(R.id.viewCategorySearchHistory_back);
   }

   private void initViews() {
      editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {

            // Traced case by case: a null event, which is what soft keyboard actions send, always
            // reaches the search branch whatever actionId is; a key-up event is always refused; a
            // key-down event searches when the action is IME_ACTION_SEARCH or the key is Enter.
            if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
               // Enter key should active when key down.
               return false;
            } else if (actionId != EditorInfo.IME_ACTION_SEARCH
                && keyEvent != null && keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
               //Enter key should not active, don't search
               return false;
            } else {
               //Enter Key active
               String key = editText.getText().toString();
               tempSearchKey(key);
               // The box is emptied even when the word was empty and nothing was searched.
               editText.setText("");
               return true;
            }
         }
      });

      textViewClear.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            clearSearchHistory();
         }
      });

      imageButtonBack.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            // The keyboard is hidden first, while this fragment's view is still attached and has a
            // window token.
            inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

            getFragmentManager().popBackStack();
         }
      });

      refreshList();
   }

   private void clearSearchHistory(){
      // The empty list is written to the preferences before the in-memory list and the adapter are
      // reset, so the cleared state survives leaving the screen.
      mwPref.tempCategorySearchKeys(new ArrayList<String>());
      searchKeys = new ArrayList<>();
      adapterSearchHistory.add(searchKeys, true);
   }

   private void tempSearchKey(String name) {
      inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

      // The keyboard closes even for an empty word, but nothing is stored or opened in that case.
      if (TextUtils.isEmpty(name)) return;

      ArrayList<String> tmpKeys = new ArrayList<>();
      ArrayList<String> keys = mwPref.getCategorySearchKeys();
      if (mwPref != null && keys != null) {
         tmpKeys = keys;
      }
      // The newest word goes to index 0 and duplicates are kept: with history [shoes, socks],
      // searching shoes gives [shoes, shoes, socks].
      tmpKeys.add(0, name);
      mwPref.tempCategorySearchKeys(tmpKeys);
      // The same list object is saved and given to the adapter, so the shown list matches what was
      // stored.
      adapterSearchHistory.add(tmpKeys, true);

      ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MW_MALL_GROUP_LIST,
              false, true, name);

   }

   private void refreshList() {
      if (mwPref.getCategorySearchKeys() != null) {
         // getCategorySearchKeys is called a second time here; when it returns null, the empty
         // list from the field initializer is used.
         searchKeys = mwPref.getCategorySearchKeys();
      }
      // initialize the adapter
      adapterSearchHistory = new AdapterSearchHistory(mContext, searchKeys);

      // vertical RecyclerView
      // keep RecyclerView item height fixed
      recyclerView.setHasFixedSize(true);
      // use a linear layout manager
      RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext,
              LinearLayoutManager.VERTICAL, false);
      recyclerView.setLayoutManager(mLayoutManager);

      recyclerView.setAdapter(adapterSearchHistory);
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
}
