/*
 * Fetches weather history for a location over the hour leading up to the current time.
 */
package com.miviria.m1app.connects.mwapiv1;

import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MwWeather extends MwBase {
	public MwWeather(MwPref pref) { super(pref); }
	
	public RetVal getWeather(double lat,double lng)
	{
		// The stored credentials must be present even though no auth, token or uid pairs are added
		// to this request.
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}
		
		Calendar calendar= Calendar.getInstance();
		// The millisecond clock divided by 1000, so this holds seconds.
		long timeInSeconds = calendar.getTimeInMillis()/1000;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lat", String.valueOf(lat)));
		params.add(new BasicNameValuePair("lon", String.valueOf(lng)));
		// The window spans 3600 seconds ending now. For example, at 1,000,000 s start is 996,400
		// and end is 1,000,000.
		params.add(new BasicNameValuePair("start", Long.toString(timeInSeconds-60*60)));
		params.add(new BasicNameValuePair("end", Long.toString(timeInSeconds)));

		return runCommand("getWeatherHistory_2.php", params);
	}

}
