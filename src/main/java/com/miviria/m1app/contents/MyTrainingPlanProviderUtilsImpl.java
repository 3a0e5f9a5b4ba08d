/*
 * Wraps ContentResolver calls on TrainingPlanColumns.CONTENT_URI so callers work with TrainingPlan
 * objects, cursors and counts instead of raw SQL. Every method goes through the Context given to
 * the constructor. The column-name strings here must match the table schema, because a wrong name
 * leaves a column out of an insert or makes getColumnIndex return -1. insertSession turns one
 * TrainingPlan into a row, the read methods filter by date, workout id or user id, and
 * getArrayListByUserId turns each row back into a TrainingPlan. showAll and deleteAll report their
 * outcome in a Toast, so they need a Context that can show one.
 */
package com.miviria.m1app.contents;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;

public class MyTrainingPlanProviderUtilsImpl implements MyTrainingPlanProviderUtils{

	/**
	 * The only state, used for its ContentResolver and as the Toast context.
	 */
	private Context mContext;
	
	public MyTrainingPlanProviderUtilsImpl(Context context)
	{
		mContext	= context;
	}

	// insert a record into the training plan table
	@Override
	public void insertSession(TrainingPlan stat)
	{
		// One put per column, keyed by the schema's column names; a getter returning null for a
		// NOT NULL column such as plan_name makes the insert fail.
		ContentValues values = new ContentValues();
		values.put("user_id",				stat.getUserId());
		values.put("plan_name",				stat.getPlanName());
		values.put("plan_type",				stat.getPlanType());
		values.put("plan_begin_date",		stat.getPlanBeginDate());
		values.put("plan_start_date",		stat.getPlanStartDate());
		values.put("week_num_total",		stat.getWeekNumTotal());
		values.put("plan_goal_date",		stat.getPlanGoalDate());
		values.put("plan_race",				stat.getPlanRace());
		values.put("phase_name",			stat.getPhaseName());
		values.put("week_num",				stat.getWeekNum());
		values.put("phase_description",		stat.getPhaseDescription());
		values.put("workout_id",			stat.getWorkoutId());
		values.put("workout_type",			stat.getWorkoutType());
		values.put("workout_date",			stat.getWorkoutDate());
		values.put("workout_name",			stat.getWorkoutName());
		values.put("workout_race_type_id",	stat.getWorkoutRaceTypeId());
		values.put("workout_race_type",		stat.getWorkoutRaceType());
		values.put("workout_purpose",		stat.getWorkoutPurpose());
		values.put("workout_description",	stat.getWorkoutDescription());
		values.put("workout_point",			stat.getWorkoutPoint());
		values.put("workout_mins",			stat.getWorkoutMins());
		values.put("workout_taper",			stat.getWorkoutTaper());
		values.put("session_name",			stat.getSessionName());
		values.put("session_intensity",		stat.getSessionIntensity());
		values.put("session_description",	stat.getSessionDescription());
		values.put("session_url",			stat.getSessionUrl());
		values.put("session_duration",		stat.getSessionDuration());
		values.put("session_rep",			stat.getSessionRep());
		values.put("session_main",			stat.getSessionMain());
		values.put("session_rest",			stat.getSessionRest());
		values.put("session_rowspan",		stat.getSessionRowspan());
		values.put("session_part",			stat.getSessionPart());
		values.put("session_is_power",		stat.getSessionIsPower());
		values.put("session_img",			stat.getSessionImg());
		values.put("session_youtube_key",	stat.getSessionYoutubeKey());
		values.put("session_lift_w",		stat.getSessionLiftW());
		values.put("session_kg",			stat.getSessionKg());
		values.put("session_times",			stat.getSessionTimes());
		values.put("session_secs",			stat.getSessionSecs());
		// The returned row URI is discarded, so this method gives callers no way to learn the new
		// row id.
		mContext.getContentResolver().insert( TrainingPlanColumns.CONTENT_URI, values );
	}

