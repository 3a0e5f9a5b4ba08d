/*
 * Page identifiers as int constants and page names as string constants, with two static lookups
 * that convert between them. getId turns a name into an id through a chain of exact,
 * case-sensitive string comparisons, and getString turns an id back into a name through a switch.
 * Both cover the same 22 pages, from back and home through user summary. Ids that have no matching
 * name, such as training-record edit, workout setup, the mall pages and the group pages, give null
 * from getString and cannot be reached from any string through getId. The class holds no mutable
 * state, so either method may be called at any time and in any order.
 */
package com.miviria.m1app.utils.consts;

public class PageConsts {
    /**
     * PAGE_ID_BACK is 0 and is a real entry in both lookups: getString(0) returns "page_back" and
     * getId("page_back") returns 0. The small values 1 and 2 declared further down are not known
     * to either lookup.
     */
    public static final int PAGE_ID_BACK =           0;
    /**
     * Several hex ids differ only in their upper digits, for example 0x00010700 for the diary and
     * 0x00020B00 for the training record. getString matches the whole int, so a caller must pass
     * the exact constant.
     */
    public static final int PAGE_ID_HOME =           0x00010100;
    public static final int PAGE_ID_LOGIN =          0x00010200;
    public static final int PAGE_ID_SIGNUP =         0x00010300;
    public static final int PAGE_ID_USER =           0x00010400;
    public static final int PAGE_ID_NOTIFICATION =   0x00010500;
    public static final int PAGE_ID_NEWEST =         0x00010600;
    public static final int PAGE_ID_DIARY =          0x00010700;
    public static final int PAGE_ID_RACELIST =       0x00010800;
    public static final int PAGE_ID_WORKOUT =        0x00010900;
    public static final int PAGE_ID_TRAININGRECORD = 0x00020B00;
    /**
     * Training-record edit has an id but no name constant, so getString returns null for it and no
     * string passed to getId can produce it.
     */
    public static final int PAGE_ID_TRAININGRECORDEDIT = 0x00020C00;
    public static final int PAGE_ID_RECORDDETAIL =   0x00020D00;
    public static final int PAGE_ID_RACEDETAIL =     0x00020E00;
    public static final int PAGE_ID_RACERECORD =     0x00020F00;
    public static final int PAGE_ID_PHOTOLIST  =     0x00031000;
    public static final int PAGE_ID_LIKELIST  =      0x00031100;
    public static final int PAGE_ID_FRIENDS =        0x00041200;
    public static final int PAGE_ID_SETTING =        0x00051300;
    public static final int PAGE_ID_SHOESEDIT =      0x00061400;
    public static final int PAGE_ID_GOALEDIT =       0x00071500;
    public static final int PAGE_ID_PERSONALSUMMARY= 0x00081600;
    public static final int PAGE_ID_USERSUMMARY  =   0x000A1800;
    /**
     * Workout setup, 0x00010A00, is declared after ids of higher value. Like the edit page above,
     * it has no name constant, so getString gives null for it.
     */
    public static final int PAGE_ID_WORKOUT_SETUP  =   0x00010A00;

    /**
     * These decimal ids, and all the decimal ids below, sit outside both lookups. getString
     * returns null for each of them, so they can only be passed around as ints.
     */
    public static final int PAGE_ID_SPORT_PRE           =   257;
    public static final int PAGE_ID_SPORT               =   258;
    public static final int PAGE_ID_LOGIN_MW            =   256;

    public static final int PAGE_ID_ONLINE_RACE         = 598055;

    public static final int PAGE_ID_VERIFY_CODE   =   602208;
    public static final int PAGE_ID_SELECT_LOGIN_USER  =   602209;

    public static final int PAGE_ID_LEAVE_TRAININGRECORD = 1;

    public static final int PAGE_ID_MENU  = 2;
    public static final int PAGE_ID_PRE_WORKOUT = 598057;

