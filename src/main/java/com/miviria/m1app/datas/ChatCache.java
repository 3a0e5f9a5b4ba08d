package com.miviria.m1app.datas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * SQLite cache of club chat messages. read_status is 0 for unread and 1 for read, and getChat
 * reads columns by the position noted in CREATE_TABLE and in the projection, so both must keep the
 * same order.
 */
public class ChatCache extends SQLiteOpenHelper {
    private static final String TAG = "ChatCache";
    private static final Boolean DEBUG = true;

    public static final String DB_NAME = "ChatCache.db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_NAME = "ChatCache";

    public static final String _ID = "_id";
    public static final String COLUMN_CLUB_ID = "club_id";
    public static final String COLUMN_CREATOR_ID = "creator_id";
    public static final String COLUMN_CREATOR_NAME = "creator_name";
    public static final String COLUMN_CREATOR_IMG = "creator_img";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_YOUTUBE_LINK = "youtube_link";
    public static final String COLUMN_PHOTO_LINK = "photo_link";
    public static final String COLUMN_THUMBNAIL_LINK = "thumbnail_link";
    public static final String COLUMN_READ = "read_status";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +                              // 0
                    COLUMN_CLUB_ID + " INTEGER NOT NULL, " +                                    // 1
                    COLUMN_CREATOR_ID + " INTEGER NOT NULL, " +                                 // 2
                    COLUMN_CREATOR_NAME + " TEXT NOT NULL, " +                                  // 3
                    COLUMN_CREATOR_IMG + " TEXT NOT NULL, " +                                   // 4
                    COLUMN_DESCRIPTION + " TEXT, " +                                            // 5
                    COLUMN_YOUTUBE_LINK + " TEXT, " +                                           // 6
                    COLUMN_PHOTO_LINK + " TEXT, " +                                             // 7
                    COLUMN_THUMBNAIL_LINK + " TEXT, " +                                         // 8
                    COLUMN_READ + " INTEGER NOT NULL, " +                                       // 9
                    COLUMN_CREATE_TIME + " INTEGER NOT NULL, " +                                // 10
                    COLUMN_UPDATE_TIME + " INTEGER NOT NULL)";                                  // 11

    public ChatCache(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            if (DEBUG) Log.d(TAG, "db version: " + DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE);
        }

        /**
         * Any version change drops every cached chat and recreates the table empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }

        /**
         * With no unread chats, shows the last 7 read chats; otherwise shows the last 5 read chats
         * followed by up to 25 unread ones, oldest first. Returns null when both queries find
         * nothing.
         */
        public ArrayList<ClubChat> queryChatsBaseOnLastUnRead(String clubId) {
            int unReadCount = countUnReadChat(clubId);
            ArrayList<ClubChat> readList = null;
            ArrayList<ClubChat> unReadList = null;
            if (unReadCount == 0) {
                unReadList = null;      // no need to query, because there is no unread chat ( unreadCount = 0 )
                readList = getReadChatWithLimit(clubId, 7, 0);
            } else {
                readList = getReadChatWithLimit(clubId, 5, 0);
                unReadList = getUnReadChatWithLimit(clubId, 25, 0);
            }
            ArrayList<ClubChat> list = null;
            if (readList != null || unReadList != null) {
                list = new ArrayList<ClubChat>();
                if (readList != null) {
                    list.addAll(readList);
                }
                if (unReadList != null) {
                    list.addAll(unReadList);
                }
            }
            return list;
        }

        /**
         * Counts rows by loading the whole matching cursor, and the cursor is not closed.
         */
        private int countUnReadChat(String clubId) {
            Cursor c = getCursor(COLUMN_CLUB_ID + "=? AND " + COLUMN_READ + "=0", new String[]{clubId}, null, null);
            return c != null ? c.getCount() : 0;
        }

