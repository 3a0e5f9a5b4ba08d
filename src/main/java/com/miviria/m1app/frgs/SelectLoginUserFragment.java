/*
 * Lists the user accounts found in a login response and logs in as the one the user picks.
 * newInstance keeps the raw response string, and initAdapter parses it when the view is created,
 * filling the list only when error_type is 0 and user_arr is present. Choosing a user sends a
 * login-success message to the main activity's background handler. When the response's login
 * method is "code", it first starts a task with the chosen user id and a split temporary password,
 * which on success runs a user-info task, and it stores the login in the preferences.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.data.MdbLogin;
import com.miviria.m1app.datas.AdapterUsers;
import com.miviria.m1app.datas.UserBasicInfo;
import com.miviria.m1app.frgs.utils.GetUserInfoTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.SelectLoginUserTask;
import com.miviria.m1app.utils.LinearLayoutManagerOM;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.consts.MsgConsts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectLoginUserFragment extends MWFragment {
   private static final String TAG = SelectLoginUserFragment.class.getSimpleName();
   private MwPref mwPref;

   private RecyclerView recyclerView;
   private AdapterUsers adapterUsers;
   /**
    * Raw JSON text from newInstance; it is parsed twice, once for the user list and once by
    * MdbLogin when a user is chosen.
    */
   private String ret_str;
   private ArrayList<UserBasicInfo> userBasicInfos;

   private Context mContext;

   public static SelectLoginUserFragment newInstance(String str) {

      SelectLoginUserFragment fragment = new SelectLoginUserFragment();
      // A null argument leaves ret_str null; initAdapter then fails to parse, catches the
      // exception and shows an empty list.
      if (str != null) fragment.ret_str = str;

      return fragment;
   }

   @Override
   public void msgDispatch(Message msg) {

   }

   @Override
   public int msgId() {
      // loginUser puts this id into arg2 of the message it sends.
      return 602209;
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      mContext = context;
      mwPref = ((MWMainActivity) mContext).getPref();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.frag_select_login_user, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      findViews(view);
      initViews();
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

   private void findViews(View view) {
      recyclerView = view.findViewById(R.id.fragSelectLoginUser_list);
   }

   private void initViews() {
      initAdapter();
   }

   private void initAdapter() {
      try {
         JSONObject jObject = new JSONObject(ret_str);

         if (!jObject.isNull("error_type")) {
            int errorType = jObject.getInt("error_type");
            Log.e(TAG, "errorType>> " + errorType);
            // Only error type 0 fills the list; any other type leaves userBasicInfos null, and it
            // becomes an empty list below.
            switch (errorType) {
               case 0:
                  if (!jObject.isNull("user_arr")) {
                     userBasicInfos = UserBasicInfo.getInstance(jObject.getJSONArray("user_arr"));
                  }

                  break;
            }
         }


      } catch (Exception e) {
         e.printStackTrace();
      }

      // Ensures the adapter never gets null, whether parsing failed, the error type was not 0 or
      // user_arr was missing.
      if (userBasicInfos == null) userBasicInfos = new ArrayList<>();

      // initialize the adapter
      adapterUsers = new AdapterUsers(mContext, userBasicInfos);

      // vertical RecyclerView

      // use a linear layout manager
      RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManagerOM(mContext,
              LinearLayoutManager.VERTICAL, false);
      recyclerView.setLayoutManager(mLayoutManager);
      recyclerView.setAdapter(adapterUsers);


      // The listener is set after the adapter is attached, so taps start a login only once this
      // call has run.
      adapterUsers.setAdapterListener(new AdapterUsers.AdapterUsersListener() {
         @Override
         public void onSelectUser(UserBasicInfo user) {
            loginUser(user);
         }
      });
   }

   private void loginUser(UserBasicInfo user) {
      Message msg = new Message();
      msg.arg2 = msgId();
      msg.arg1 = MsgConsts.MSG_LOG_SUCCESS;

      MdbLogin login = MdbLogin.getInstance(ret_str);

      // For any other login method, only the success message is sent; no tasks run and the
      // preferences are not touched.
      if (login.getLoginMethod().equals("code")) {
         String uid = String.valueOf(user.getUid());
         Log.e(TAG, "loginUser>> " + uid);

         // the last 6 characters of the temporary password are sent separately
         int dsp_len = 6;
         // Example: a 10-character value gives point 4, so pwd_pref is characters 0 to 3 and
         // pwd_suff is characters 4 to 9. The value must be at least six characters long, or point
         // is negative and substring throws.
         int point = Consts.tempPwd.length() - dsp_len;
         String pwd_suff = Consts.tempPwd.substring(point);
         String pwd_pref = Consts.tempPwd.substring(0,point);
         preLogin(uid, pwd_pref, pwd_suff);

         // setLogin runs right after task.execute() returns, without waiting for the task's
         // callback, and stores the full temporary password with the signature from the response.
         mwPref.setLogin(uid, Consts.tempPwd, login.getSignature(), false);
      }


      Handler bgHandler = ((MWMainActivity) mContext).getBGHandler();
      // If the activity has no background handler, the success message is dropped.
      if (bgHandler != null)
         bgHandler.sendMessage(msg);
   }

   private void preLogin(String uid, String pwd_pref, String pwd_suff) {
      Log.e(TAG, "preLogin>> " + uid);
      SelectLoginUserTask task = new SelectLoginUserTask(mContext, uid, pwd_pref, pwd_suff);
      task.setTaskCallback(new SelectLoginUserTask.TaskCallback() {
         @Override
         public void onFinish(boolean success) {
            // A failed task ends here with no retry and no message; only success goes on to fetch
            // user info.
            if (success) {
               getUserInfo();
            }
         }
      });
      task.execute();
   }

   private void getUserInfo() {
      Log.e(TAG, "GetUserInfoTask");
      GetUserInfoTask task = new GetUserInfoTask(mContext);
      task.execute();
   }
}