    /**
     * PAGE_TAG is a string but not a page name. getId does not test for it, so getId("page_tag")
     * falls through to the home id.
     */
    public static final String PAGE_TAG         = "page_tag";
    /**
     * getId compares these names exactly and case-sensitively, so "Page_Diary" or "page_diary "
     * maps to home rather than to the diary. The last four names drop the "page_" prefix, so
     * callers should use the constants and not build names from a pattern.
     */
    public static final String PAGE_STR_BACK    = "page_back";
    public static final String PAGE_STR_HOME    = "page_home";
    public static final String PAGE_STR_LOGIN   = "page_login";
    public static final String PAGE_STR_SIGNUP  = "page_signup";
    public static final String PAGE_STR_USER    = "page_user";
    public static final String PAGE_STR_NOTIFICATION    = "page_notification";
    public static final String PAGE_STR_NEWEST  = "page_newest";
    public static final String PAGE_STR_DIARY   = "page_diary";
    public static final String PAGE_STR_RACELIST= "page_racelist";
    public static final String PAGE_STR_WORKOUT = "page_workout";
    public static final String PAGE_STR_TRAININGRECORD  = "page_training_record";
    public static final String PAGE_STR_RECORDDETAIL    = "page_recorddetail";
    public static final String PAGE_STR_RACEDETAIL      = "page_racedetail";
    public static final String PAGE_STR_RACERECORD      = "page_racerecord";
    public static final String PAGE_STR_PHOTOLIST  = "page_photolist";
    public static final String PAGE_STR_LIKELIST  = "page_likelist";
    public static final String PAGE_STR_FRIENDS  = "page_friends";
    public static final String PAGE_STR_SETTING  = "page_setting";
    public static final String PAGE_STR_SHOESEDIT  = "shoes_edit";
    public static final String PAGE_STR_GOALEDIT  = "goal_edit";
    public static final String PAGE_STR_PERSONALSUMMARY  = "personal_summary";
    public static final String PAGE_STR_USERSUMMARY  = "user_summary";

    /**
     * The PAGE_EXE values share their upper digits 0x0004 with the feedback page ids below
     * (0x00040010 to 0x00040012) but differ in the low digits, so the two sets stay distinct.
     * Neither lookup maps any of them.
     */
    public static final int PAGE_EXE_LOGOUT  = 0x00040001;
    public static final int PAGE_EXE_FEEDBACK  = 0x00040002;
    public static final int PAGE_EXE_MW_FB_PAGE  = 0x00040003;

    /**
     * Mall ids are declared out of numeric order: 598069 comes before 598068, and 602210 sits
     * among the 598xxx values. Nothing in this class checks that ids are unique. Only the 22 ids
     * used as cases in getString's switch are forced by the compiler to differ.
     */
    public static final int PAGE_ID_MALL_HOME = 598064;
    public static final int PAGE_ID_MALL_CONTENT = 598065;
    public static final int PAGE_ID_MALL_CART = 598066;
    public static final int PAGE_ID_MALL_BILLING_INFO = 598067;
    public static final int PAGE_ID_MALL_SEARCH = 598069;
    public static final int PAGE_ID_MALL_PRODUCT_RATING = 598068;
    public static final int PAGE_ID_MALL_WISH_LIST = 602210;
    public static final int PAGE_ID_MALL_BILLING_INFO_NEW = 598085;
    public static final int PAGE_ID_SHIP_DETAIL = 602200;
    public static final int PAGE_ID_ORDER_CONTENT = 602199;
    public static final int PAGE_ID_TERMS_AND_POLICIES = 602198;
    public static final int PAGE_ID_REPORT_POST = 602197;
    public static final int PAGE_ID_PEAK_RECORDS_DETAIL = 602195;
    public static final int PAGE_GPX_TRACKS = 602194;
    public static final int PAGE_ID_NEW_LOGIN = 602201;
    public static final int PAGE_ID_MEDAL_MISSION = 602211;

    public static final int PAGE_ID_MALL = 598051;
    public static final int PAGE_ID_BEST_DOCUMENTARY = 598021;
    public static final int PAGE_ID_SPORT_SUMMARY = 598022;
    public static final int PAGE_ID_SPORT_BEST = 598023;
    public static final int PAGE_ID_SPORT_BEST_DETAIL = 598024;
    public static final int PAGE_ID_MEDAL = 598025;
    public static final int PAGE_ID_NEW_SHARE = 598049;
    public static final int PAGE_ID_ORDER_DETAIL = 598070;
    public static final int PAGE_ID_FRIEND_RANKING_NEW = 593921;
    public static final int PAGE_ID_RACES = 598034;
    public static final int PAGE_ID_RACE_DETAIL = 598035;
    public static final int PAGE_ID_RACE_RATING = 598036;
    public static final int PAGE_ID_RACE_INFO_MORE = 598037;
    public static final int PAGE_ID_MORE_OPTION_NEW = 598038;
    public static final int PAGE_ID_SUMMARY_INFO = 598039;
    public static final int PAGE_ID_SHARE_SELECT_NEW = 598040;
    public static final int PAGE_ID_SHARE_TEXT_TO_FB = 598041;
    public static final int PAGE_ID_CONSECUTIVE_SPORT = 598033;
    public static final int PAGE_ID_SUMMARY_YEAR = 598032;
    public static final int PAGE_ID_WEIGHT_MANAGE = 598048;
    public static final int PAGE_ID_SETUP_RACE_CONDITION = 598050;
    public static final int PAGE_ID_WATCH_SETTING = 598071;
    public static final int PAGE_ID_WATCH_SETTING_DETAIL = 598072;
    public static final int PAGE_ID_WATCH_SETTING_AUTO_LAP = 598080;
    public static final int PAGE_ID_MALL_MEMBER = 598052;

