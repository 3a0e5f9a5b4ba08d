/*
 * Holds one watch setting as a group, a type and a value, plus an optional list of raw byte-array
 * configs that append creates on first use. The int constants name the setting types (1 to 18) and
 * the activity groups (0 to 4). The static getDisplayItems maps a group to the DisplayItem choices
 * it offers and adds a forecast item when the type is the race display setting. It reads no
 * instance state, so it can be called without building an object. DisplayBlock lists screen block
 * positions, grouped by how many blocks share the screen.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;
import java.util.Arrays;

public class WatchSettingConfig {

	/**
	 * VARY_BLOCK_NULL is declared first, so its ordinal is 0. The other constants come in runs of
	 * 1, 2, 3, 4 and 7, one run per number of blocks sharing the screen, and each constant in a
	 * run names one block's place.
	 */
	public enum DisplayBlock {
		VARY_BLOCK_NULL,
		/* 1 blcok */
		VARY_BLOCK_TYPE_ONE_BLOCK,			// use whole disaply screen

		/* 2 blocks */
		VARY_BLOCK_TYPE_TWO_BLOCK_UP,		// two block use upper half part in displya screen
		VARY_BLOCK_TYPE_TWO_BLOCK_DOWN,		// two blcok use lower half part in disaply screen

		/* 3 blocks */
		VARY_BLOCK_TYPE_THREE_BLOCK_UP,		// three block use top part
		VARY_BLOCK_TYPE_THREE_BLOCK_MIDDLE, // three block use middle part
		VARY_BLOCK_TYPE_THREE_BLOCK_DOWN,	// three block use lower part

		/* 4 blocks */
		VARY_BLOCK_TYPE_FOUR_BLOCK_UP,
		VARY_BLOCK_TYPE_FOUR_BLOCK_RIGHT,
		VARY_BLOCK_TYPE_FOUR_BLOCK_LEFT,
		VARY_BLOCK_TYPE_FOUR_BLOCK_DOWN,

		/* 7 blocks */
		VARY_BLOCK_TYPE_SEVEN_UP_LEFT,		// seven block use in upper left
		VARY_BLOCK_TYPE_SEVEN_UP_RIGHT,
		VARY_BLOCK_TYPE_SEVEN_MIDDLE_LEFT,
		VARY_BLOCK_TYPE_SEVEN_MIDDLE_CENTER,
		VARY_BLOCK_TYPE_SEVEN_MIDDLE_RIGHT,
		VARY_BLOCK_TYPE_SEVEN_DOWN_LEFT,
		VARY_BLOCK_TYPE_SEVEN_DOWN_RIGHT,
	}
	
	/**
	 * Entries above the custom additions are what getDisplayItems picks from per group, though
	 * DISP_TEMPERATURE and DISP_RESERVED appear in no group list. Of the custom additions, only
	 * DISP_FORECAT_TIME is ever returned there, and only for the race display type.
	 */
	public enum DisplayItem {
		DISP_CAD,
		DISP_CAD_AVG,
		DISP_CAD_LAP,
		DISP_CAD_LAST_LAP,
		DISP_CALORIES,
		DISP_DIST,
		DISP_DIST_LAP,
		DISP_DIST_LAST_LAP,
		DISP_ELEV,
		DISP_ELEV_MAX,
		DISP_ELEV_MIN,
		DISP_HEADING,
		DISP_HR,
		DISP_HE_PERCENT,
		DISP_HR_AVG,
		DISP_HR_LAP,
		DISP_HR_ZONE,
		DISP_LAPS,
		DISP_PACE,
		DISP_PACE_AVG,
		DISP_PACE_LAP,
		DISP_PACE_LAST_LAP,
		DISP_SPEED,
		DISP_SPEED_AVG,
		DISP_SPEED_LAP,
		DISP_SPEED_LAST_LAP,
		DISP_SPEED_MAX,
		DISP_SPEED_VERTICAL,
		DISP_STEPS,
		DISP_STEPS_PMIN,
		DISP_STEPS_PMIN_LAP,
		DISP_STEPS_PMIN_LAST_LAP,
		DISP_STEPS_PMIN_AVG,
		DISP_SUNRISE,
		DISP_SUNSET,
		DISP_TIME,
		DISP_TIME_AVGLAP,
		DISP_TIME_LAP,
		DISP_TIME_LAST_LAP,
		DISP_TIME_DAY,
		DISP_ASCENT,
		DISP_DSCENT,
		DISP_STROKE_LAST_LAP, 	// stroke / lap
		DISP_STROKE_AVG, 	// stroke avg
		DISP_SWOLF_LAST_LAP, 	// swolf / lap
		DISP_SWOLF_AVG, 		// swolf avg
		DISP_TEMPERATURE, 		// RFU
		DISP_SLOPE,
		DISP_STRIDE_AVG,
		DISP_STAMINA,
		DISP_RESERVED,  		//	RFU
		
		/* custom additions */
		DISP_FORECAT_TIME,		// predict time from target
		DISP_REST_DIST,			// rest dist
		DISP_REST_TIME,			// rest time
		DISP_REST_CAL,			// rest calories
		DISP_ITVL_WARM,			// interval warm
		DISP_ITVL_DIST,			// interval dist
		DISP_ITVL_N_REST,		// interval n rest 
		DISP_ITVL_REST,			// interval rest
		DISP_ITVL_N_DIST,		// interval n dist
		DISP_ITVL_REPEAT,		// interval repeat
		DISP_MULTI_S1_TIME,		// multi number 1 time	
		DISP_MULTI_S1_DIST,		// multi number 1 dist	
		DISP_MULTI_T1_TIME,		// multi total 1 time	
		DISP_MULTI_T1_DIST,		// multi total 1 dist		
		DISP_MULTI_S2_TIME,		// multi number 2 time	
		DISP_MULTI_S2_DIST,		// multi number 2 dist	
		DISP_MULTI_T2_TIME,		// multi total 2 time	
		DISP_MULTI_T2_DIST,		// multi total 2 dist
		DISP_MULTI_S3_TIME,		// multi number 3 time	
		DISP_MULTI_S3_DIST,		// multi number 3 dist	
	}
	
	/**
	 * Raw config payloads, one byte array per entry. The list stays null until setConfigs or
	 * append runs, so getConfigs can return null.
	 */
	private ArrayList<byte[]> configs = null;
	
	public void setConfigs(ArrayList<byte[]> config) {
		// Stores the reference as given. Passing null clears the list, and the next append then
		// starts a new one.
		this.configs = config;
	}
	
	/**
	 * Hands out the stored list itself, so changes made through it change this object's configs.
	 */
	public ArrayList<byte[]> getConfigs() {
		return this.configs;
	}
	
	public void append(byte[] config) {
		// Created lazily, so a fresh instance can be filled entry by entry without calling
		// setConfigs.
		if(this.configs == null)
			this.configs = new ArrayList<byte[]>();
		// Arrays are added as given, with no copy and no duplicate check.
		this.configs.add(config);
	}

	/***************	basic support config */
    public static final int CONFIG_VERSION = 1;
	public static final int CONFIG_GENDER = 2;
	public static final int CONFIG_NEW_WEIGHT = 3;		// configuration --> user weight
	public static final int CONFIG_AUTO_PAUSE = 4;
	public static final int CONFIG_KEY_TONE = 5;
	public static final int CONFIG_UNIT = 6;	// distance unit
	public static final int CONFIG_POWER_SAVE_MODE = 7;
	public static final int CONFIG_BIRTHDAY = 8;
	public static final int CONFIG_LANGUAGE = 9;
	public static final int CONFIG_AUTO_LAP = 10;			// configuration --> auto lap
	
	/**
	 * Four display settings are numbered 11 to 14, followed by separate lap and race display
	 * settings. Of these, only CONFIG_VARY_SHOW_RACE changes what getDisplayItems returns.
	 */
	public static final int CONFIG_VARY_SHOW_1 = 11;
	public static final int CONFIG_VARY_SHOW_2 = 12;
	public static final int CONFIG_VARY_SHOW_3 = 13;
	public static final int CONFIG_VARY_SHOW_4 = 14;
	
	public static final int CONFIG_VARY_SHOW_LAP = 15;
	public static final int CONFIG_VARY_SHOW_RACE = 16;
	
	public static final int CONFIG_AUTO_BACKLIGHT = 17;
	public static final int CONFIG_AUTO_TURN_PAGE = 18;
    
    /***************	end basic support config */
	
	/***************	configuration group */
	public static final int GROUP_NORMAL = 0;
	/**
	 * getDisplayItems maps group 0, normal, to no items. A new instance also starts in group 0,
	 * because int fields start at 0.
	 */
	public static final int GROUP_RUN = 1;
	public static final int GROUP_CYCLE = 2;
	public static final int GROUP_SWIM = 3;
	public static final int GROUP_HIKE = 4;
	/***************	end configuration group */
	
	private int group, type, value;
	
	/**
	 * Leaves group, type and value at 0 until the setters run, and type 0 matches no CONFIG_
	 * constant.
	 */
	public WatchSettingConfig() {}
	
	/**
	 * Stored with no range check. A group outside 0 to 4 matches no case in getDisplayItems, so it
	 * yields at most the race forecast item.
	 */
	public void setGroup(int g) {
		this.group = g;
	}

	public int getGroup() {
		return this.group;
	}
	
	public void setType(int t) {
		this.type = t;
	}
	
	public int getType() {
		return this.type;
	}

	public void setValue(int v) {
		this.value = v;
	}
	
	public int getValue() {
		return this.value;
	}
	
	/**
	 * Get the display items available for a configuration group.
	 * 
	 * @param group	group value of the configuration
	 * @param type	configuration type; 16 also adds the forecast time item
	 * @return the display items for the group
	 */
	public static ArrayList<DisplayItem> getDisplayItems(int group, int type) {
		// A new list is built on each call, so callers may change it freely.
		ArrayList<DisplayItem> datas = new ArrayList<DisplayItem>();

		// There is no default branch, so GROUP_NORMAL and any unknown group add nothing. Each
		// group list follows DisplayItem's declaration order.
		switch (group)
		{
			case GROUP_RUN:
				// Run offers 38 items, or 39 once type 16 appends the forecast item.
				datas.addAll(Arrays.asList(new DisplayItem[]
		                {
		      				DisplayItem.DISP_CALORIES,
		      				DisplayItem.DISP_DIST,
		      				DisplayItem.DISP_DIST_LAP,
		      				DisplayItem.DISP_DIST_LAST_LAP,
		      				DisplayItem.DISP_ELEV,
		      				DisplayItem.DISP_ELEV_MAX,
		      				DisplayItem.DISP_ELEV_MIN,
		      				DisplayItem.DISP_HEADING, 
		      				DisplayItem.DISP_HR,
		      				DisplayItem.DISP_HE_PERCENT,
		      				DisplayItem.DISP_HR_AVG,
		      				DisplayItem.DISP_HR_LAP,
		      				DisplayItem.DISP_HR_ZONE,
		      				DisplayItem.DISP_LAPS,
		      				DisplayItem.DISP_PACE,
		      				DisplayItem.DISP_PACE_AVG,
		      				DisplayItem.DISP_PACE_LAP,
		      				DisplayItem.DISP_PACE_LAST_LAP,
		      				DisplayItem.DISP_SPEED,
		      				DisplayItem.DISP_SPEED_AVG,
		      				DisplayItem.DISP_SPEED_LAP,
		      				DisplayItem.DISP_SPEED_LAST_LAP,
		      				DisplayItem.DISP_STEPS,
		      				DisplayItem.DISP_STEPS_PMIN,
		      				DisplayItem.DISP_STEPS_PMIN_LAP,
		      				DisplayItem.DISP_STEPS_PMIN_AVG,
		      				DisplayItem.DISP_SUNRISE,
		      				DisplayItem.DISP_SUNSET,
		      				DisplayItem.DISP_TIME,
		      				DisplayItem.DISP_TIME_AVGLAP,
		      				DisplayItem.DISP_TIME_LAP,
		      				DisplayItem.DISP_TIME_LAST_LAP,
		      				DisplayItem.DISP_TIME_DAY,
		      				DisplayItem.DISP_ASCENT,
		      				DisplayItem.DISP_DSCENT,
		      				DisplayItem.DISP_SLOPE,
		      				DisplayItem.DISP_STRIDE_AVG,
		      				DisplayItem.DISP_STAMINA
		                }));
			break;
			case GROUP_NORMAL:
			break;
			case GROUP_CYCLE:
				// Cycle offers 35 items and is the only group with the cadence, maximum speed and
				// vertical speed items.
				datas.addAll(Arrays.asList(new DisplayItem[]
		                {
		      				DisplayItem.DISP_CAD,
		      				DisplayItem.DISP_CAD_AVG,
		      				DisplayItem.DISP_CAD_LAP,
		      				DisplayItem.DISP_CAD_LAST_LAP,
		      				DisplayItem.DISP_CALORIES,
		      				DisplayItem.DISP_DIST,
		      				DisplayItem.DISP_DIST_LAP,
		      				DisplayItem.DISP_DIST_LAST_LAP,
		      				DisplayItem.DISP_ELEV,
		      				DisplayItem.DISP_ELEV_MAX,
		      				DisplayItem.DISP_ELEV_MIN,
		      				DisplayItem.DISP_HEADING, 
		      				DisplayItem.DISP_HR,
		      				DisplayItem.DISP_HE_PERCENT,
		      				DisplayItem.DISP_HR_AVG,
		      				DisplayItem.DISP_HR_LAP,
		      				DisplayItem.DISP_HR_ZONE,
		      				DisplayItem.DISP_LAPS,
		      				DisplayItem.DISP_SPEED,
		      				DisplayItem.DISP_SPEED_AVG,
		      				DisplayItem.DISP_SPEED_LAP,
		      				DisplayItem.DISP_SPEED_LAST_LAP,
		      				DisplayItem.DISP_SPEED_MAX,
		      				DisplayItem.DISP_SPEED_VERTICAL,
		      				DisplayItem.DISP_SUNRISE,
		      				DisplayItem.DISP_SUNSET,
		      				DisplayItem.DISP_TIME,
		      				DisplayItem.DISP_TIME_AVGLAP,
		      				DisplayItem.DISP_TIME_LAP,
		      				DisplayItem.DISP_TIME_LAST_LAP,
		      				DisplayItem.DISP_TIME_DAY,
		      				DisplayItem.DISP_ASCENT,
		      				DisplayItem.DISP_DSCENT,
		      				DisplayItem.DISP_SLOPE,
		      				DisplayItem.DISP_STAMINA
		                }));
			break;
			case GROUP_HIKE:
				// Hike offers 38 items: the run list with DISP_STEPS_PMIN_LAST_LAP added and
				// DISP_STAMINA left out.
				datas.addAll(Arrays.asList(new DisplayItem[]
		                {
		      				DisplayItem.DISP_CALORIES,
		      				DisplayItem.DISP_DIST,
		      				DisplayItem.DISP_DIST_LAP,
		      				DisplayItem.DISP_DIST_LAST_LAP,
		      				DisplayItem.DISP_ELEV,
		      				DisplayItem.DISP_ELEV_MAX,
		      				DisplayItem.DISP_ELEV_MIN,
		      				DisplayItem.DISP_HEADING, 
		      				DisplayItem.DISP_HR,
		      				DisplayItem.DISP_HE_PERCENT,
		      				DisplayItem.DISP_HR_AVG,
		      				DisplayItem.DISP_HR_LAP,
		      				DisplayItem.DISP_HR_ZONE,
		      				DisplayItem.DISP_LAPS,
		      				DisplayItem.DISP_PACE,
		      				DisplayItem.DISP_PACE_AVG,
		      				DisplayItem.DISP_PACE_LAP,
		      				DisplayItem.DISP_PACE_LAST_LAP,
		      				DisplayItem.DISP_SPEED,
		      				DisplayItem.DISP_SPEED_AVG,
		      				DisplayItem.DISP_SPEED_LAP,
		      				DisplayItem.DISP_SPEED_LAST_LAP,
		      				DisplayItem.DISP_STEPS,
		      				DisplayItem.DISP_STEPS_PMIN,
		      				DisplayItem.DISP_STEPS_PMIN_LAP,
		      				DisplayItem.DISP_STEPS_PMIN_LAST_LAP,
		      				DisplayItem.DISP_STEPS_PMIN_AVG,
		      				DisplayItem.DISP_SUNRISE,
		      				DisplayItem.DISP_SUNSET,
		      				DisplayItem.DISP_TIME,
		      				DisplayItem.DISP_TIME_AVGLAP,
		      				DisplayItem.DISP_TIME_LAP,
		      				DisplayItem.DISP_TIME_LAST_LAP,
		      				DisplayItem.DISP_TIME_DAY,
		      				DisplayItem.DISP_ASCENT,
		      				DisplayItem.DISP_DSCENT,
		      				DisplayItem.DISP_SLOPE,
		      				DisplayItem.DISP_STRIDE_AVG
		                }));
			break;
			case GROUP_SWIM:
				// Swim offers 21 items and is the only group with stroke and swolf items. It has
				// no pace, elevation or step items.
				datas.addAll(Arrays.asList(new DisplayItem[]
		                {
		      				DisplayItem.DISP_CALORIES,
		      				DisplayItem.DISP_DIST,
		      				DisplayItem.DISP_DIST_LAST_LAP,
		      				DisplayItem.DISP_HEADING, 
		      				DisplayItem.DISP_HR,
		      				DisplayItem.DISP_HE_PERCENT,
		      				DisplayItem.DISP_HR_AVG,
		      				DisplayItem.DISP_HR_ZONE,
		      				DisplayItem.DISP_LAPS,
		      				DisplayItem.DISP_SPEED_AVG,
		      				DisplayItem.DISP_SPEED_LAST_LAP,
		      				DisplayItem.DISP_SUNRISE,
		      				DisplayItem.DISP_SUNSET,
		      				DisplayItem.DISP_TIME,
		      				DisplayItem.DISP_TIME_AVGLAP,
		      				DisplayItem.DISP_TIME_LAST_LAP,
		      				DisplayItem.DISP_TIME_DAY,
		      				DisplayItem.DISP_STROKE_LAST_LAP, 	// stroke / lap
		      				DisplayItem.DISP_STROKE_AVG,
		      				DisplayItem.DISP_SWOLF_LAST_LAP,
		      				DisplayItem.DISP_SWOLF_AVG
		                }));
			break;
		}
		
		// The forecast item goes last, after any group items.
		if(type == CONFIG_VARY_SHOW_RACE)
			datas.add(DisplayItem.DISP_FORECAT_TIME);
		
		// For example, getDisplayItems(GROUP_SWIM, CONFIG_VARY_SHOW_RACE) gives the 21 swim items
		// then DISP_FORECAT_TIME, 22 in all, while getDisplayItems(GROUP_NORMAL,
		// CONFIG_VARY_SHOW_LAP) gives an empty list.
		return datas;
	}
}
