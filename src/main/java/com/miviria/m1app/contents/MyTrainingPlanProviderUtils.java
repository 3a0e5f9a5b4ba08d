/*
 * Declares the calls app code uses to insert, read, count and delete training-plan rows by user,
 * date or workout id, returning cursors, counts or TrainingPlan lists.
 */
package com.miviria.m1app.contents;

import android.database.Cursor;

import java.util.ArrayList;

public interface MyTrainingPlanProviderUtils
{
	public void insertSession(TrainingPlan stat);
	public void showAll();
	public void deleteAll();
	public int deleteByUserId(String uid);
	public Cursor getCursor();
	public Cursor getCursorByDate(String date);
	public Cursor getCursorByWorkoutId(int id);
	public int getCountByUserId(String uid);
	public ArrayList<TrainingPlan> getArrayListByUserId(String uid);
}