    public static final int PAGE_ID_SHOES = 598020;
    public static final int PAGE_ID_MY_SHOES_LIST = 598018;
    public static final int PAGE_ID_MY_RACES_LIST = 598017;
    public static final int PAGE_ID_MY_BEST_RACES = 598019;
    public static final int PAGE_ID_PHONE_VERIFY = 598097;
    public static final int PAGE_ID_PHONE_VERIFY_CODE = 598098;
    public static final int PAGE_ID_MY_COUPONS = 598056;
    public static final int PAGE_ID_GPS_WATCH_NEW = 598086;
    public static final int PAGE_ID_DEBUG_INFO = 598073;
    public static final int PAGE_ID_GROUP_LIST = 589825;
    public static final int PAGE_ID_GROUP_CREATE = 589826;
    public static final int PAGE_ID_GROUP_DETAIL = 589827;
    public static final int PAGE_ID_GROUP_CREATE_PRIVACY = 589828;
    public static final int PAGE_ID_GROUP_MESSAGES = 589831;
    public static final int PAGE_ID_GROUP_RECORDS = 589830;
    public static final int PAGE_ID_GROUP_RANKING = 589829;
    public static final int PAGE_ID_GROUP_DETAIL_NEW = 589832;
    public static final int PAGE_ID_GROUP_APPLICANT = 589833;
    public static final int PAGE_ID_GROUP_INVITE = 589840;
    public static final int PAGE_ID_GROUP_MEMBERS = 589841;
    public static final int PAGE_ID_GROUP_NOTIFICATION = 589842;
    public static final int PAGE_ID_GROUP_SETUP = 589843;
    public static final int PAGE_ID_GROUP_GHALLENGE_DETAIL = 589845;
    public static final int PAGE_ID_GROUP_GHALLENGE_LIST = 589844;
    public static final int PAGE_ID_GROUP_GHALLENGE_CREATE = 589846;
    public static final int PAGE_ID_GROUP_ANNOUNCE = 589848;
    public static final int PAGE_ID_EVENT_SHARE = 589849;
    public static final int PAGE_ID_CHAT_TAKE_PICTURE = 589847;
    public static final int PAGE_ID_STEPS_HISTORY = 598083;
    public static final int PAGE_ID_MALL_PRODUCT_DETAIL = 598053;
    public static final int PAGE_ID_MALL_PRODUCT_DETAIL_NEW = 598054;
    public static final int PAGE_ID_USER_META_SETTING = 598099;
    public static final int PAGE_ID_UPLOAD_RECORDS = 598082;
    public static final int PAGE_ID_MAPPING_STORE = 598100;
    public static final int PAGE_ID_MY_BIKES = 598081;
    public static final int PAGE_ID_RETURN_ORDER = 598084;
    public static final int PAGE_ID_BACKUP_MAIL = 598101;
    /**
     * Feedback ids are written in hex among decimal ids. 0x00040010 equals 262160, so mixing the
     * two notations makes a clash with a decimal id harder to spot.
     */
    public static final int PAGE_ID_FEEDBACK_WALL = 0x00040010;
    public static final int PAGE_ID_FEEDBACK_ADD = 0x00040011;
    public static final int PAGE_ID_FEEDBACK_HISTORY = 0x00040012;
    public static final int PAGE_ID_USER_TERM = 602196;