	@Override
	public void showAll()
	{
		Uri planUri	= TrainingPlanColumns.CONTENT_URI;
		ContentResolver cr = mContext.getContentResolver();
		// Sorts by "session_name", the name shown for each entry.
		Cursor cursor = cr.query(planUri, null, null, null, "session_name");
 
		String show_content	= null;
		// moveToFirst returns false for an empty result, which selects the else branch and its
		// longer toast.
		if (cursor.moveToFirst()) {
			String name;
			String id;
			String userId;
			do {
				// Column indexes are looked up again for every row, and each row appends one line
				// with its session name, row id and user id.
				name	= cursor.getString(cursor.getColumnIndex("session_name"));
				id	= cursor.getString(cursor.getColumnIndex("_id"));
				userId	= cursor.getString(cursor.getColumnIndex("user_id"));
				show_content += "\n" + name + " with id " + id + " has user id: " + userId;
			} while (cursor.moveToNext());
			Toast.makeText(mContext, 
					show_content, 
					Toast.LENGTH_SHORT).show();
		}
		else {
			show_content	+= " no content yet!";
			Toast.makeText(mContext, 
					show_content, 
					Toast.LENGTH_LONG).show();
		}
	}
	
	public void deleteAll(){
		Uri planUri =  TrainingPlanColumns.CONTENT_URI;
		// Null selection and arguments select every row, and the return value is the number
		// removed, so a table of 40 rows shows "40 records are deleted.".
		int rows = mContext.getContentResolver().delete(planUri,  
				null, 
				null);
		String show_content = rows + " records are deleted.";
		Toast.makeText(mContext, 
				show_content, 
				Toast.LENGTH_SHORT).show();
	}
	
	public Cursor getCursor(){
		Uri planUri =  TrainingPlanColumns.CONTENT_URI;
		// The caller owns the returned cursor, which is ordered by row id, and must close it.
		Cursor c = mContext.getContentResolver().query(planUri, null, null, null, "_id");
		return c;
	}
	
	public Cursor getCursorByDate(String date){
		Uri planUri = TrainingPlanColumns.CONTENT_URI;
		String[] selectionArgs = {date};
		// The date is bound to the ? placeholder, so it is compared as text and must match the
		// stored workout_date string exactly.
		Cursor c = mContext.getContentResolver().query(planUri, null, "workout_date" + " = ?", selectionArgs, "_id");
		return c;
	}

	public Cursor getCursorByWorkoutId(int id){
		Uri planUri = TrainingPlanColumns.CONTENT_URI;
		// id is an int, so the clause is a plain numeric literal, for example 42 gives workout_id
		// = 42, and no selection arguments are needed.
		String andQuery = "workout_id" + " = " + id;
		Cursor c = mContext.getContentResolver().query(planUri, null, andQuery, null, "_id");
		return c;
	}

	public int getCountByUserId(String uid)
	{
		Uri planUri = TrainingPlanColumns.CONTENT_URI;
		String[] selectionArgs = {uid};
		Cursor c = mContext.getContentResolver().query(planUri, null, "user_id" + " = ?", selectionArgs, "_id");
		// The count comes from running the full query and asking the cursor for its row count, so
		// a user with no rows gives 0.
		return c.getCount();
	}
	
	public int deleteByUserId(String uid)
	{
		Uri planUri =  TrainingPlanColumns.CONTENT_URI;
		String[] selectionArgs = {uid};
		// Returns the number of rows the resolver reports as removed, which is 0 when the user has
		// none.
		int rows = mContext.getContentResolver().delete(planUri, "user_id" + "= ?",  selectionArgs);
		return rows;
	}
	
