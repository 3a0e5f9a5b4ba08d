/*
 * Exposes one SQLite table of training-plan rows through the ContentProvider interface, so other
 * components reach it by URI through a ContentResolver. onCreate opens the writable database
 * through the inner DBHelper, which builds the table from CREATE_TABLE and drops and rebuilds it
 * when DATABASE_VERSION rises. Every other method uses the shared database field, so onCreate must
 * run first. query, update, delete and getType route each URI through the static uriMatcher, while
 * insert writes whatever URI it is given. Writes call notifyChange, so cursors registered through
 * setNotificationUri in query can learn their data changed.
 */
package com.miviria.m1app.contents;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class MyTrainingPlanProvider extends ContentProvider{

	static final String TABLE_NAME = "MwTrainingPlanTable";
	private static HashMap<String, String> projectionMap;
	
	// Creating variables for the URI
	static	final UriMatcher uriMatcher;
	static{
		// NO_MATCH makes match() return -1 for any unregistered URI, and each switch below turns
		// that into an IllegalArgumentException.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.miviria.m1app.trainingplan", "MwTrainingPlan", MyTrainingPlanProvider.TRAINING_PLAN);
	}
	
	// assign constants to each URI
	static final int TRAINING_PLAN	= 1;
	static final int TRAINING_PLAN_ID	= 2;
	
	@Override
	public boolean onCreate(){
		Context context = getContext();
		// DBHelper is an inner class, so it needs a provider instance and is built here;
		// getWritableDatabase below runs its onCreate or onUpgrade, depending on the stored
		// version.
		dbHelper = new DBHelper(context);
		
		// create a writable database object
		database = dbHelper.getWritableDatabase();
		// Returns true once a database handle is held, since every other method reads this field.
		return (database == null)? false:true;
	}
	
	@Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	// A new builder for each call keeps a where clause appended for one id from carrying over
    	// into later queries.
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    	qb.setTables(TABLE_NAME);
    	switch(uriMatcher.match(uri))
    	{
    	case TRAINING_PLAN:
    		qb.setProjectionMap(projectionMap);
    		break;
    	case TRAINING_PLAN_ID:
    		// The last path segment is pasted in as the id, so a segment of 7 adds _id=7, which
    		// the builder ANDs with any caller selection.
    		qb.appendWhere("_id" + "=" + uri.getLastPathSegment());
    		break;
    	default:
    		throw new IllegalArgumentException("Unknown URI "+ uri);
    	}
    	// With no caller order, rows come back sorted by session_name; an explicit sortOrder such
    	// as _id overrides it.
    	if(TextUtils.isEmpty(sortOrder))
    	{
    		sortOrder	= "session_name";
    	}
    	Cursor c = qb.query(database, 
    						projection, 
    						selection, 
    						selectionArgs, 
    						null, 
    						null, 
    						sortOrder);
    	// Registering the URI lets observers of it be told when notifyChange is later raised for
    	// that URI.
    	c.setNotificationUri(getContext().getContentResolver(), uri);
    	
    	return c;
    }
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// add a new training plan record
		long row = database.insert(TABLE_NAME, "", values);
		
		// if insert is successful
		if(row > 0)
		{
			// On success the new row's URI is built by appending the row id, so row 12 gives
			// CONTENT_URI followed by /12, and observers of that URI are notified.
			Uri newUri = ContentUris.withAppendedId(TrainingPlanColumns.CONTENT_URI, row);
			getContext().getContentResolver().notifyChange(newUri, null);
			return newUri;
		}
		// SQLiteDatabase.insert returns -1 when the row isn't added, for example when a NOT NULL
		// column such as session_name is missing from values, so the caller gets an exception
		// instead of a URI.
		throw new SQLException("Fail to add a new record into " + uri);
	}
	
	@Override
    public String getType(Uri uri) {
		// A -1 from the matcher falls through to the default branch and throws.
		int uri_type = uriMatcher.match(uri);
		// These MIME strings spell the vendor part "itrveltech", which differs from the
		// "miviria" used in TrackPointsColumns.
		String ret_val_1 = "vnd.android.cursor.dir/vnd.itrveltech.trainingplan";
		String ret_val_2 = "vnd.android.cursor.item/vnd.itrveltech.trainingplan";

		switch(uri_type)
		{
		case TRAINING_PLAN_ID:
			return ret_val_2;
		case TRAINING_PLAN:
			return ret_val_1;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
    }

	// update records in the database
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		int	count = 0;
		
		switch (uriMatcher.match(uri)){
			case TRAINING_PLAN:
				// update the records matching the selection
				count	= database.update(TABLE_NAME, values, selection, selectionArgs);
				break;				
			case TRAINING_PLAN_ID:
				// The id from the URI always applies, and a caller selection is bracketed and
				// ANDed on, so id 5 with selection "week_num = ?" becomes _id = 5 AND (week_num =
				// ?), with selectionArgs bound to the caller's placeholders.
				count	= database.update(TABLE_NAME, 
										   values, 
										   "_id" +  " = " + uri.getLastPathSegment() +
										   (!TextUtils.isEmpty(selection)? " AND (" + 
												   selection + ')' : ""), 
										   selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI " + uri );
		}
		
		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	// delete records from the database
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs){
		int	count	= 0;
		switch (uriMatcher.match(uri)){
			case TRAINING_PLAN_ID:
				String id	= uri.getLastPathSegment();
				count	= database.delete(TABLE_NAME,
										   "_id" + " = " + id +
										   (!TextUtils.isEmpty(selection)? " AND (" + 
												   selection + ')' : ""), 
										   selectionArgs);
				break;				
			case TRAINING_PLAN:
				// A null selection deletes every row in the table, and count reports how many
				// went.
				count	= database.delete(TABLE_NAME, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI " + uri );
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	// database declarations
	private SQLiteDatabase database;
	static final String DATABASE_NAME	= "MwTrainingPlan.db";
	/**
	 * Raising this number makes DBHelper.onUpgrade run on the next open, which drops the table and
	 * every row in it; a change to CREATE_TABLE reaches existing installs only after this number
	 * is raised.
	 */
	static final int DATABASE_VERSION	= 9;
	
	// create the training plan table
	static final String CREATE_TABLE = 
			" CREATE TABLE " +	TABLE_NAME + " (" + 
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +		// auto-increment field
					"user_id INT NOT NULL, " +
					"plan_name TINYTEXT NOT NULL, " +
					"plan_type INT NOT NULL, " +
					"plan_begin_date TINYTEXT NOT NULL, " +
					"plan_start_date TINYTEXT NOT NULL, " +
					"week_num_total INT NOT NULL, " +
					"plan_goal_date TINYTEXT NOT NULL, " +
					"plan_race TINYTEXT NOT NULL, " +
					"phase_name TINYTEXT NOT NULL, " +
					"week_num INT NOT NULL, " +
					"phase_description TEXT, " +
					"workout_id INT NOT NULL, " +
					"workout_type INT NOT NULL, " +
					"workout_date TINYTEXT NOT NULL, " +
					"workout_name TINYTEXT NOT NULL, " +
					"workout_race_type_id INT NOT NULL, " +
					"workout_race_type TINYTEXT NOT NULL, " +
					"workout_purpose TINYTEXT NOT NULL, " +
					"workout_description TEXT, " +
					"workout_point DOUBLE NOT NULL, " +
					"workout_mins INT, " +
					"workout_taper DOUBLE, " +
					"session_name TINYTEXT NOT NULL, " +
					"session_intensity TINYTEXT, " +
					"session_description TEXT, " +
					"session_url TEXT, " +
					"session_duration TINYTEXT, " +
					"session_rep INT, " +
					"session_main INT, " +
					"session_rest TINYTEXT, " +
					"session_rowspan INT, " +
					"session_part TINYTEXT, " +
					"session_is_power INT, " +
					"session_img TEXT, " +
					"session_youtube_key TINYTEXT, " +
					"session_lift_w TEXT, " +
					"session_kg INT, " +
					"session_times TEXT, " +
					"session_secs INT);";

	// drop the training plan table if it exists
	static final String DROP_TABLE = "DROP TABLE IF EXISTS " +	TABLE_NAME;
	
	/**
	 * Opens the database file named DATABASE_NAME and keeps its schema at DATABASE_VERSION.
	 */
	public class DBHelper extends SQLiteOpenHelper
	{
		public DBHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(CREATE_TABLE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int old_version, int new_version)
		{
			Log.w(DBHelper.class.getName(),
					"Upgrading database from version " + old_version + " to "
					+ new_version + ". Old data will be destroyed");
			// Dropping before recreating means any upgrade leaves an empty table with the current
			// schema, losing all stored rows.
			db.execSQL(DROP_TABLE);
			onCreate(db);			
		}		
	}
	/**
	 * Kept as a field so the helper outlives onCreate, which takes the database from it.
	 */
	DBHelper dbHelper;
}