    // Unknown or null page names fall back to the home page
    public static int getId(String s) {
        // Seeding i with the home id is what produces the fallback. Every path that assigns
        // nothing, including a "page_home" match, returns this value.
        int i = PAGE_ID_HOME;
        if (s != null) {
            // "page_back" is tested first and maps to 0, and it is the only match that does not
            // enter the inner chain. compareTo(...) == 0 holds exactly when the two strings are
            // equal.
            if (s.compareTo(PAGE_STR_BACK) == 0) {
                i = PAGE_ID_BACK;
            } else if (s.compareTo(PAGE_STR_HOME) != 0) {
                if (s.compareTo(PAGE_STR_LOGIN) == 0) {
                    i = PAGE_ID_LOGIN;
                } else if (s.compareTo(PAGE_STR_SIGNUP) == 0) {
                    i = PAGE_ID_SIGNUP;
                } else if (s.compareTo(PAGE_STR_USER) == 0) {
                    i = PAGE_ID_USER;
                } else if (s.compareTo(PAGE_STR_NOTIFICATION) == 0) {
                    i = PAGE_ID_NOTIFICATION;
                } else if (s.compareTo(PAGE_STR_NEWEST) == 0) {
                    i = PAGE_ID_NEWEST;
                } else if (s.compareTo(PAGE_STR_DIARY) == 0) {
                    i = PAGE_ID_DIARY;
                } else if (s.compareTo(PAGE_STR_RACELIST) == 0) {
                    i = PAGE_ID_RACELIST;
                } else if (s.compareTo(PAGE_STR_WORKOUT) == 0) {
                    i = PAGE_ID_WORKOUT;
                } else if (s.compareTo(PAGE_STR_TRAININGRECORD) == 0) {
                    i = PAGE_ID_TRAININGRECORD;
                } else if (s.compareTo(PAGE_STR_RECORDDETAIL) == 0) {
                    i = PAGE_ID_RECORDDETAIL;
                } else if (s.compareTo(PAGE_STR_RACEDETAIL) == 0) {
                    i = PAGE_ID_RACEDETAIL;
                } else if (s.compareTo(PAGE_STR_RACERECORD) == 0) {
                    i = PAGE_ID_RACERECORD;
                } else if (s.compareTo(PAGE_STR_PHOTOLIST) == 0) {
                    i = PAGE_ID_PHOTOLIST;
                } else if (s.compareTo(PAGE_STR_LIKELIST) == 0) {
                    i = PAGE_ID_LIKELIST;
                } else if (s.compareTo(PAGE_STR_FRIENDS) == 0) {
                    i = PAGE_ID_FRIENDS;
                } else if (s.compareTo(PAGE_STR_SETTING) == 0) {
                    i = PAGE_ID_SETTING;
                } else if (s.compareTo(PAGE_STR_SHOESEDIT) == 0) {
                    i = PAGE_ID_SHOESEDIT;
                } else if (s.compareTo(PAGE_STR_GOALEDIT) == 0) {
                    i = PAGE_ID_GOALEDIT;
                } else if (s.compareTo(PAGE_STR_PERSONALSUMMARY) == 0) {
                    i = PAGE_ID_PERSONALSUMMARY;
                } else if (s.compareTo(PAGE_STR_USERSUMMARY) == 0) {
                    // User summary is the last name tested. There is no final else, so any other
                    // string ends here with i still at the home id.
                    i = PAGE_ID_USERSUMMARY;
                }
            }
        }
        // For any id in getString's switch, getId(getString(id)) gives back the same id. The
        // reverse does not hold: getString(getId("nowhere")) is "page_home".
        return i;
    }

    /**
     * Has one case for each id that getId can produce, so the two methods are inverse on those 22
     * pages. Adding a named page means adding a name constant, an else-if in getId and a case
     * here.
     */
    public static String getString(int i) {
        switch (i) {
            case PAGE_ID_BACK:
                return PAGE_STR_BACK;
            case PAGE_ID_HOME:
                return PAGE_STR_HOME;
            case PAGE_ID_LOGIN:
                return PAGE_STR_LOGIN;
            case PAGE_ID_SIGNUP:
                return PAGE_STR_SIGNUP;
            case PAGE_ID_USER:
                return PAGE_STR_USER;
            case PAGE_ID_NOTIFICATION:
                return PAGE_STR_NOTIFICATION;
            case PAGE_ID_NEWEST:
                return PAGE_STR_NEWEST;
            case PAGE_ID_DIARY:
                return PAGE_STR_DIARY;
            case PAGE_ID_RACELIST:
                return PAGE_STR_RACELIST;
            case PAGE_ID_WORKOUT:
                return PAGE_STR_WORKOUT;
            case PAGE_ID_TRAININGRECORD:
                return PAGE_STR_TRAININGRECORD;
            case PAGE_ID_RECORDDETAIL:
                return PAGE_STR_RECORDDETAIL;
            case PAGE_ID_RACEDETAIL:
                return PAGE_STR_RACEDETAIL;
            case PAGE_ID_RACERECORD:
                return PAGE_STR_RACERECORD;
            case PAGE_ID_PHOTOLIST:
                return PAGE_STR_PHOTOLIST;
            case PAGE_ID_LIKELIST:
                return PAGE_STR_LIKELIST;
            case PAGE_ID_FRIENDS:
                return PAGE_STR_FRIENDS;
            case PAGE_ID_SETTING:
                return PAGE_STR_SETTING;
            case PAGE_ID_SHOESEDIT:
                return PAGE_STR_SHOESEDIT;
            case PAGE_ID_GOALEDIT:
                return PAGE_STR_GOALEDIT;
            case PAGE_ID_PERSONALSUMMARY:
                return PAGE_STR_PERSONALSUMMARY;
            case PAGE_ID_USERSUMMARY:
                return PAGE_STR_USERSUMMARY;
            // Every id without a case returns null, including the EXE values, the decimal ids and
            // 0x00020C00, so callers must check for null before using the name.
            default:
                return null;
        }
    }
}
