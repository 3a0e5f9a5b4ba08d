/*
 * Club record that extends MdbGroup with club fields and builds instances from JSON. getInstances
 * takes a response string, finds the club arrays under club_info, and hands each array to
 * parseGroup, which calls newInstance(JSONObject) for each entry and drops the entries it rejects.
 * newInstance(String) parses text and delegates to the same JSONObject factory. Apart from those
 * factories the members are plain accessors, plus getInviteFriends, which turns a friend list into
 * a bracketed id string.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import com.miviria.m1app.connects.mwapiv1.data.MdbGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group extends MdbGroup {
    private static final Boolean DEBUG = true;
    private static final String TAG = "Group";

    /**
     * Permission values are strings because club_permission is read with getString, so compare
     * them with getClub_permission using equals, not ==.
     */
    public static final String CLUB_PRIVATE = "0"; //需要申请
    public static final String CLUB_PUBLIC = "10"; //不需审核
    public static final String CLUB_DELETE = "-10"; //删除

    /**
     * An int, like level_in_club, which newInstance reads with getInt.
     */
    public static final int CLUB_SUPERVISOR = 10; // 管理员

    public static final int CLUB_NOT_JOIN = 0; //未申请
    public static final int CLUB_UNDER_REVIEW = 1; //审核中
    public static final int CLUB_HAVE_INVITED = 2; //已受邀
    public static final int CLUB_JOINED = 3; //已加入

    public static final int CLUB_RANKING_NORMAL = 0; //普通排名
    public static final int CLUB_RANKING_CONSECUTIVE = 1; //连续排名

    /**
     * Member count and total distance start at 0 and stay 0 when the JSON lacks the key; comment
     * count, level and child number also stay 0 as unset ints.
     */
    int club_member_num = 0;
    int club_comment_num;
    int level_in_club;
    int club_total_distance = 0;
    String club_permission;
    String club_logo;
    String club_id;
    String club_property;
    String invite_ids;
    String club_pw;
    int child_number;
    ClubInfo clubInfo;
    List<ClubNotification> notifications = new ArrayList<>();

    /**
     * notifications and the applicant list start as empty lists, while backgroundFile and
     * clubMembers start null and need a null check until a setter fills them.
     */
    File backgroundFile = null;
    ArrayList<MwUserInfo> clubMembers = null;
    List<ClubApplicants> clubApplicantsList= new ArrayList<>();

    public void setNotifications(List<ClubNotification> m) {
        notifications = m;
    }

    public List<ClubNotification> getNotifications() {
        return notifications;
    }

    public void setClubInfo(ClubInfo clubInfo) {
        this.clubInfo = clubInfo;
    }

    public ClubInfo getClubInfo() {
        return clubInfo;
    }

    public void setClubApplicantsList(List<ClubApplicants> clubApplicantsList) {
        this.clubApplicantsList = clubApplicantsList;
    }

    public List<ClubApplicants> getClubApplicantsList() {
        return clubApplicantsList;
    }

    public void setLevel_in_club(int level_in_club) {
        this.level_in_club = level_in_club;
    }

    public int getLevel_in_club() {
        return level_in_club;
    }

    public void setInvite_ids(String invite_ids) {
        this.invite_ids = invite_ids;
    }

    public String getInvite_ids() {
        return invite_ids;
    }

    public void setClub_property(String club_property) {
        this.club_property = club_property;
    }

    public String getClub_property() {
        return club_property;
    }

    public void setClub_id(String club_id) {
        this.club_id = club_id;
    }

    public String getClub_id() {
        return club_id;
    }

    public void setClub_permission(String club_permission) {
        this.club_permission = club_permission;
    }

    public String getClub_permission() {
        return club_permission;
    }

    public void setBackgroundFile(File backgroundFile) {
        this.backgroundFile = backgroundFile;
    }

    public File getBackgroundFile() {
        return backgroundFile;
    }

    public void setClubMembers(ArrayList<MwUserInfo> clubMembers) {
        this.clubMembers = clubMembers;
    }

    public ArrayList<MwUserInfo> getClubMembers() {
        return clubMembers;
    }

    public int getClub_total_distance() {
        return club_total_distance;
    }

    public void setClub_member_num(int club_member_num) {
        this.club_member_num = club_member_num;
    }

    public int getClub_member_num() {
        return club_member_num;
    }

    public String getClub_logo() {
        return club_logo;
    }

    public String getClub_pw() {
        return club_pw;
    }

    public void setClub_pw(String club_pw) {
        this.club_pw = club_pw;
    }

    public int getChild_number() {
        return child_number;
    }

    public void setChild_number(int child_number) {
        this.child_number = child_number;
    }

    /**
     * Parses the text and delegates to newInstance(JSONObject); malformed text is logged and
     * yields null, so callers must handle a null club.
     */
    public static Group newInstance(String clubJson) {
        Group club = null;
        try {

            JSONObject no = new JSONObject(clubJson);

            club = newInstance(no);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return club;
    }

    /**
     * Returns null unless club_id and club_name are both present and non-null; isNull is true for
     * a missing key or a JSON null. Each optional key is copied only when present, so an absent
     * key leaves its field at the default. The club is assigned before the optional reads, so a
     * JSONException in one of them, e.g. club_member_num given as "many", is logged and the partly
     * filled club is still returned, with that field and every later one unset.
     */
    public static Group newInstance(JSONObject clubJsonObj) {
        Group club = null;

        try {
            if (!clubJsonObj.isNull("club_id") && !clubJsonObj.isNull("club_name")) {
                club = new Group();
                club.setClub_id(clubJsonObj.getString("club_id"));
                club.setName(clubJsonObj.getString("club_name"));

                if (!clubJsonObj.isNull("club_member_num")) {
                    club.club_member_num = clubJsonObj.getInt("club_member_num");
                }

                if (!clubJsonObj.isNull("club_comment_num")) {
                    club.club_comment_num = clubJsonObj.getInt("club_comment_num");
                }

                if (!clubJsonObj.isNull("club_permission")) {
                    club.club_permission = clubJsonObj.getString("club_permission");
                }

                if (!clubJsonObj.isNull("level_in_club")) {
                    club.setLevel_in_club(clubJsonObj.getInt("level_in_club"));
                }

                if (!clubJsonObj.isNull("club_logo")) {
                    club.club_logo = clubJsonObj.getString("club_logo");
                }

                if (!clubJsonObj.isNull("club_total_distance")) {
                    club.club_total_distance = clubJsonObj.getInt("club_total_distance");
                }

                if (!clubJsonObj.isNull("club_pw")) {
                    club.setClub_pw(clubJsonObj.getString("club_pw"));
                }

                if (!clubJsonObj.isNull("child_number")) {
                    club.setChild_number(clubJsonObj.getInt("child_number"));
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return club;
    }

    /**
     * Accepts two layouts: club_info as an array of clubs, or club_info as an object holding
     * my_club and invite_club arrays, whose clubs are appended in that order. Empty or null text,
     * a missing club_info or unparseable text gives an empty list; the returned list is never
     * null.
     */
    public static ArrayList<Group> getInstances(String jsonStr) {
        ArrayList<Group> clubs = new ArrayList<>();
        JSONObject jsonObj;

        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                jsonObj = new JSONObject(jsonStr);
                if (!jsonObj.isNull("club_info")) {
                    Object clubJson = jsonObj.get("club_info");
                    if (clubJson instanceof JSONArray) {
                        clubs.addAll(parseGroup(jsonObj, "club_info"));
                    } else {
                        JSONObject clubJsonObj = (JSONObject) clubJson;
                        if (!clubJsonObj.isNull("my_club")) {
                            clubs.addAll(parseGroup(clubJsonObj, "my_club"));
                        }

                        if (!clubJsonObj.isNull("invite_club")) {
                            clubs.addAll(parseGroup(clubJsonObj, "invite_club"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return clubs;
    }

    /**
     * Reads the array under tag and converts each element, skipping entries that newInstance
     * rejects. If tag does not hold an array, or an element is not an object, the JSONException
     * ends the loop and the clubs collected so far are returned.
     */
    private static ArrayList<Group> parseGroup(JSONObject clubsJson, String tag) {
        ArrayList<Group> myClubs = new ArrayList<>();

        try {
            JSONArray clubInfos = clubsJson.getJSONArray(tag);
            for (int i = 0; i < clubInfos.length(); i++) {
                Group club = Group.newInstance(clubInfos.getJSONObject(i));
                if (club != null)
                    myClubs.add(club);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return myClubs;
    }

    /**
     * Collects the friend ids as strings and returns List.toString, so ids 5 and 9 give "[5, 9]";
     * a null or empty list gives an empty string.
     */
    public String getInviteFriends(List<Friend> invitingFriends) {
        List<String> friendIds = new ArrayList<>();

        if (invitingFriends != null && invitingFriends.size() > 0) {
            for (Friend friend : invitingFriends) {
                friendIds.add(String.valueOf(friend.getId()));
            }

            return friendIds.toString();
        } else
            return "";
    }
}