        /**
         * The query takes the newest rows (highest _id first) up to the limit, then reversal puts
         * them oldest-first. A nonzero updateTime keeps only chats created before it, which lets
         * the caller page back through older read chats.
         */
        public ArrayList<ClubChat> getReadChatWithLimit(String clubId, int limit, long updateTime) {
            String where = COLUMN_CLUB_ID + "=? AND " + COLUMN_READ + "=1";
            if (updateTime != 0) {
                where += " AND " + COLUMN_CREATE_TIME + "<" + updateTime;
            }
            Cursor c = getCursor(where, new String[]{clubId}, _ID + " DESC", String.valueOf(limit));
            ArrayList<ClubChat> list = null;
            if (c != null) {
                while(c.moveToNext()) {
                    ClubChat chat = getChat(c);
                    if (chat != null) {
                        if (list == null) {
                            list = new ArrayList<ClubChat>();
                        }
                        list.add(chat);
                    }
                }
            }
            if (list != null) {
                Collections.reverse(list);
            }
            return list;
        }

        /**
         * Returns up to limit unread chats in ascending _id order; a nonzero updateTime keeps only
         * those created after it. Returns null if none match.
         */
        public ArrayList<ClubChat> getUnReadChatWithLimit(String clubId, int limit, long updateTime) {
            String where = COLUMN_CLUB_ID + "=? AND " + COLUMN_READ + "=0";
            Log.d(TAG, "getUnReadChatWithLimit clubId= " + clubId + ", limit= " + limit + ", time= " + updateTime);
            if (updateTime != 0) {
                where += " AND " + COLUMN_CREATE_TIME + ">" + updateTime;
            }
            Log.d(TAG, "getUnReadChatWithLimit getCursor where= " + where);
            Cursor c = getCursor(where, new String[]{clubId}, _ID + " ASC", String.valueOf(limit));
            ArrayList<ClubChat> list = null;
            if (c != null) {
                while(c.moveToNext()) {
                    ClubChat chat = getChat(c);
                    if (chat != null) {
                        if (list == null) {
                            list = new ArrayList<ClubChat>();
                        }
                        list.add(chat);
                    }
                }
            }
            return list;
        }

        /**
         * Gives the update_time of the row with the highest _id, not the largest timestamp, or -1
         * when the club has no cached chats.
         */
        public long getLastChatTime(String clubId) {
            Cursor c = getCursor(COLUMN_CLUB_ID + "=?", new String[]{clubId}, _ID + " DESC", String.valueOf(1));
            if (c != null) {
                while(c.moveToNext()) {
                    ClubChat chat = getChat(c);
                    if (chat != null) {
                        return chat.getUpdateTime();
                    }
                }
            }
            return -1;
        }

        /**
         * Column indexes follow the projection in getCursor: 1 is club_id and 11 is update_time,
         * with _id at 0 skipped.
         */
        private ClubChat getChat(Cursor c) {
            ClubChat chat = new ClubChat();
            chat.setClubId(c.getLong(1));
            chat.setUserId(c.getLong(2));
            chat.setUserName(c.getString(3));
            chat.setImgUrl(c.getString(4));
            chat.setDescription(c.getString(5));
            chat.setYoutubeLink(c.getString(6));
            chat.setPhotoLink(c.getString(7));
            chat.setThumbnailLink(c.getString(8));
            chat.setReadStatus(c.getLong(9));
            chat.setCreateTime(c.getLong(10));
            chat.setUpdateTime(c.getLong(11));
            return chat;
        }

