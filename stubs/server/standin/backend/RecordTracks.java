/*
 * Stand-in backend, records area: the tracks. From the GPX a record was uploaded with it answers the record's
 * analysis (distance, time, splits per km and mile, heights), its map points and its waypoints every 100 m,
 * the records' tracks to download, and "my tracks" (every track of the user, paged by record id). It keeps the
 * hiking tracks users put (a GPX each) and answers those a phone does not hold yet, and it builds the offline
 * OSM file (a zip of osm.json, one trail or peak a line) from the catalogue's "records" key.
 */
package standin.backend;

import com.miviria.m1app.contents.utils.UnitConversions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RecordTracks {
    /** The OSM map types of DBOsmTrack: a way (trail), a peak, a track a user put. */
    static final int OSM_WAY = 1, OSM_PEAK = 2, OSM_TRACK = 4;
    /** The hiking workout type (WorkoutTypeMgr.TRAINING_HIKING_ID). */
    static final int HIKING = 12;
    /** A page of getMyTracks.php. */
    static final int PAGE = 10;
    /** The OSM file gives its trails as surveyed: a point every 2 m along each leg between the catalogue's vertices. */
    static final double SURVEY_STEP_M = 2;

    /** A hiking track a user put (putHikingTrack.php). */
    public static class HikingTrack {
        public String id, uid, name, gpx;
    }

    private final BackendServer server;
    private final Records records;
    public final Map<String, HikingTrack> hikingTracks = new ConcurrentHashMap<>();
    private final AtomicInteger nextTrackId = new AtomicInteger(1);
    /** The download URL of each record's GPX, by record id, and of the OSM file, by version. */
    private final Map<String, String> gpxUrls = new ConcurrentHashMap<>(), osmUrls = new ConcurrentHashMap<>();

    RecordTracks(BackendServer server, Records records) {
        this.server = server;
        this.records = records;
        server.register("getRecordMAP.php", q -> {
            Records.Record r = mapOf(q);
            return new Gpx(r.gpx).map(r.id, false);
        });
        server.register("getRecordWPT.php", q -> new Gpx(mapOf(q).gpx).waypoints());
        server.register("getRecordTracks.php", this::recordTracks);
        server.register("getMyTracks.php", this::myTracks);
        server.register("getMyTracksStatus.php", q -> new JSONObject().put("enable", tracksOf(records.signed(q).uid).isEmpty() ? 0 : 1));
        server.register("putHikingTrack.php", this::putHikingTrack);
        server.register("getUploadTracks.php", this::uploadTracks);
        server.register("deleteHikingTrack.php", q -> {
            HikingTrack t = hikingTracks.get(String.valueOf(q.get("track_id")));
            if (t == null || !t.uid.equals(records.signed(q).uid)) throw new BackendServer.Refusal(Accounts.FAIL, "No such track of yours.");
            hikingTracks.remove(t.id);
            return new JSONObject();
        });
        server.register("getOsmFile.php", this::osmFile);
    }

    /** The record a call names, when the caller may see it and its map. */
    private Records.Record mapOf(BackendServer.Request q) {
        Records.Record r = records.visible(q, q.get("record_id"));
        boolean hidden = r.viewLevel == Records.PUBLIC_NO_MAP || r.viewLevel == Records.FRIENDS_NO_MAP;
        if (r.gpx == null || hidden && !r.uid.equals(q.get("uid"))) throw new BackendServer.Refusal(Accounts.FAIL, "This record has no map.");
        return r;
    }

    /** A user's records with a track, oldest first. */
    private List<Records.Record> tracksOf(String uid) {
        List<Records.Record> out = new ArrayList<>();
        for (Records.Record r : records.all()) if (r.uid.equals(uid) && r.gpx != null) out.add(r);
        return out;
    }

    /** getRecordTracks.php: the caller's race records (s_type 0) or hiking records (1) with a track to download. */
    private JSONObject recordTracks(BackendServer.Request q) throws Exception {
        int type = Records.integer(q.get("s_type"));
        JSONArray list = new JSONArray();
        for (Records.Record r : tracksOf(records.signed(q).uid)) {
            if (type == 0 ? !r.isRace : r.typeId != HIKING) continue;
            String url = gpxUrls.computeIfAbsent(r.id, id -> server.storeFile("record" + id + ".gpx", r.gpx.getBytes(StandardCharsets.UTF_8)));
            String name = r.description != null ? r.description : r.place != null ? r.place : "Record " + r.id;
            list.put(new JSONObject().put("id", Integer.parseInt(r.id)).put("track_name", name).put("track_type", type)
                    .put("target_id", Integer.parseInt(r.id)).put("track_path", url).put("bin_zip_path", url));
        }
        return new JSONObject().put("tracks", list);
    }

    /** getMyTracks.php: the maps of the caller's records after rid, a page at a time, and the last record's id. */
    private JSONObject myTracks(BackendServer.Request q) throws Exception {
        long after = Long.parseLong(q.get("rid"));
        List<Records.Record> mine = tracksOf(records.signed(q).uid);
        JSONArray maps = new JSONArray();
        for (Records.Record r : mine) {
            if (Long.parseLong(r.id) > after && maps.length() < PAGE) maps.put(new Gpx(r.gpx).map(r.id, false));
        }
        return new JSONObject().put("maps", maps).put("lastRecordId", mine.isEmpty() ? 0 : Long.parseLong(mine.get(mine.size() - 1).id));
    }

    private JSONObject putHikingTrack(BackendServer.Request q) throws Exception {
        String uid = records.signed(q).uid;
        byte[] file = q.files.get("file");
        String name = q.get("track_name");
        if (file == null || name == null || name.trim().isEmpty()) throw new BackendServer.Refusal(Accounts.FAIL, "A named GPX file is needed.");
        HikingTrack t = new HikingTrack();
        t.uid = uid;
        t.name = name;
        t.gpx = new String(file, StandardCharsets.UTF_8);
        if (new Gpx(t.gpx).points.size() < 2) throw new BackendServer.Refusal(Accounts.FAIL, "The GPX has no track.");
        t.id = String.valueOf(nextTrackId.getAndIncrement());
        hikingTracks.put(t.id, t);
        return new JSONObject().put("track_id", t.id);
    }

    /** getUploadTracks.php: the caller's hiking tracks the phone does not hold (track_ids), and those it holds that are gone. */
    private JSONObject uploadTracks(BackendServer.Request q) throws Exception {
        String uid = records.signed(q).uid;
        JSONArray held = new JSONArray(q.get("track_ids")), tracks = new JSONArray(), gone = new JSONArray();
        List<String> heldIds = new ArrayList<>();
        for (int i = 0; i < held.length(); i++) heldIds.add(held.getString(i));
        for (HikingTrack t : hikingTracks.values()) {
            if (t.uid.equals(uid) && !heldIds.contains(t.id)) {
                tracks.put(new Gpx(t.gpx).map(t.id, true).put("name", t.name).put("type", OSM_TRACK));
            }
        }
        for (String id : heldIds) {
            HikingTrack t = hikingTracks.get(id);
            if (t == null || !t.uid.equals(uid)) gone.put(id);
        }
        return new JSONObject().put("tracks", tracks).put("delete_track_ids", gone);
    }

    /** getOsmFile.php: the OSM file of the catalogue's version when the phone's (ver) is older, else FAIL. */
    private JSONObject osmFile(BackendServer.Request q) throws Exception {
        records.signed(q);
        JSONObject osm = server.catalogue.getJSONObject("records").getJSONObject("osm");
        int version = osm.getInt("version");
        if (Records.integer(q.get("ver")) >= version) throw new BackendServer.Refusal(Accounts.FAIL, "The map is up to date.");
        JSONArray peaks = osm.getJSONArray("peaks"), ways = osm.getJSONArray("ways");
        String url = osmUrls.computeIfAbsent(String.valueOf(version), v -> server.storeFile("osm_v" + v + ".zip", osmZip(peaks, ways)));
        return new JSONObject().put("file_path", url).put("ver_current", version)
                .put("count_peak", peaks.length()).put("count_way", ways.length());
    }

    /** osm.json in a zip (stored): a line per peak and per way, as TrainingRecord.Map.getInstanceFromFile reads it. */
    private static byte[] osmZip(JSONArray peaks, JSONArray ways) {
        try {
            StringBuilder json = new StringBuilder();
            for (int i = 0; i < peaks.length(); i++) {
                JSONObject p = peaks.getJSONObject(i);
                JSONArray at = new JSONArray().put(p.getDouble("lat")).put(p.getDouble("lon")).put(p.getInt("ele"));
                json.append(osmLine(p, OSM_PEAK, new JSONArray().put(at))).append('\n');
            }
            for (int i = 0; i < ways.length(); i++) {
                JSONObject w = ways.getJSONObject(i);
                JSONArray vertices = w.getJSONArray("points"), coor = new JSONArray();
                for (int v = 0; v + 1 < vertices.length(); v++) {
                    JSONArray a = vertices.getJSONArray(v), b = vertices.getJSONArray(v + 1);
                    double meters = new Point(a.getDouble(0), a.getDouble(1), 0, 0).metersTo(new Point(b.getDouble(0), b.getDouble(1), 0, 0));
                    int steps = Math.max(1, (int) (meters / SURVEY_STEP_M));
                    for (int k = 0; k < steps || v + 2 == vertices.length() && k == steps; k++) {
                        double f = (double) k / steps;
                        coor.put(new JSONArray().put(Math.round((a.getDouble(0) + f * (b.getDouble(0) - a.getDouble(0))) * 1e6) / 1e6)
                                .put(Math.round((a.getDouble(1) + f * (b.getDouble(1) - a.getDouble(1))) * 1e6) / 1e6)
                                .put((int) Math.round(a.getDouble(2) + f * (b.getDouble(2) - a.getDouble(2)))));
                    }
                }
                json.append(osmLine(w, OSM_WAY, coor)).append('\n');
            }
            byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
            ZipEntry entry = new ZipEntry("osm.json");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            CRC32 crc = new CRC32();
            crc.update(data);
            entry.setCrc(crc.getValue());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject osmLine(JSONObject item, int type, JSONArray coor) throws JSONException {
        return new JSONObject().put("record_id", item.getLong("id")).put("name", item.getString("name"))
                .put("city", item.getString("city")).put("osm_lv", item.optInt("level", 1)).put("type", type)
                .put("content", new JSONObject().put("mapBound", bounds(coor)).put("mapCoor", coor));
    }

    /** [[min lat, min lon], [max lat, max lon]] of [lat, lon, ...] points. */
    static JSONArray bounds(JSONArray coor) throws JSONException {
        double minLat = 90, minLon = 180, maxLat = -90, maxLon = -180;
        for (int i = 0; i < coor.length(); i++) {
            JSONArray p = coor.getJSONArray(i);
            minLat = Math.min(minLat, p.getDouble(0));
            maxLat = Math.max(maxLat, p.getDouble(0));
            minLon = Math.min(minLon, p.getDouble(1));
            maxLon = Math.max(maxLon, p.getDouble(1));
        }
        return new JSONArray().put(new JSONArray().put(minLat).put(minLon)).put(new JSONArray().put(maxLat).put(maxLon));
    }

    /**
     * The track of a GPX: its points (the first of a segment after a pause restarts the count), the distance
     * (m) and the moving time (s) within segments, each point with the distance and moving time up to it.
     */
    static class Gpx {
        static final Pattern SEGMENT = Pattern.compile("<trkseg>(.*?)</trkseg>", Pattern.DOTALL);
        static final Pattern POINT = Pattern.compile("<trkpt lat=\"([-0-9.]+)\" lon=\"([-0-9.]+)\">(.*?)</trkpt>", Pattern.DOTALL);
        static final Pattern ELE = Pattern.compile("<ele>([-0-9.]+)</ele>"), TIME = Pattern.compile("<time>([^<]+)</time>");
        final List<Point> points = new ArrayList<>();
        double meters;
        long seconds;

        Gpx(String gpx) {
            Matcher seg = SEGMENT.matcher(gpx);
            while (seg.find()) {
                Matcher m = POINT.matcher(seg.group(1));
                Point prev = null;
                while (m.find()) {
                    Matcher ele = ELE.matcher(m.group(3)), time = TIME.matcher(m.group(3));
                    Point p = new Point(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)),
                            ele.find() ? Double.parseDouble(ele.group(1)) : 0,
                            time.find() ? Instant.parse(time.group(1)).getEpochSecond() : 0);
                    if (prev != null) {
                        meters += prev.metersTo(p);
                        seconds += p.time - prev.time;
                    }
                    p.meters = meters;
                    p.elapsed = seconds;
                    points.add(p);
                    prev = p;
                }
            }
        }

        /** The moving time at which the track reaches the distance (m), between the points around it. */
        double timeAt(double at) {
            for (int i = 1; i < points.size(); i++) {
                Point a = points.get(i - 1), b = points.get(i);
                if (b.meters >= at) return b.meters == a.meters ? b.elapsed : a.elapsed + (b.elapsed - a.elapsed) * (at - a.meters) / (b.meters - a.meters);
            }
            return seconds;
        }

        /** The time of each whole unit (m) of the track and of the part after the last one, as [{time}]. */
        JSONArray splits(double unit) throws JSONException {
            JSONArray out = new JSONArray();
            double before = 0;
            for (int k = 1; k * unit <= meters; k++) {
                double t = timeAt(k * unit);
                out.put(new JSONObject().put("time", String.valueOf(Math.round(t - before))));
                before = t;
            }
            if (meters % unit > 1) out.put(new JSONObject().put("time", String.valueOf(Math.round(seconds - before))));
            return out;
        }

        /** The record's analysis as datas/TrainingRecord.Analysis reads it. */
        JSONObject analysis() throws JSONException {
            double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
            for (Point p : points) {
                low = Math.min(low, p.ele);
                high = Math.max(high, p.ele);
            }
            return new JSONObject().put("totalDistance", meters / 1000).put("totalTime", seconds)
                    .put("lat", points.get(0).lat).put("lon", points.get(0).lon)
                    .put("averagePace", meters > 0 ? seconds / (meters / 1000) : 0)
                    .put("lapTimeKM", splits(1000)).put("lapTimeMile", splits(UnitConversions.MI_TO_M))
                    .put("alt_max", String.valueOf(Math.round(high))).put("alt_min", String.valueOf(Math.round(low)))
                    .put("alt_diff", String.valueOf(Math.round(high - low)));
        }

        /**
         * The map as TrainingRecord.Map reads it: record_id, avg_speed (km/h) and content.mapBound/mapCoor, each
         * point [lat, lon, the moving time up to it], or [lat, lon, height] with heights.
         */
        JSONObject map(String id, boolean heights) throws JSONException {
            JSONArray coor = new JSONArray();
            for (Point p : points) coor.put(new JSONArray().put(p.lat).put(p.lon).put(heights ? Math.round(p.ele) : p.elapsed));
            return new JSONObject().put("record_id", Long.parseLong(id)).put("avg_speed", seconds > 0 ? meters / seconds * 3.6 : 0)
                    .put("content", new JSONObject().put("mapBound", bounds(coor)).put("mapCoor", coor));
        }

        /** getRecordWPT.php: the height and the position every 100 m, as TrainingRecord.WPT reads them. */
        JSONObject waypoints() throws JSONException {
            StringBuilder alt = new StringBuilder(), at = new StringBuilder();
            int next = 0;
            for (Point p : points) {
                if (p.meters < next * 100) continue;
                alt.append(next == 0 ? "" : ";").append(Math.round(p.ele));
                at.append(next == 0 ? "" : ";").append(p.lat).append(',').append(p.lon);
                next = (int) (p.meters / 100) + 1;
            }
            return new JSONObject().put("content", new JSONObject().put("wptAltitude", alt).put("wptCoordinate", at));
        }
    }

    static class Point {
        final double lat, lon, ele;
        final long time;
        double meters;
        long elapsed;

        Point(double lat, double lon, double ele, long time) {
            this.lat = lat;
            this.lon = lon;
            this.ele = ele;
            this.time = time;
        }

        double metersTo(Point o) {
            double dLat = Math.toRadians(o.lat - lat), dLon = Math.toRadians(o.lon - lon);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(o.lat)) * Math.pow(Math.sin(dLon / 2), 2);
            return 2 * 6371000 * Math.asin(Math.sqrt(h));
        }
    }
}
