/*
 * Parses server JSON into medal records and maps each medal's numeric type to a drawable badge. A
 * caller passes a response string to getInstances, getInstancesNew or getMissionInstances. Each of
 * these reads an array under "Medals" or "Missions", passes every element to newInstance, and
 * keeps only the non-null results. newInstance fills the scalar fields and hands the nested
 * "content" object to Content.getInstances, which fills one of three field groups. JSON errors are
 * printed and swallowed, so a malformed response gives an empty or partial list rather than a
 * JSONException.
 */
package com.miviria.m1app.datas;

import android.util.Log;

import com.miviria.m1app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Medal
{
	/**
	 * Type codes double as indexes into s_medal_res. The unused codes between groups line up with
	 * 0 entries there, so when adding a type, change both in step.
	 */
	public static final int TYPE_ULTRA_MARATHON = 1;

	public static final int TYPE_SUB_3 = 3;
	public static final int TYPE_SUB_4 = 4;
	public static final int TYPE_SUB_5 = 5;
	public static final int TYPE_MATATHON = 6;
	public static final int TYPE_HELF_MATATHON = 7;

	public static final int TYPE_TRIATHION_226K = 10;
	public static final int TYPE_TRIATHION_113K = 11;
	public static final int TYPE_TRIATHION_51K = 12;
	public static final int TYPE_TRIATHION_25K = 13;
	public static final int TYPE_DUATHION = 14;

	public static final int TYPE_RACE_BIKE_ASCENT_1 = 16; // 攀升圈
	public static final int TYPE_RACE_BIKE_200K_1 = 17;
	public static final int TYPE_RACE_BIKE_100K_1 = 18;

	public static final int TYPE_RUN_100K = 21;
	public static final int TYPE_RUN_200K = 22;
	public static final int TYPE_RUN_300K = 23;
	public static final int TYPE_RUN_400K = 24;
	public static final int TYPE_RUN_500K = 25;
	public static final int TYPE_RUN_600K = 26;
	public static final int TYPE_RUN_700K = 27;
	public static final int TYPE_RUN_800K = 28;

	public static final int TYPE_BIKE_300K = 33;
	public static final int TYPE_BIKE_400K = 34;
	public static final int TYPE_BIKE_500K = 35;
	public static final int TYPE_BIKE_600K = 36;
	public static final int TYPE_BIKE_700K = 37;
	public static final int TYPE_BIKE_800K = 38;
	public static final int TYPE_BIKE_900K = 39;
	public static final int TYPE_BIKE_1000K = 40;

	public static final int TYPE_SWIM_10K = 41;
	public static final int TYPE_SWIM_20K = 42;
	public static final int TYPE_SWIM_30K = 43;
	public static final int TYPE_SWIM_40K = 44;
	public static final int TYPE_SWIM_50K = 45;

	public static final int TYPE_RACE_BIKE_ASCENT = 50; // 攀升圈
	public static final int TYPE_RACE_BIKE_100K = 51;
	public static final int TYPE_RACE_BIKE_200K = 52;
	public static final int TYPE_RACE_BIKE_300K = 53;
	public static final int TYPE_RACE_BIKE_400K = 54;
	public static final int TYPE_RACE_BIKE_500K = 55;

	public static final int TYPE_RACE_BIKE_OVER_500K = 60;


	public static final int TYPE_RUN_10UP = 61;
	public static final int TYPE_RUN_10K = 62;
	public static final int TYPE_RUN_9K = 63;

	long id;
	int type;	// index into s_medal_res
	long date;
	String link_id;

	Content content;
	String queryId;

	/**
	 * Set from the optional "completed" field; stays 0 when the JSON omits it or holds null.
	 */
	int completed = 0;

	/**
	 * Indexed directly by type: 64 entries covering codes 0 to 63, where a 0 entry means no badge
	 * for that code. Example: TYPE_SUB_4 = 4 picks awardicon_sub4, while TYPE_RACE_BIKE_ASCENT_1 =
	 * 16 and TYPE_RACE_BIKE_ASCENT = 50 both pick awardiconbike_ascent.
	 */
	static int[] s_medal_res = {0, R.drawable.awardicon_um, 0,
		R.drawable.awardicon_sub3, R.drawable.awardicon_sub4, R.drawable.awardicon_sub5,
		R.drawable.awardicon_m, R.drawable.awardicon_hm,
		0, 0, R.drawable.awardiconion_triathion_226k,
		R.drawable.awardiconion_triathion_113k,
		R.drawable.awardiconion_triathion_51k,
		R.drawable.awardiconion_triathion_25k,
		R.drawable.awardiconion_duathion,
		0, R.drawable.awardiconbike_ascent,
		R.drawable.awardiconbike_200k, R.drawable.awardiconbike_100k,
		0, 0,
		R.drawable.awardicon_100k, R.drawable.awardicon_200k, R.drawable.awardicon_300k, R.drawable.awardicon_400k,
		R.drawable.awardicon_500k, R.drawable.awardicon_600k, R.drawable.awardicon_700k, R.drawable.awardicon_800k,
		0, 0, 0, 0,
		R.drawable.awardiconbike_month300k, R.drawable.awardiconbike_month400k, R.drawable.awardiconbike_month500k, R.drawable.awardiconbike_month600k,
		R.drawable.awardiconbike_month700k, R.drawable.awardiconbike_month800k, R.drawable.awardiconbike_month900k, R.drawable.awardiconbike_month1000k,
		R.drawable.awardiconswim_month10k, R.drawable.awardiconswim_month20k, R.drawable.awardiconswim_month30k, R.drawable.awardiconswim_month40k, R.drawable.awardiconswim_month50k,
		0, 0, 0, 0,
		R.drawable.awardiconbike_ascent, R.drawable.awardiconbike_100k, R.drawable.awardiconbike_200k,
		R.drawable.awardiconbike_300k, R.drawable.awardiconbike_400k, R.drawable.awardiconbike_500k,
		0, 0, 0, 0,
		R.drawable.awardiconbike_xxxk,
		R.drawable.awardicon_10up, R.drawable.awardicon_10k, R.drawable.awardicon_9k
	};

	public Medal()
	{

	}

	/**
	 * Returns 0 for codes outside the table, such as -1 or 64, and also for unassigned slots such
	 * as 2, so 0 means no icon either way.
	 */
	public int getTypeRes()
	{
		if (type < 0 || type >= s_medal_res.length)
			return 0;
		return s_medal_res[type];
	}


	public void setLink_id(String link_id)
	{
		this.link_id = link_id;
	}

	public String getLink_id() { return link_id; }

	public void setId(long id) { this.id = id; }

	public long getId()
	{
		return this.id;
	}

	public void setType(int type) { this.type = type; }

	public int getType()
	{
		return this.type;
	}

	public void setDate(long date) { this.date = date; }

	public long getDate()
	{
		return this.date;
	}

	public void setContent(Content content) { this.content = content; }

	public Content getContent()
	{
		return this.content;
	}

	public void setQueryId(String queryId) { this.queryId = queryId; }

	public String getQueryId()
	{
		return this.queryId;
	}

	public void setCompleted(int completed) { this.completed = completed; }

	public int getCompleted()
	{
		return this.completed;
	}


	/**
	 * Returns medals from the top-level "Medals" array in server order, skipping elements that
	 * newInstance rejects. A missing or null "Medals" key gives an empty list. A JSONException
	 * partway through, for example a non-object element, stops the loop but keeps the medals
	 * already added.
	 */
	public static ArrayList<Medal> getInstances(String json)
	{
		ArrayList<Medal> medals = new ArrayList<Medal>();

		try {
			JSONObject object = new JSONObject(json);
			if (object.isNull("Medals") == false)
			{
				JSONArray medalsObj = object.getJSONArray("Medals");
				for (int i = 0; i < medalsObj.length(); i++)
				{
					Medal medal = Medal.newInstance(medalsObj.getJSONObject(i));
					if (medal != null)
					{
						medals.add(medal);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return medals;
	}


	/**
	 * Returns null when any of id, type, content or date is absent or JSON null, so that element
	 * is dropped. The numeric fields are read through getString and then parsed, so both "42" and
	 * 42 are accepted. link_id and completed are optional.
	 */
	private static Medal newInstance(JSONObject object)
	{
		Medal medal = null;

		try
		{
			if (object.isNull("id") || object.isNull("type") || object.isNull("content") || object.isNull("date"))
				return medal;

			medal = new Medal();
			medal.setId(Long.parseLong(object.getString("id")));
			medal.setType(Integer.parseInt(object.getString("type")));
			medal.setDate(Long.parseLong(object.getString("date")));
			if (!object.isNull("link_id"))
			{
				medal.setLink_id(object.getString("link_id"));
			}
			// getInt throws on a non-numeric value; the catch below then returns this medal with
			// its content still unset.
			if (!object.isNull("completed"))
			{
				medal.setCompleted(object.getInt("completed"));
			}

			// Passes the whole element rather than its content object, because
			// Content.getInstances looks up "content" itself.
			medal.setContent(Content.getInstances(object));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return medal;
	}

	/**
	 * Parses exactly like getInstances but stamps each kept medal with queryId; medals from
	 * getInstances keep a null queryId.
	 */
	public static ArrayList<Medal> getInstancesNew(String json, String queryId)
	{
		ArrayList<Medal> medals = new ArrayList<Medal>();

		try {
			JSONObject object = new JSONObject(json);
			if (object.isNull("Medals") == false)
			{
				JSONArray medalsObj = object.getJSONArray("Medals");
				for (int i = 0; i < medalsObj.length(); i++)
				{
					Medal medal = Medal.newInstance(medalsObj.getJSONObject(i));
					if (medal != null)
					{
						medal.setQueryId(queryId);
						medals.add(medal);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return medals;
	}

	/**
	 * Per-medal details. At most one of the race, monthly-distance or mission groups is filled,
	 * plus the optional link and user-defined medal strings. Unfilled numbers stay 0 and unfilled
	 * strings stay null.
	 */
	public static class Content
	{
		long recordId;
		String raceName;
		String raceResult;
		String userDefineMedal;
		String medalLink;
		int year;
		int month;
		double monthDist;
		String missionName;
		String missionStatement;
		String missionState;

		public Content()
		{

		}

		public void setMissionName(String name)
		{
			this.missionName = name;
		}

		public String getMissionName() { return this.missionName; }

		public void setMissionStatement(String statement)
		{
			this.missionStatement = statement;
		}

		public String getMissionStatement()
		{
			return this.missionStatement;
		}

		public String getMissionState() {
			return missionState;
		}

		public void setMissionState(String state) {
			this.missionState = state;
		}

		public void setMedalLink(String medalLink)
		{
			this.medalLink = medalLink;
		}

		public String getMedalLink()
		{
			return this.medalLink;
		}

		public void setUserDefineMedal(String userDefineMedal)
		{
			this.userDefineMedal = userDefineMedal;
		}

		public String getUserDefineMedal()
		{
			return this.userDefineMedal;
		}

		public void setRecordId(long recordId)
		{
			this.recordId = recordId;
		}

		public long getRecordId()
		{
			return this.recordId;
		}

		public void setRaceName(String raceName)
		{
			this.raceName = raceName;
		}

		public String getRaceName()
		{
			return this.raceName;
		}

		public void setRaceResult(String raceResult)
		{
			this.raceResult = raceResult;
		}

		public String getRaceResult()
		{
			return this.raceResult;
		}

		public void setYear(int year) { this.year = year; }

		public int getYear()
		{
			return this.year;
		}

		public void setMonth(int month) { this.month = month; }

		public int getMonth()
		{
			return this.month;
		}

		public void setMonthDist(double monthDist) { this.monthDist = monthDist; }

		public double getMonthDist()
		{
			return this.monthDist;
		}

		/**
		 * Reads object["content"]. If it is missing or not an object, the JSONException is
		 * swallowed and an empty Content is returned. medal_link and medal_user_define_new are
		 * read independently of the branches below.
		 */
		public static Content getInstances(JSONObject object)
		{
			Content content = new Content();

			JSONObject obj;
			try
			{
				obj = object.getJSONObject("content");
				if (!obj.isNull("medal_link"))
					content.setMedalLink(obj.getString("medal_link"));

				if (!obj.isNull("medal_user_define_new"))
					content.setUserDefineMedal(obj.getString("medal_user_define_new"));

				// Branches are tried in order and the first complete group wins. Example: content
				// with record_id, race_name, race_result and also year fills only the race fields.
				// Content with only year and month fills no group, because month_dist is required
				// as well.
				if(!obj.isNull("record_id") && !obj.isNull("race_name") && !obj.isNull("race_result"))
				{
					content.setRecordId(Long.parseLong(obj.getString("record_id")));
					content.setRaceName(obj.getString("race_name"));
					content.setRaceResult(obj.getString("race_result"));
				}
				else if (!obj.isNull("year") && !obj.isNull("month") && !obj.isNull("month_dist"))
				{
					content.setYear(Integer.parseInt(obj.getString("year")));
					content.setMonth(Integer.parseInt(obj.getString("month")));
					content.setMonthDist(Double.parseDouble(obj.getString("month_dist")));
				}
				else if(!obj.isNull("statement") && !obj.isNull("state") && !obj.isNull("name")){
					Log.e("DebugMedalContent", "getInstances: " + obj.toString() );
					content.setMissionName(obj.getString("name"));
					content.setMissionStatement(obj.getString("statement"));
					content.setMissionState(obj.getString("state"));
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
			}



			return content;
		}
	}

	/**
	 * Parses the "Missions" array with the same per-element rules as medals, so each mission also
	 * needs id, type, content and date. Unlike the medal parsers, it logs the array size, each
	 * add, and a missing key.
	 */
	public static ArrayList<Medal> getMissionInstances(String json) {
		ArrayList<Medal> medals = new ArrayList<Medal>();

		try {
			JSONObject object = new JSONObject(json);
			if (object.isNull("Missions") == false)
			{
				JSONArray medalsObj = object.getJSONArray("Missions");
				Log.e("Medal", "getMissionInstances>> " + medalsObj.length());
				for (int i = 0; i < medalsObj.length(); i++)
				{
					Medal medal = Medal.newInstance(medalsObj.getJSONObject(i));
					if (medal != null)
					{
						Log.e("Medal", "add medal");
						medals.add(medal);
					}
				}
			}else{
				Log.e("Medal", "getMissionInstances not found Missions");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return medals;
	}
}
