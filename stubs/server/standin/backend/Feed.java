/*
 * Stand-in backend: the feed. It answers the wall (GetWallRecord.php and GetWallRecordDetail.php) from the
 * records that Records keeps and the shares and events kept here, newest first and in pages, without the
 * posts of blocked users; it keeps the shares users post with their photos (served back under /files/), the
 * likes and comments of shares and events (People tells the owners), the comment likes (handing record
 * comments on to Records and feedback comments to Profile), the read marks of events, the reported posts and
 * the short URLs it issues. The events, the slider and top banners, the ads boards and the run totals that
 * earn a pop-up are catalogue.json's "feed"; each image named there is served as a plain PNG, each ads board as
 * a small page. The pop-up events of an uploaded record (getEvent.php) are worked out from the owner's records
 * and given once; a longest run among them also goes on the wall as the owner's achievement, and a fastest run
 * carries the owner's place among the users of their age category (from the profile's gender and birthday).
 */
package standin.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Feed {
    /** The wall's record types: a training record (kept by Records), an event, a user's share. */
    public static final int RECORD = 1, EVENT = 2, SHARE = 3;
    /** The event types the app shows as a longest distance and as text with photos (shares are shown so). */
    static final int LONGEST_DISTANCE = 25, TEXT_AND_PHOTOS = 30;
    /**
     * The walls served (locate_type): new posts of everyone, the users of the owner's country, the owner and the
     * users followed, a club's members, a club's bulletins (nothing posts one), shares.
     */
    static final int WALL_NEW = 0, WALL_LOCAL = 1, WALL_FRIENDS = 3, WALL_CLUB = 8, WALL_BULLETIN = 9, WALL_SHARES = 10;

    /** A share (a user's post), an event of the catalogue or a user's achievement, as the wall lists them. */
    public static class Item {
        public String id, uid, text;
        public int recordType, type, shareType;
        /** UTC seconds. */
        public long createTime;
        /** The fields of an event (the catalogue's title, url, ...; an achievement's record and figures). */
        public JSONObject fields = new JSONObject();
        public final List<Records.Photo> photos = new CopyOnWriteArrayList<>();
        public final Set<String> likes = ConcurrentHashMap.newKeySet();
        /** Newest first. */
        public final List<Records.Comment> comments = new CopyOnWriteArrayList<>();
        /** The uids who opened the event. */
        public final Set<String> readers = ConcurrentHashMap.newKeySet();
    }

    /** A post someone reported: the record or feed item id, the app's event type (0 for a record) and the reason. */
    public static class Report {
        public String uid, postId, reason;
        public int postType;
    }

    private final BackendServer server;
    private final JSONObject catalogue;
    private final Map<String, Item> items = new ConcurrentHashMap<>();
    private final Map<String, Records.Comment> comments = new ConcurrentHashMap<>();
    public final List<Report> reports = new CopyOnWriteArrayList<>();
    private final Map<String, String> shortUrls = new ConcurrentHashMap<>();
    /** uid:record id of the records whose pop-up events were given. */
    public final Set<String> popupsGiven = ConcurrentHashMap.newKeySet();
    private final Map<String, String> files = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final AtomicInteger nextCommentId = new AtomicInteger(900001);

    Feed(BackendServer server) {
        this.server = server;
        catalogue = server.catalogue.optJSONObject("feed");
        JSONArray events = catalogue.optJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            addEvent(events.optJSONObject(i));
        }
        server.register("GetWallRecord.php", this::wall);
        server.register("GetWallRecordDetail.php", this::wallDetail);
        server.register("getEventFeedById.php", r -> {
            String viewer = signed(r).uid;
            return itemJson(item(r, r.get("share_id") != null ? "share_id" : "event_feed_id"), viewer);
        });
        server.register("addEventFeedRead.php", r -> {
            item(r, "event_feed_id").readers.add(signed(r).uid);
            return new JSONObject();
        });
        server.register("getEventCommentList.php", this::commentList);
        server.register("setEventLikeV2.php", r -> like(r, item(r, "event_feed_id")));
        server.register("addEventCommentV2.php", r -> comment(r, item(r, "event_feed_id")));
        server.register("setCommentLike.php", this::likeComment);
        server.register("setEventLike.php", r -> like(r, achievement(r)));
        server.register("addEventComment.php", r -> comment(r, achievement(r)));
        server.register("getEventLikeListV2.php", r -> {
            signed(r);
            return new JSONObject().put("likes", server.records.users(item(r, "event_id").likes));
        });
        server.register("postNewShare.php", this::postShare);
        server.register("postNewSharePhotos.php", this::postSharePhoto);
        server.register("reportPost.php", this::report);
        server.register("getShortUrl.php", this::shortUrl);
        server.register("getSliderBanners.php", r -> {
            server.accounts.verify(r);
            return new JSONObject().put("banners", server.withCatalogueImages(catalogue.getJSONArray("banners"), "image"));
        });
        server.register("getIndexTopBanner.php", this::topBanner);
        server.register("showAdsBoard.php", this::adsBoard);
        server.register("getEvent.php", this::popupEvents);
    }

    /** An event of the catalogue, on the wall from its create_time on, with its photos served here. */
    private void addEvent(JSONObject e) {
        Item it = new Item();
        it.id = String.valueOf(nextId.getAndIncrement());
        it.recordType = EVENT;
        it.type = e.optInt("type");
        it.createTime = e.optLong("create_time");
        it.text = e.optString("description");
        it.fields = e;
        JSONArray images = e.optJSONArray("images");
        for (int p = 0; images != null && p < images.length(); p++) {
            Records.Photo photo = new Records.Photo();
            photo.url = server.catalogueImage(images.optString(p));
            photo.width = photo.height = 48;
            it.photos.add(photo);
        }
        items.put(it.id, it);
    }

    /** The share or event with this id, or null. */
    public Item item(String id) {
        return id == null ? null : items.get(id);
    }

    /** A user's shares and achievements, newest first. */
    public List<Item> postsOf(String uid) {
        List<Item> out = new ArrayList<>();
        for (Item it : items.values()) if (uid.equals(it.uid)) out.add(it);
        out.sort(NEWEST);
        return out;
    }

    private static final Comparator<Item> NEWEST = Comparator.comparingLong((Item i) -> i.createTime)
            .thenComparingInt(i -> Integer.parseInt(i.id)).reversed();

    private Accounts.Account signed(BackendServer.Request r) {
        return server.accounts.verify(r);
    }

    private Item item(BackendServer.Request r, String field) {
        Item it = item(r.get(field));
        if (it == null) throw new BackendServer.Refusal(Accounts.FAIL, "No such post.");
        return it;
    }

    /** The achievement an old-style event call names by its timeline id and record (link_id). */
    private Item achievement(BackendServer.Request r) {
        Item it = item(r, "timeline_id");
        if (!String.valueOf(r.get("link_id")).equals(it.fields.optString("rid"))) {
            throw new BackendServer.Refusal(Accounts.FAIL, "No such post.");
        }
        return it;
    }

    /** Whether the viewer sees posts of the owner: neither blocks the other. */
    private boolean unblocked(String viewer, String owner) {
        return owner == null || !(server.people.blocked(viewer, owner) || server.people.blocked(owner, viewer));
    }

    /** Whether the viewer may see the record on the wall: Records lets them see it and neither blocks the other. */
    private boolean visible(Records.Record rec, String viewer) {
        return server.records.canSee(rec, viewer) && unblocked(viewer, rec.uid);
    }

    /** One wall entry: a record or an item, with the time the wall is ordered and paged by. */
    private static final class Entry {
        final Records.Record record;
        final Item item;
        final long time;
        final int id;

        Entry(Records.Record record, Item item) {
            this.record = record;
            this.item = item;
            time = record != null ? record.createTime : item.createTime;
            id = Integer.parseInt(record != null ? record.id : item.id);
        }
    }

    /**
     * A page of the wall, newest first: the ids and types of up to limit records made at or before before_date,
     * each with the other posts listed between it and the record before it, the oldest record also with those
     * older than it (the app pages on from the last record of a page and sends event_before_date equal to
     * before_date); a wall without records (the shares tab) pages its posts by before_date. The new posts tab
     * holds every record the viewer may see, every share and achievement and the catalogue's events; the local
     * tab the records, shares and achievements of the viewer and of the users whose profile has the viewer's
     * country; the friends tab those of the viewer and of the users followed; the shares tab all but the
     * records; a club's wall the records of its members.
     */
    private JSONObject wall(BackendServer.Request r) throws JSONException {
        String viewer = signed(r).uid;
        int type = Records.integer(r.get("locate_type"));
        if (type != WALL_NEW && type != WALL_LOCAL && type != WALL_FRIENDS && type != WALL_CLUB && type != WALL_BULLETIN
                && type != WALL_SHARES) {
            throw new BackendServer.Refusal(Accounts.FAIL, "No such wall.");
        }
        boolean club = type == WALL_CLUB || type == WALL_BULLETIN, everyone = type == WALL_NEW || type == WALL_SHARES;
        Set<String> friends = club ? new HashSet<>(server.clubs.members(r.get("club_id")))
                : type == WALL_LOCAL ? compatriots(viewer) : server.people.followed(viewer);
        List<Entry> all = new ArrayList<>();
        if (type != WALL_SHARES && type != WALL_BULLETIN) {
            for (Records.Record rec : server.records.all()) {
                if (visible(rec, viewer) && (type == WALL_NEW || (!club && rec.uid.equals(viewer)) || friends.contains(rec.uid))) {
                    all.add(new Entry(rec, null));
                }
            }
        }
        for (Item it : club ? List.<Item>of() : items.values()) {
            boolean shown = it.uid == null ? everyone
                    : unblocked(viewer, it.uid) && (everyone || it.uid.equals(viewer) || friends.contains(it.uid));
            if (shown) all.add(new Entry(null, it));
        }
        all.sort(Comparator.comparingLong((Entry e) -> e.time).thenComparingInt(e -> e.id).reversed());
        long before = r.get("before_date") == null ? Long.MAX_VALUE : Long.parseLong(r.get("before_date"));
        int limit = r.get("limit") == null ? 10 : Records.integer(r.get("limit"));
        List<Entry> page = new ArrayList<>(), held = new ArrayList<>();
        int records = 0;
        boolean taken = false;
        for (Entry e : all) {
            if (e.record == null) {
                held.add(e);
                continue;
            }
            taken = e.time <= before && records < limit;
            if (taken) {
                page.addAll(held);
                page.add(e);
                records++;
            }
            held.clear();
        }
        if (held.size() == all.size()) {
            for (Entry e : held) if (e.time <= before && page.size() < limit) page.add(e);
        } else if (taken) {
            page.addAll(held);
        }
        JSONArray list = new JSONArray();
        for (Entry e : page) {
            if (e.record != null) {
                list.put(new JSONObject().put("record_type", RECORD).put("record_id", e.record.id)
                        .put("CreateTime", String.valueOf(e.time)).put("isRace", e.record.isRace ? "1" : "0"));
            } else {
                list.put(new JSONObject().put("record_type", e.item.recordType).put("content",
                        new JSONObject().put("id", e.item.id).put("create_time", String.valueOf(e.time))));
            }
        }
        return new JSONObject().put("records_list", list);
    }

    /** The uids of the users whose profile has the viewer's country (none when the viewer has none). */
    private Set<String> compatriots(String viewer) {
        String country = server.accounts.get(viewer).profile.get("country_id");
        Set<String> out = new HashSet<>();
        for (Accounts.Account a : server.accounts.all()) {
            if (country != null && country.equals(a.profile.get("country_id"))) out.add(a.uid);
        }
        return out;
    }

    /** The posts of a page in full: record_id and record_types are parallel lists like [["12", "3"]]. */
    private JSONObject wallDetail(BackendServer.Request r) throws JSONException {
        String viewer = signed(r).uid;
        String[] ids = list(r.get("record_id")), types = list(r.get("record_types"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length && i < types.length; i++) {
            if (Records.integer(types[i]) == RECORD) {
                Records.Record rec = server.records.get(ids[i]);
                if (rec != null && visible(rec, viewer)) out.put(server.records.toJson(rec, viewer));
            } else if (item(ids[i]) != null) {
                out.put(itemJson(item(ids[i]), viewer));
            }
        }
        return new JSONObject().put("records", out);
    }

    private static String[] list(String s) {
        String inner = s == null ? "" : s.replaceAll("[\\[\\]\" ]", "");
        return inner.isEmpty() ? new String[0] : inner.split(",");
    }

    /** A share or event as TrainingRecord.getInstanceForWall reads it; what the app shows is in "json". */
    private JSONObject itemJson(Item it, String viewer) throws JSONException {
        JSONObject json = new JSONObject(it.fields.toString()).put("create_time", it.createTime)
                .put("description", it.text).put("showLike", 1).put("showComment", 1);
        JSONObject o = new JSONObject().put("record_type", it.recordType).put("id", it.id)
                .put("create_time", String.valueOf(it.createTime)).put("type", String.valueOf(it.type));
        if (it.uid != null) {
            JSONObject owner = server.records.user(it.uid, "icon");
            json.put("creator", Long.parseLong(it.uid)).put("title", owner.optString("name"));
            if (it.recordType == SHARE) json.put("share_type", it.shareType);
            o.put("user_name", owner.opt("name")).put("user_pic", owner.opt("icon"));
        }
        JSONArray images = new JSONArray();
        for (Records.Photo p : it.photos) {
            images.put(new JSONObject().put("thumb_link", p.url).put("photo_link", p.url).put("photo_description", p.description)
                    .put("size", new JSONObject().put("width", String.valueOf(p.width)).put("height", String.valueOf(p.height))));
        }
        json.put("image_count", images.length()).put("images", images);
        JSONArray cs = new JSONArray();
        for (Records.Comment c : it.comments) cs.put(server.records.toJson(c, viewer));
        return o.put("json", json.toString()).put("comments", cs).put("comment_cnt", String.valueOf(it.comments.size()))
                .put("comment_total", it.comments.size()).put("likes", server.records.users(it.likes)).put("like_cnt", it.likes.size())
                .put("is_liked", it.likes.contains(viewer) ? "1" : "0");
    }

    private JSONObject commentList(BackendServer.Request r) throws JSONException {
        String viewer = signed(r).uid;
        Item it = item(r, r.get("share_id") != null ? "share_id" : "event_feed_id");
        JSONArray cs = new JSONArray();
        for (Records.Comment c : it.comments) cs.put(server.records.toJson(c, viewer));
        return new JSONObject().put("comments", cs);
    }

    /** Likes a share or event for the user, or takes the like back when given twice; its owner is told of a like. */
    private JSONObject like(BackendServer.Request r, Item it) throws JSONException {
        String uid = signed(r).uid;
        boolean liked = !it.likes.remove(uid) && it.likes.add(uid);
        if (liked) server.people.notify(it.uid, uid, People.LIKE, People.ON_SHARE, it.id);
        return new JSONObject().put("isLike", liked ? 1 : 0).put("like_cnt", it.likes.size())
                .put("timelineId", it.id).put("rid", it.fields.opt("rid"));
    }

    /** A comment on a share or event, told to its owner: text, or a photo (part "image") that is served back. */
    private JSONObject comment(BackendServer.Request r, Item it) throws JSONException {
        String uid = signed(r).uid;
        Records.Comment c = new Records.Comment();
        c.text = r.get("comment_content");
        byte[] image = r.files.get("image");
        if (image != null) c.imageUrl = server.storeFile("comment_" + r.get("image"), image);
        if (c.imageUrl == null && (c.text == null || c.text.trim().isEmpty())) {
            throw new BackendServer.Refusal(Accounts.FAIL, "A comment needs a text or a photo.");
        }
        c.id = String.valueOf(nextCommentId.getAndIncrement());
        c.uid = uid;
        c.time = System.currentTimeMillis() / 1000;
        it.comments.add(0, c);
        comments.put(c.id, c);
        server.people.notify(it.uid, uid, People.COMMENT, People.ON_SHARE, it.id);
        return new JSONObject().put("comment_id", c.id).put("comment_content", c.imageUrl != null ? c.imageUrl : c.text)
                .put("comment_cnt", it.comments.size()).put("timelineId", it.id).put("rid", it.fields.opt("rid"));
    }

    /** Likes a comment of a share or event, or hands the comment id on to Records' record comments or Profile's feedback ones. */
    private JSONObject likeComment(BackendServer.Request r) throws JSONException {
        String uid = signed(r).uid, id = r.get("comment_id");
        Records.Comment c = comments.get(String.valueOf(id));
        boolean liked;
        if (c == null) {
            liked = server.records.comment(id) != null ? server.records.likeComment(id, uid) : server.profile.likeComment(id, uid);
        } else {
            liked = !c.likes.remove(uid) && c.likes.add(uid);
        }
        return new JSONObject().put("isLike", liked ? 1 : 0);
    }

    private JSONObject postShare(BackendServer.Request r) throws JSONException {
        String uid = signed(r).uid;
        String text = r.get("share_content");
        if (text == null || text.isEmpty()) throw new BackendServer.Refusal(Accounts.FAIL, "A share needs a text.");
        Item it = new Item();
        it.id = String.valueOf(nextId.getAndIncrement());
        it.uid = uid;
        it.recordType = SHARE;
        it.type = TEXT_AND_PHOTOS;
        it.shareType = Records.integer(r.get("share_type"));
        it.text = text;
        it.createTime = System.currentTimeMillis() / 1000;
        items.put(it.id, it);
        return new JSONObject().put("share_id", it.id);
    }

    /** A photo of the user's own share (part "image"), kept with its size and served under /files/. */
    private JSONObject postSharePhoto(BackendServer.Request r) throws Exception {
        String uid = signed(r).uid;
        Item it = item(r, "share_id");
        byte[] image = r.files.get("image");
        if (it.recordType != SHARE || !it.uid.equals(uid)) throw new BackendServer.Refusal(Accounts.FAIL, "Not your share.");
        if (image == null) throw new BackendServer.Refusal(Accounts.FAIL, "No photo was sent.");
        Records.Photo p = new Records.Photo();
        p.id = it.id + "_" + (it.photos.size() + 1);
        p.url = server.storeFile("share" + it.id + "_" + r.get("image"), image);
        p.description = r.get("description");
        p.measure(image);
        it.photos.add(p);
        return new JSONObject().put("photo_id", p.id).put("img_url", p.url);
    }

    private JSONObject report(BackendServer.Request r) throws JSONException {
        Report rep = new Report();
        rep.uid = signed(r).uid;
        rep.postId = r.get("event_id");
        rep.postType = Records.integer(r.get("event_type"));
        rep.reason = r.get("reason");
        boolean known = rep.postType == 0 ? server.records.get(rep.postId) != null : item(rep.postId) != null;
        if (!known) throw new BackendServer.Refusal(Accounts.FAIL, "No such post.");
        reports.add(rep);
        return new JSONObject().put("report_id", reports.size());
    }

    /** Issues a short URL for the one sent (the same one again for the same URL). */
    private JSONObject shortUrl(BackendServer.Request r) throws JSONException {
        signed(r);
        String url = r.get("url");
        if (url == null || url.isEmpty()) throw new BackendServer.Refusal(Accounts.FAIL, "No URL was sent.");
        for (Map.Entry<String, String> e : shortUrls.entrySet()) {
            if (e.getValue().equals(url)) return new JSONObject().put("short_url", e.getKey());
        }
        String s = "http://127.0.0.1:" + server.port() + "/s/" + Integer.toString(shortUrls.size() + 1, 36);
        shortUrls.put(s, url);
        return new JSONObject().put("short_url", s);
    }

    private JSONObject topBanner(BackendServer.Request r) throws JSONException {
        server.accounts.verify(r);
        JSONArray icons = new JSONArray(catalogue.getJSONArray("dragicons").toString());
        for (int i = 0; i < icons.length(); i++) {
            JSONObject icon = icons.getJSONObject(i).getJSONObject("icon_area");
            JSONArray images = icon.getJSONArray("images");
            for (int p = 0; p < images.length(); p++) images.put(p, server.catalogueImage(images.getString(p)));
        }
        return new JSONObject().put("dragicons", icons).put("om_status", server.withCatalogueImages(catalogue.getJSONArray("om_status"), "image"));
    }

    /** The ads board of a page (show_page): its top and bottom boards, each a small page served here. */
    private JSONObject adsBoard(BackendServer.Request r) throws JSONException {
        server.accounts.verify(r);
        JSONObject board = catalogue.getJSONObject("ads_boards").optJSONObject(String.valueOf(r.get("show_page")));
        JSONObject out = new JSONObject();
        if (board == null) return out;
        for (String where : new String[]{"", "bottom_"}) {
            if (!board.has(where + "html")) continue;
            String name = r.get("show_page") + "_" + where + "board.html";
            String url = files.computeIfAbsent(name, n -> server.storeFile(n,
                    board.optString(where + "html").getBytes(StandardCharsets.UTF_8)));
            out.put(where + "board_url", url).put(where + "board_height", board.getInt(where + "height"))
                    .put(where.isEmpty() ? "need_auth" : "bottom_need_auth", 0);
        }
        return out;
    }

    /**
     * The pop-up events of the user's record, given once: the widest period (month 6xxx, year 7xxx, all time
     * 8xxx) in which it is the first record (xx06), else the widest in which it is the longest of its type
     * among others (xx04, which also goes on the wall), else, for a run, the widest in which it is the fastest
     * over the longest race distance it covers (xx00-xx03: 5K, 10K, 21K, 42K, at its average speed) with the
     * owner's category ranking of the month; and the catalogue's run total of the month that the record
     * reached (6008).
     */
    private JSONObject popupEvents(BackendServer.Request r) throws JSONException {
        String uid = signed(r).uid;
        String[] rids = list(r.get("rids"));
        Records.Record rec = rids.length == 0 ? null : server.records.get(rids[0]);
        JSONArray events = new JSONArray();
        if (rec == null || !rec.uid.equals(uid)) return new JSONObject().put("rid", 0).put("events", events);
        if (popupsGiven.add(uid + ":" + rec.id)) {
            Calendar at = utc(rec.datetimeUtc);
            int first = 8, longest = 8, sameType = 9, race = -1;
            for (int i = 0; Records.isRun(rec.typeId) && Summaries.speed(rec) > 0 && i < Summaries.RACE_KM.length; i++) {
                if (rec.distanceKm >= Summaries.RACE_KM[i]) race = i;
            }
            int fastest = race < 0 ? 5 : 8;
            double monthRun = 0;
            for (Records.Record o : server.records.of(uid)) {
                if (o == rec) continue;
                Calendar c = utc(o.datetimeUtc);
                int period = c.get(Calendar.YEAR) != at.get(Calendar.YEAR) ? 8
                        : c.get(Calendar.MONTH) != at.get(Calendar.MONTH) ? 7 : 6;
                if (o.datetimeUtc < rec.datetimeUtc) first = Math.min(first, period - 1);
                if (o.typeId == rec.typeId) sameType = Math.min(sameType, period);
                if (o.typeId == rec.typeId && o.distanceKm >= rec.distanceKm) longest = Math.min(longest, period - 1);
                if (race >= 0 && Records.isRun(o.typeId) && o.distanceKm >= Summaries.RACE_KM[race]
                        && Summaries.speed(o) >= Summaries.speed(rec)) fastest = Math.min(fastest, period - 1);
                if (period == 6 && Records.isRun(o.typeId) && o.datetimeUtc < rec.datetimeUtc) monthRun += o.distanceKm;
            }
            JSONObject content = new JSONObject().put("rid", rec.id).put("year", at.get(Calendar.YEAR))
                    .put("month", at.get(Calendar.MONTH) + 1).put("distance", (int) rec.distanceKm)
                    .put("duration", rec.timeInterval);
            if (first >= 6) {
                events.put(new JSONObject().put("type", first * 1000 + 6).put("content", content));
            } else if (longest >= 6 && sameType <= longest) {
                events.put(new JSONObject().put("type", longest * 1000 + 4).put("content", content));
                postAchievement(rec, new JSONObject(content.toString()).put("event_num", longest * 1000 + 4));
            } else if (fastest >= 6) {
                events.put(new JSONObject().put("type", fastest * 1000 + race).put("content", categoryRank(rec, race,
                        new JSONObject(content.toString()).put("duration", Summaries.raceTime(rec, Summaries.RACE_KM[race])))));
            }
            JSONArray totals = catalogue.getJSONArray("run_totals_km");
            for (int i = 0; Records.isRun(rec.typeId) && i < totals.length(); i++) {
                int t = totals.getInt(i);
                if (monthRun < t && monthRun + rec.distanceKm >= t) {
                    events.put(new JSONObject().put("type", 6008).put("content",
                            new JSONObject(content.toString()).put("distance_achieve", t)));
                }
            }
        }
        return new JSONObject().put("rid", Integer.parseInt(rec.id)).put("events", events);
    }

    /**
     * The owner's age category on the run's day (PopupEvent's codes: 1-6 men, 7-12 women, each under 20, in
     * their 20s, ..., 60 and over), the number of users of that category with a run of the race distance in
     * the run's month and the owner's place among them by time; none without a birthday.
     */
    private JSONObject categoryRank(Records.Record rec, int race, JSONObject content) throws JSONException {
        Calendar at = utc(rec.datetimeUtc);
        int mine = category(server.accounts.get(rec.uid), at);
        if (mine == 0) return content;
        Map<String, Double> best = new HashMap<>();
        for (Records.Record o : server.records.all()) {
            Calendar c = utc(o.datetimeUtc);
            if (Records.isRun(o.typeId) && o.distanceKm >= Summaries.RACE_KM[race] && c.get(Calendar.YEAR) == at.get(Calendar.YEAR)
                    && c.get(Calendar.MONTH) == at.get(Calendar.MONTH) && category(server.accounts.get(o.uid), at) == mine) {
                best.merge(o.uid, Summaries.speed(o), Math::max);
            }
        }
        long faster = best.values().stream().filter(v -> v > Summaries.speed(rec)).count();
        return content.put("age_category", mine).put("category_rank", best.size()).put("my_category_rank", faster + 1);
    }

    private static int category(Accounts.Account a, Calendar at) {
        Map<String, String> p = a.profile;
        int year = Integer.parseInt(p.getOrDefault("birth_year", "0"));
        int birthday = Integer.parseInt(p.getOrDefault("birth_month", "0")) * 100 + Integer.parseInt(p.getOrDefault("birth_day", "0"));
        if (year == 0) return 0;
        int age = at.get(Calendar.YEAR) - year - ((at.get(Calendar.MONTH) + 1) * 100 + at.get(Calendar.DAY_OF_MONTH) < birthday ? 1 : 0);
        return Integer.parseInt(p.getOrDefault("gender_id", "0")) * 6 + (age < 20 ? 1 : Math.min(6, age / 10));
    }

    /** Puts a user's longest distance on the wall as an event that others like and comment on by its ids. */
    private void postAchievement(Records.Record rec, JSONObject fields) throws JSONException {
        Item it = new Item();
        it.id = String.valueOf(nextId.getAndIncrement());
        it.uid = rec.uid;
        it.recordType = EVENT;
        it.type = LONGEST_DISTANCE;
        it.createTime = System.currentTimeMillis() / 1000;
        it.fields = fields.put("timelineId", Long.parseLong(it.id));
        items.put(it.id, it);
    }

    private static Calendar utc(long seconds) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(seconds * 1000);
        return c;
    }
}
