/*
 * Stand-in backend: people. It keeps who follows and who blocks whom, the messages between users (read or not,
 * deleted for one side, chats pinned), the notifications it creates when others follow, like or comment (others'
 * areas hand theirs in through notify), which ones were viewed, and each user's notification switches (the
 * user's own and one set per club). Friends and search answer from the accounts' names and photos. The notices
 * users must read once (all users, or those of a country) come from the catalogue (key "people", "must_read").
 */
package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class People {
    /** Notification types (NotificationItemView) and the object types their labels are indexed by. */
    public static final int COMMENT = 2, FOLLOW = 3, LIKE = 6, COMMENT_ALSO = 9, LIKE_COMMENT = 15;
    public static final int ON_POST = 0, ON_WORKOUT = 1, ON_COMMENT = 2, ON_SHARE = 12;
    /** The switches of getNotifySetting.php: a user's comments and likes; a club's records, chat and the rest. */
    static final int[] USER_SWITCHES = {1, 2}, CLUB_SWITCHES = {30, 31, 32};
    static final int COUNTS_CACHE_TYPE = 5;

    /** A message between two users; status 1 once the receiver has read it. */
    public static class Message {
        public String id, from, to, content, imageUrl;
        public int contentType, status;
        public long time;
        /** The uids that deleted the conversation holding this message. */
        public final Set<String> deletedFor = ConcurrentHashMap.newKeySet();
    }

    /** A notification to a user: what happened (type) on which object, by whom (newest sender last). */
    public static class Note {
        public String id, to, linkId;
        public int type, objType;
        public long time;
        public boolean viewed;
        public final List<String> from = new CopyOnWriteArrayList<>();
    }

    private final BackendServer server;
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private final List<Note> notes = new CopyOnWriteArrayList<>();
    /** uid -> "receiver_type:target_id" of the chats pinned on top. */
    private final Map<String, Set<String>> pins = new ConcurrentHashMap<>();
    /** "uid:club_id:notify_type" -> on_off (club_id empty for the user's own switches); absent is on. */
    private final Map<String, Integer> switches = new ConcurrentHashMap<>();
    /** uid -> the must-read notices already handed to that user. */
    private final Map<String, Set<String>> mustReadSeen = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** uid -> the uids that user follows. */
    private final Map<String, Set<String>> following = new ConcurrentHashMap<>();
    /** uid -> the uids that user blocks. */
    private final Map<String, Set<String>> blocking = new ConcurrentHashMap<>();

    People(BackendServer server) {
        this.server = server;
        server.register("FollowFriend.php", this::follow);
        server.register("UnfollowFriend.php", q -> {
            Accounts.Account a = signed(q);
            if (followed(a.uid).remove(q.get("followed_uid"))) countsChanged(a);
            return new JSONObject();
        });
        server.register("blockUser.php", q -> {
            Accounts.Account a = signed(q);
            String other = known(q.get("block_id")).uid;
            Set<String> s = blocking.computeIfAbsent(a.uid, k -> ConcurrentHashMap.newKeySet());
            if (!"1".equals(q.get("block_status"))) s.remove(other);
            else if (s.add(other) && followed(a.uid).remove(other)) countsChanged(a); // a user blocked is no longer followed
            return new JSONObject();
        });
        server.register("isFriendBlock.php", q -> new JSONObject().put("isBlock", blocked(signed(q).uid, q.get("fid")) ? "1" : "0"));
        server.register("isFollowedFriend.php", q -> {
            String uid = signed(q).uid, fid = q.get("fid");
            return new JSONObject().put("isFollowed", followed(uid).contains(fid) ? "1" : "0")
                    .put("isBlock", blocked(uid, fid) ? "1" : "0");
        });
        server.register("getFollowdFriends.php", this::friends);
        server.register("getSimpleFollowedFriends.php", this::friends);
        server.register("getFriendInfo.php", q -> friend(signed(q).uid, known(q.get("fid")).uid));
        server.register("searchFriendSimple.php", this::search);
        server.register("searchFriend.php", this::search);
        server.register("addMessage.php", this::addMessage);
        server.register("getMessage.php", this::getMessages);
        server.register("getMessageUnread.php", this::channels);
        server.register("deleteMessage.php", q -> {
            String uid = signed(q).uid, other = q.get("target_id");
            for (Message m : messages) if (between(m, uid, other)) m.deletedFor.add(uid);
            return new JSONObject();
        });
        server.register("createTopChat.php", q -> {
            pins.computeIfAbsent(signed(q).uid, k -> ConcurrentHashMap.newKeySet()).add(q.get("type") + ":" + q.get("target_id"));
            return new JSONObject();
        });
        server.register("deleteTopChat.php", q -> {
            Set<String> s = pins.get(signed(q).uid);
            if (s == null || !s.remove(q.get("type") + ":" + q.get("target_id"))) {
                throw new BackendServer.Refusal(Accounts.FAIL, "This chat is not pinned.");
            }
            return new JSONObject();
        });
        server.register("getRacesShoesFriendsCount.php", this::counts);
        server.register("getNotificationListWithDate.php", this::notifications);
        server.register("getNotificationUnreadCnt.php", q -> {
            String uid = signed(q).uid;
            int n = 0;
            for (Note t : notes) if (t.to.equals(uid) && !t.viewed && wanted(t, q.get("types"))) n++;
            return new JSONObject().put("unread_cnt", n);
        });
        server.register("setNotificationViewed.php", q -> {
            String uid = signed(q).uid;
            JSONArray ids = new JSONArray(q.get("notification_id"));
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.getJSONArray(i).getString(0);
                for (Note t : notes) if (t.id.equals(id) && t.to.equals(uid)) t.viewed = true;
            }
            return new JSONObject();
        });
        server.register("getMustReadNotify.php", this::mustRead);
        server.register("getNotifySetting.php", q -> {
            String uid = signed(q).uid, club = q.get("club_id");
            JSONArray list = new JSONArray();
            for (int type : club == null ? USER_SWITCHES : CLUB_SWITCHES) {
                list.put(new JSONObject().put("notify_type", type).put("on_off", notifyOn(uid, club, type) ? 1 : 0));
            }
            return new JSONObject().put("setting", list);
        });
        server.register("setNotifySetting.php", q -> {
            String uid = signed(q).uid, club = q.get("club_id");
            int type = Records.integer(q.get("notify_type")), on = Records.integer(q.get("on_off"));
            boolean known = false;
            for (int t : club == null ? USER_SWITCHES : CLUB_SWITCHES) known |= t == type;
            if (!known || on < 0 || on > 1) throw new BackendServer.Refusal(Accounts.FAIL, "Unknown notification setting.");
            switches.put(uid + ":" + (club == null ? "" : club) + ":" + type, on);
            return new JSONObject();
        });
    }

    private Accounts.Account known(String uid) {
        Accounts.Account a = server.accounts.get(uid);
        if (a == null) throw new BackendServer.Refusal(Accounts.FAIL, "No such user.");
        return a;
    }

    private Accounts.Account signed(BackendServer.Request q) {
        return server.accounts.verify(q);
    }

    /** How many users follow this one. */
    public int followers(String uid) {
        int n = 0;
        for (Set<String> s : following.values()) if (s.contains(uid)) n++;
        return n;
    }

    /** Whether a user's notification switch (of a club, or the user's own with a null club) is on. */
    public boolean notifyOn(String uid, String clubId, int notifyType) {
        return switches.getOrDefault(uid + ":" + (clubId == null ? "" : clubId) + ":" + notifyType, 1) == 1;
    }

    /** Tells a user that another liked or commented on a workout of theirs (type LIKE, COMMENT, ...). */
    public void notify(String toUid, String fromUid, int type, String linkId) {
        notify(toUid, fromUid, type, ON_WORKOUT, linkId);
    }

    /**
     * Tells a user what another did (type) on an object (objType: ON_WORKOUT, ON_SHARE, ...) unless it is the
     * user's own doing or the user switched such notifications off (comments: switch 1, likes: switch 2). A
     * notification not yet viewed about the same thing gathers the new sender.
     */
    public synchronized void notify(String toUid, String fromUid, int type, int objType, String linkId) {
        if (toUid == null || toUid.equals(fromUid)) return;
        int sw = type == LIKE || type == LIKE_COMMENT ? 2 : type == COMMENT || type == COMMENT_ALSO ? 1 : 0;
        if (sw != 0 && !notifyOn(toUid, null, sw)) return;
        Note n = null;
        for (Note t : notes) {
            if (!t.viewed && t.to.equals(toUid) && t.type == type && t.objType == objType && t.linkId.equals(linkId)) n = t;
        }
        if (n == null) {
            n = new Note();
            n.id = String.valueOf(nextId.getAndIncrement());
            n.to = toUid;
            n.type = type;
            n.objType = objType;
            n.linkId = linkId;
            notes.add(n);
        }
        n.from.remove(fromUid);
        n.from.add(fromUid);
        n.time = System.currentTimeMillis() / 1000;
    }

    /** The notifications a user was sent, newest first. */
    public List<Note> notes(String uid) {
        List<Note> out = new ArrayList<>();
        for (Note t : notes) if (t.to.equals(uid)) out.add(t);
        out.sort(Comparator.comparingLong((Note t) -> t.time).thenComparingInt(t -> Integer.parseInt(t.id)).reversed());
        return out;
    }

    /** The chats a user pinned on top ("receiver_type:target_id"). */
    public Set<String> pinned(String uid) {
        return pins.getOrDefault(uid, Set.of());
    }

    /** The messages between two users, oldest first. */
    public List<Message> messages(String uid, String otherUid) {
        List<Message> out = new ArrayList<>();
        for (Message m : messages) if (between(m, uid, otherUid)) out.add(m);
        return out;
    }

    private JSONObject follow(BackendServer.Request q) throws Exception {
        Accounts.Account a = signed(q);
        String other = known(q.get("follow_uid")).uid;
        if (other.equals(a.uid)) throw new BackendServer.Refusal(Accounts.FAIL, "You can't follow yourself.");
        if (followed(a.uid).add(other)) {
            countsChanged(a);
            notify(other, a.uid, FOLLOW, ON_POST, a.uid);
        }
        return new JSONObject();
    }

    /**
     * getRacesShoesFriendsCount.php: the races (Races'), shoes and bikes (Profile's) of query_uid and the users it
     * follows.
     */
    private JSONObject counts(BackendServer.Request q) throws Exception {
        signed(q);
        String uid = known(q.get("query_uid")).uid;
        int races = server.races.raceCount(uid), shoes = 0, bikes = 0;
        for (Profile.Shoes s : server.profile.shoes) if (s.uid.equals(uid)) shoes++;
        for (Profile.Bike b : server.profile.bikes) if (b.uid.equals(uid)) bikes++;
        return new JSONObject().put("uid", uid).put("racesCount", String.valueOf(races)).put("shoesCount", String.valueOf(shoes))
                .put("bikesCount", String.valueOf(bikes)).put("friendsCount", String.valueOf(followed(uid).size()));
    }

    /** The user's counts (getRacesShoesFriendsCount.php, cache type 5) changed: the app's copy is stale now. */
    private void countsChanged(Accounts.Account a) {
        server.accounts.touch(a.uid, COUNTS_CACHE_TYPE);
    }

    /** A user as the friend lists read one (Friend.newInstance and newInstance2), seen by the viewer. */
    private JSONObject friend(String viewer, String uid) throws Exception {
        Accounts.Account a = known(uid);
        String icon = a.profile.get("img_url");
        return new JSONObject().put("fid", uid).put("uid", uid).put("name", a.profile.getOrDefault("name", ""))
                .put("icon", icon == null ? "" : icon).put("isFollowed", followed(viewer).contains(uid) ? "1" : "0")
                .put("follower_cnt", String.valueOf(followers(uid)));
    }

    /** The users that query_uid (or the caller) follows, by name. */
    private JSONObject friends(BackendServer.Request q) throws Exception {
        String viewer = signed(q).uid;
        String of = q.get("query_uid") == null ? viewer : known(q.get("query_uid")).uid;
        List<Accounts.Account> users = new ArrayList<>();
        for (String uid : followed(of)) if (server.accounts.get(uid) != null) users.add(server.accounts.get(uid));
        users.sort(Comparator.comparing(u -> u.profile.getOrDefault("name", "").toLowerCase()));
        JSONArray list = new JSONArray();
        for (Accounts.Account u : users) list.put(friend(viewer, u.uid));
        return new JSONObject().put("friends", list);
    }

    /** Users whose name holds friend_name, in sign-up order, from offset, at most limit of them. */
    private JSONObject search(BackendServer.Request q) throws Exception {
        String viewer = signed(q).uid, name = q.get("friend_name");
        if (name == null || name.trim().isEmpty()) throw new BackendServer.Refusal(Accounts.FAIL, "Type a name to search for.");
        List<Accounts.Account> found = new ArrayList<>();
        for (Accounts.Account a : server.accounts.all()) {
            String n = a.profile.get("name");
            if (n != null && n.toLowerCase().contains(name.trim().toLowerCase()) && !blocked(a.uid, viewer)) found.add(a);
        }
        found.sort(Comparator.comparingInt(a -> Integer.parseInt(a.uid)));
        int from = Records.integer(q.get("offset")), limit = q.get("limit") == null ? 50 : Records.integer(q.get("limit"));
        JSONArray list = new JSONArray();
        for (int i = from; i < found.size() && i < from + limit; i++) list.put(friend(viewer, found.get(i).uid));
        return new JSONObject().put("friends", list);
    }

    private static boolean between(Message m, String uid, String other) {
        return !m.deletedFor.contains(uid) && (m.from.equals(uid) && m.to.equals(other) || m.from.equals(other) && m.to.equals(uid));
    }

    /** A message as MyMessage.newInstance reads it. */
    private JSONObject toJson(Message m) throws Exception {
        Accounts.Account a = server.accounts.get(m.from);
        return new JSONObject().put("id", m.id).put("user_id", Long.parseLong(m.from)).put("name", a.profile.get("name"))
                .put("img_url", a.profile.get("img_url")).put("status", m.status).put("content_type", m.contentType)
                .put("content", m.content).put("image", m.imageUrl).put("thumbnail", m.imageUrl).put("create_time", m.time);
    }

    /** addMessage.php: text (content type 0) or a photo (1, part "image") from the caller to another user. */
    private JSONObject addMessage(BackendServer.Request q) throws Exception {
        Accounts.Account a = signed(q);
        if (Records.integer(q.get("receiver_type")) != 0) throw new BackendServer.Refusal(Accounts.FAIL, "Only messages to a user are served.");
        String to = known(q.get("target_id")).uid;
        if (blocked(to, a.uid)) throw new BackendServer.Refusal(Accounts.FAIL, "This user doesn't take your messages.");
        Message m = new Message();
        m.from = a.uid;
        m.to = to;
        m.contentType = Records.integer(q.get("content_type"));
        m.content = q.get("content");
        if (q.files.containsKey("image")) m.imageUrl = server.storeFile("message_" + q.get("image"), q.files.get("image"));
        if (m.contentType == 1 ? m.imageUrl == null : m.content == null || m.content.trim().isEmpty()) {
            throw new BackendServer.Refusal(Accounts.FAIL, "The message is empty.");
        }
        m.id = String.valueOf(nextId.getAndIncrement());
        m.time = System.currentTimeMillis() / 1000;
        messages.add(m);
        return new JSONObject().put("messages", new JSONArray().put(toJson(m)));
    }

    /**
     * getMessage.php: the newest (at most limit) messages with the other user sent after start_date and before
     * end_date, oldest first; those to the caller are read from now on.
     */
    private JSONObject getMessages(BackendServer.Request q) throws Exception {
        String uid = signed(q).uid, other = q.get("target_id");
        long start = Long.parseLong(q.get("start_date")), end = Long.parseLong(q.get("end_date"));
        List<Message> in = new ArrayList<>();
        for (Message m : messages(uid, other)) if (m.time > start && m.time < end) in.add(m);
        int limit = q.get("limit") == null ? in.size() : Records.integer(q.get("limit"));
        JSONArray list = new JSONArray();
        for (Message m : in.subList(Math.max(0, in.size() - limit), in.size())) {
            if (m.to.equals(uid)) m.status = 1;
            list.put(toJson(m));
        }
        return new JSONObject().put("messages", list);
    }

    /** getMessageUnread.php: the caller's chats (only those with unread messages unless full_list), pinned first. */
    private JSONObject channels(BackendServer.Request q) throws Exception {
        String uid = signed(q).uid;
        Map<String, Message> last = new ConcurrentHashMap<>();
        Map<String, Integer> unread = new ConcurrentHashMap<>();
        for (Message m : messages) {
            if (m.deletedFor.contains(uid) || !m.from.equals(uid) && !m.to.equals(uid)) continue;
            String other = m.from.equals(uid) ? m.to : m.from;
            last.put(other, m);
            unread.merge(other, m.to.equals(uid) && m.status == 0 ? 1 : 0, Integer::sum);
        }
        Set<String> pinned = pinned(uid);
        List<String> others = new ArrayList<>(last.keySet());
        others.sort(Comparator.comparing((String o) -> !pinned.contains("0:" + o)).thenComparing(o -> -Integer.parseInt(last.get(o).id)));
        JSONArray list = new JSONArray();
        for (String o : others) {
            if (unread.get(o) == 0 && !"true".equals(q.get("full_list"))) continue;
            Accounts.Account a = server.accounts.get(o);
            list.put(new JSONObject().put("target_id", Long.parseLong(o)).put("receiver_type", 0)
                    .put("name", a.profile.getOrDefault("name", "")).put("logo", a.profile.get("img_url"))
                    .put("unread", unread.get(o)).put("last_msg", toJson(last.get(o))).put("pin", pinned.contains("0:" + o) ? 1 : 0));
        }
        return new JSONObject().put("unread_list", list);
    }

    /**
     * Whether the app asks for a notification: types maps notification types to the object types wanted; a type
     * it doesn't name is not narrowed.
     */
    private static boolean wanted(Note t, String types) throws Exception {
        if (types == null || types.isEmpty()) return true;
        JSONArray objs = new JSONObject(types).optJSONArray(String.valueOf(t.type));
        if (objs == null) return true;
        for (int i = 0; i < objs.length(); i++) if (objs.getString(i).equals(String.valueOf(t.objType))) return true;
        return false;
    }

    /** getNotificationListWithDate.php: the caller's notifications posted before "before", newest first, at most limit. */
    private JSONObject notifications(BackendServer.Request q) throws Exception {
        String uid = signed(q).uid;
        long before = Long.parseLong(q.get("before"));
        int limit = Records.integer(q.get("limit"));
        JSONArray list = new JSONArray();
        for (Note t : notes(uid)) {
            if (t.time >= before || !wanted(t, q.get("types"))) continue;
            if (list.length() == limit) break;
            JSONArray from = new JSONArray();
            for (int i = t.from.size() - 1; i >= 0; i--) {
                Accounts.Account a = server.accounts.get(t.from.get(i));
                from.put(new JSONObject().put("uid", a.uid).put("name", a.profile.getOrDefault("name", "")).put("icon", a.profile.get("img_url")));
            }
            list.put(new JSONObject().put("id", t.id).put("uid", uid).put("type", t.type).put("isViewed", t.viewed ? 1 : 0)
                    .put("postTime", t.time).put("obj", new JSONObject().put("from", from).put("id", t.linkId)
                            .put("type", t.objType).put("uid", uid)));
        }
        return new JSONObject().put("notifys", list);
    }

    /**
     * getMustReadNotify.php: the catalogue's notices for this user (for all, or for the users of a country) not
     * handed to the user yet; each is handed once.
     */
    private JSONObject mustRead(BackendServer.Request q) throws Exception {
        Accounts.Account a = signed(q);
        Set<String> seen = mustReadSeen.computeIfAbsent(a.uid, k -> ConcurrentHashMap.newKeySet());
        JSONArray all = server.catalogue.getJSONObject("people").getJSONArray("must_read"), list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            String country = n.optString("country_id", null);
            if ((country == null || country.equals(a.profile.get("country_id"))) && seen.add(n.getString("id"))) {
                list.put(new JSONObject().put("id", n.getString("id")).put("type", n.getInt("type")).put("isViewed", 0)
                        .put("postTime", System.currentTimeMillis() / 1000).put("extra", n.getJSONObject("extra")));
            }
        }
        return new JSONObject().put("notifys", list);
    }

    /** The uids a user follows. */
    public Set<String> followed(String uid) {
        return following.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    /** Whether a user blocks the other. */
    public boolean blocked(String uid, String otherUid) {
        Set<String> s = blocking.get(uid);
        return s != null && s.contains(otherUid);
    }
}