        /**
         * Every inserted chat starts unread. The creator name and image columns are NOT NULL, so a
         * chat with a null name or image URL fails to insert, and insert then returns -1.
         */
        public long insetChat(ClubChat source) {
            ContentValues val = new ContentValues();
            val.put(COLUMN_CLUB_ID, source.getClubId());
            val.put(COLUMN_CREATOR_ID, source.getUserId());
            val.put(COLUMN_CREATOR_NAME, source.getUserName());
            val.put(COLUMN_CREATOR_IMG, source.getImgUrl());
            val.put(COLUMN_DESCRIPTION, source.getDescription());
            val.put(COLUMN_YOUTUBE_LINK, source.getYoutubeLink());
            val.put(COLUMN_PHOTO_LINK, source.getPhotoLink());
            val.put(COLUMN_THUMBNAIL_LINK, source.getThumbnailLink());
            val.put(COLUMN_READ, 0);
            val.put(COLUMN_CREATE_TIME, source.getCreateTime());
            val.put(COLUMN_UPDATE_TIME, source.getUpdateTime());
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                return db.insert(TABLE_NAME, null, val);
            }
            return -1;
        }

        /**
         * Marks every chat in the club created strictly before createTime as read and sets its
         * update_time to createTime; a chat whose time equals createTime stays unread. Returns the
         * number of rows changed.
         */
        public long update(String clubId, long createTime) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String where = COLUMN_CLUB_ID + "=? AND " + COLUMN_CREATE_TIME + "<" + createTime;
                ContentValues val = new ContentValues();
                val.put(COLUMN_READ, 1);
                val.put(COLUMN_UPDATE_TIME, createTime);
                return db.update(TABLE_NAME, val, where, new String[]{clubId});
            }
            return -1;
        }

        /**
         * Closing the shared database means the next helper call has to reopen it.
         */
        public void closeDB() {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null && db.isOpen()) {
                db.close();
                if (DEBUG) Log.d(TAG, "+ closeDB +");
            }
        }

        public void cleanDB() {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.delete(TABLE_NAME, null, null);
                if (DEBUG) Log.d(TAG, "+ cleanDB +");
            }
        }

        /**
         * The projection order sets the column indexes that getChat and showTable read; the limit
         * is passed as a string, and null means no limit.
         */
        private Cursor getCursor(String where, String[] whereArgs, String order, String limit) {
            String[] projection = {
                    _ID,                    // 0
                    COLUMN_CLUB_ID,         // 1
                    COLUMN_CREATOR_ID,      // 2
                    COLUMN_CREATOR_NAME,    // 3
                    COLUMN_CREATOR_IMG,     // 4
                    COLUMN_DESCRIPTION,     // 5
                    COLUMN_YOUTUBE_LINK,    // 6
                    COLUMN_PHOTO_LINK,      // 7
                    COLUMN_THUMBNAIL_LINK,  // 8
                    COLUMN_READ,            // 9
                    COLUMN_CREATE_TIME,     // 10
                    COLUMN_UPDATE_TIME      // 11
            };
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                return db.query(TABLE_NAME, projection, where, whereArgs, null, null, order, limit);
            }
            return null;
        }

        /*
        * FOR DEBUGGING
        * */
        public void showTable () {
            Cursor c = getCursor(null, null, null, null);
            if (c != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("RESULT " + c.getCount() + " row in " + DB_NAME + "\n");
                while(c.moveToNext()) {
                    int id = c.getInt(0);
                    long clubId = c.getLong(1);
                    long creatorId = c.getLong(2);
                    String creatorName = c.getString(3);
                    String creatorImg = c.getString(4);
                    String description = c.getString(5);
                    String youtube_link = c.getString(6);
                    String photo_link = c.getString(7);
                    String thumbnail_link = c.getString(8);
                    long readStatus = c.getLong(9);
                    long createTime = c.getLong(10);
                    long updateTime = c.getLong(11);

                    sb.append("******************************\n");
                    sb.append("id= ").append(id).append("\n");
                    sb.append("clubId= ").append(clubId).append("\n");
                    sb.append("creatorId= ").append(creatorId).append("\n");
                    sb.append("creatorName= ").append(creatorName).append("\n");
                    sb.append("creatorImg= ").append(creatorImg).append("\n");
                    sb.append("description= ").append(description).append("\n");
                    sb.append("youtube_link= ").append(youtube_link).append("\n");
                    sb.append("photo_link= ").append(photo_link).append("\n");
                    sb.append("thumbnail_link= ").append(thumbnail_link).append("\n");
                    sb.append("read_status= ").append(readStatus).append("\n");
                    sb.append("create_time= ").append(createTime).append("\n");
                    sb.append("update_time= ").append(updateTime).append("\n");
                    sb.append("******************************\n");
                }
                Log.d(TAG, sb.toString());
                closeDB();
            }
        }
}