	public ArrayList<TrainingPlan> getArrayListByUserId(String user_id)
	{
		ArrayList<TrainingPlan> trList = new ArrayList<TrainingPlan>();
		Uri plan_uri 				= TrainingPlanColumns.CONTENT_URI;
		String[] uid_selection_args 	= {user_id};
		// Rows come back in workout_id order, so entries for the same workout sit together in the
		// list.
		String sorting_col				= "workout_id";
		Cursor c						= mContext.getContentResolver().query(plan_uri, 
																			  null, 
																			  "user_id" + " = ?", 
																			  uid_selection_args, 
																			  sorting_col);
		// columns
		int col_user_id	= c.getColumnIndex("user_id");
		// Each index is looked up once, before the loop, and reused for every row; a name the
		// cursor lacks would give -1.
		int col_plan_name	= c.getColumnIndex("plan_name");
		int col_plan_type	= c.getColumnIndex("plan_type");
		int col_plan_begin_date	= c.getColumnIndex("plan_begin_date");
		int col_plan_start_date	= c.getColumnIndex("plan_start_date");
		int col_week_num_total	= c.getColumnIndex("week_num_total");
		int col_plan_goal_date	= c.getColumnIndex("plan_goal_date");
		int col_plan_race	= c.getColumnIndex("plan_race");
		int col_phase_name	= c.getColumnIndex("phase_name");
		int col_week_num	= c.getColumnIndex("week_num");
		int col_phase_description	= c.getColumnIndex("phase_description");
		int col_workout_id	= c.getColumnIndex("workout_id");
		int col_workout_type	= c.getColumnIndex("workout_type");
		int col_workout_date	= c.getColumnIndex("workout_date");
		int col_workout_name	= c.getColumnIndex("workout_name");
		int col_workout_race_type_id	= c.getColumnIndex("workout_race_type_id");
		int col_workout_race_type	= c.getColumnIndex("workout_race_type");
		int col_workout_purpose	= c.getColumnIndex("workout_purpose");
		int col_workout_description	= c.getColumnIndex("workout_description");
		int col_workout_point	= c.getColumnIndex("workout_point");
		int col_workout_mins	= c.getColumnIndex("workout_mins");
		int col_workout_taper	= c.getColumnIndex("workout_taper");
		int col_session_name	= c.getColumnIndex("session_name");
		int col_session_intensity	= c.getColumnIndex("session_intensity");
		int col_session_description	= c.getColumnIndex("session_description");
		int col_session_url	= c.getColumnIndex("session_url");
		int col_session_duration	= c.getColumnIndex("session_duration");
		int col_session_rep	= c.getColumnIndex("session_rep");
		int col_session_main	= c.getColumnIndex("session_main");
		int col_session_rest	= c.getColumnIndex("session_rest");
		int col_session_rowspan	= c.getColumnIndex("session_rowspan");
		int col_session_part	= c.getColumnIndex("session_part");
		int col_session_is_power	= c.getColumnIndex("session_is_power");
		int col_session_img	= c.getColumnIndex("session_img");
		int col_session_youtube_key	= c.getColumnIndex("session_youtube_key");
		int col_session_lift_w	= c.getColumnIndex("session_lift_w");
		int col_session_kg	= c.getColumnIndex("session_kg");
		int col_session_times	= c.getColumnIndex("session_times");
		int col_session_secs	= c.getColumnIndex("session_secs");
		
		// For an empty cursor, moveToFirst leaves it after the last row, so the loop body never
		// runs and an empty list is returned.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				// The constructor arguments are positional, so their order alone ties each column
				// to a TrainingPlan parameter.
				trList.add(new TrainingPlan(c.getInt(col_user_id),
								c.getString(col_plan_name), 
								c.getInt(col_plan_type),
								c.getString(col_plan_begin_date),
								c.getString(col_plan_start_date),
								c.getInt(col_week_num_total),
								c.getString(col_plan_goal_date),
								c.getString(col_plan_race),
								c.getString(col_phase_name),
								c.getInt(col_week_num),
								c.getString(col_phase_description),
								c.getInt(col_workout_id),
								c.getInt(col_workout_type),
								c.getString(col_workout_date),
								c.getString(col_workout_name),
								c.getInt(col_workout_race_type_id),
								c.getString(col_workout_race_type),
								c.getString(col_workout_purpose),
								c.getString(col_workout_description),
								c.getDouble(col_workout_point),
								c.getInt(col_workout_mins),
								c.getDouble(col_workout_taper),
								c.getString(col_session_name),
								c.getString(col_session_intensity),
								c.getString(col_session_description),
								c.getString(col_session_url),
								c.getString(col_session_duration),
								c.getInt(col_session_rep),
								c.getInt(col_session_main),
								c.getString(col_session_rest),
								c.getInt(col_session_rowspan),
								c.getString(col_session_part),
								c.getInt(col_session_is_power),
								c.getString(col_session_img),
								c.getString(col_session_youtube_key),
								c.getString(col_session_lift_w),
								c.getInt(col_session_kg),
								c.getInt(col_session_times),
								c.getInt(col_session_secs))); 
		}						
		
		return trList;
	}
}
