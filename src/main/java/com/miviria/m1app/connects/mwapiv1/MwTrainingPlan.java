/*
 * Creates, reads, estimates and deletes a training plan, and reads the user's run level. Every
 * method returns FAIL when the stored signature, uid or password is null. Otherwise it sends
 * hand-built auth, token and uid pairs to its script. Create and estimate send identical plan
 * fields, so a plan can be previewed with the estimate script before the same arguments are used
 * to create it.
 */
package com.miviria.m1app.connects.mwapiv1;

import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MwTrainingPlan extends MwBase{
	public MwTrainingPlan(MwPref pref) { super(pref); }

	/**
	 * targetType and gradeType become decimal strings, while grade and endDate are sent unchanged.
	 */
	public RetVal createTrainingPlan(int targetType, int gradeType, String grade, String endDate, ArrayList<String> trainingDays) {
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}

		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

		params.add(new BasicNameValuePair("target_type", Integer.toString(targetType) ));
		params.add(new BasicNameValuePair("grade_type", Integer.toString(gradeType) ));
		params.add(new BasicNameValuePair("grade", grade));
		params.add(new BasicNameValuePair("end_date", endDate));

		// Each day becomes its own pair under the repeated key training_days[], in list order. For
		// example, ["1","3"] sends training_days[]=1 and training_days[]=3. An empty list sends no
		// day field, and a null list throws NullPointerException here.
		for (int i = 0; i < trainingDays.size(); i++) {
			params.add(new BasicNameValuePair("training_days[]", trainingDays.get(i)));
		}

		return runCommand("createC4gTrainingPlan.php", params);
	}

	public RetVal getTrainingPlan() {
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

		return runCommand("getC4gTrainingPlan.php", params);
	}

	/**
	 * Builds the same fields, in the same order, as createTrainingPlan, so a change to one should
	 * be mirrored in the other.
	 */
	public RetVal getTrainingPlanEstimate(int targetType, int gradeType, String grade, String endDate, ArrayList<String> trainingDays) {
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}

		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

		params.add(new BasicNameValuePair("target_type", Integer.toString(targetType) ));
		params.add(new BasicNameValuePair("grade_type", Integer.toString(gradeType) ));
		params.add(new BasicNameValuePair("grade", grade));
		params.add(new BasicNameValuePair("end_date", endDate));

		for (int i = 0; i < trainingDays.size(); i++) {
			params.add(new BasicNameValuePair("training_days[]", trainingDays.get(i)));
		}

		return runCommand("getC4gTrainingPlanEstimate.php", params);
	}

	/**
	 * Sends only authentication; there is no plan id, so the script acts on the plan tied to the
	 * uid.
	 */
	public RetVal deleteTrainingPlan() {
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

		return runCommand("deleteC4gTrainingPlan.php", params);
	}

	/**
	 * Another request that needs only the three auth fields.
	 */
	public RetVal getUserRunLevel() {
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

		return runCommand("getUserRunLevel.php", params);
	}

}
