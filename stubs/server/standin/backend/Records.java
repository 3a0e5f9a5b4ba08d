/*
 * Stand-in backend: training records. It keeps each record that createTrainingRecord.php is sent, with the
 * owner, and answers the record lists that other areas (feed, clubs, summaries, profile) read through
 * of(uid), get(id) and all().
 */
package standin.backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Records {
    public static final int RECORD_ALREADY_EXIST = 4;
    /** The app's workout type ids (res/values/arrays.xml workout_type_ids). */
    public static final int RUN = 6, BIKE = 7, SWIM = 8;

    /** One training record; times are UTC seconds, the distance is in km. */
    public static class Record {
        public String id, uid;
        public int typeId, statusId, viewLevel;
        public long datetimeUtc, timeInterval;
        public double distanceKm;
        public String shoesId, bikeId, weather, place, description, deviceId, deviceName, raceItemId;
        public boolean isRace;
        /** The GPX that was uploaded with the record, if any. */
        public String gpx;
        /** The uids who like the record. */
        public final Set<String> likes = ConcurrentHashMap.newKeySet();
    }

    private final BackendServer server;
    private final Map<String, Record> byId = new ConcurrentHashMap<>();
    private final List<Record> records = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(5001);

    Records(BackendServer server) {
        this.server = server;
        server.register("createTrainingRecord.php", this::create);
    }

    /** The records of a user, newest first. */
    public List<Record> of(String uid) {
        List<Record> out = new ArrayList<>();
        for (Record r : records) if (r.uid.equals(uid)) out.add(r);
        out.sort(Comparator.comparingLong((Record r) -> r.datetimeUtc).reversed());
        return out;
    }

    public Record get(String id) {
        return id == null ? null : byId.get(id);
    }

    /** Every record, in the order they were uploaded. */
    public List<Record> all() {
        return new ArrayList<>(records);
    }

    private synchronized JSONObject create(BackendServer.Request q) throws Exception {
        Accounts.Account a = server.accounts.verify(q);
        Record r = new Record();
        r.uid = a.uid;
        r.typeId = integer(q.get("type_id"));
        r.statusId = integer(q.get("status_id"));
        r.viewLevel = integer(q.get("view_level"));
        r.datetimeUtc = q.get("datetime_utc") == null ? System.currentTimeMillis() / 1000 : Long.parseLong(q.get("datetime_utc"));
        r.timeInterval = q.get("time_interval") == null ? 0 : (long) Double.parseDouble(q.get("time_interval"));
        r.distanceKm = q.get("distance_km") == null ? 0 : Double.parseDouble(q.get("distance_km"));
        r.shoesId = q.get("shoes_id");
        r.bikeId = q.get("bike_id");
        r.weather = q.get("weather");
        r.place = q.get("place");
        r.description = q.get("description");
        r.deviceId = q.get("device_id");
        r.deviceName = q.get("device_name");
        r.isRace = "1".equals(q.get("isRace"));
        r.raceItemId = r.isRace ? q.get("race_item_id") : null;
        for (Record o : records) {
            if (o.uid.equals(r.uid) && o.datetimeUtc == r.datetimeUtc && o.typeId == r.typeId) {
                throw new BackendServer.Refusal(RECORD_ALREADY_EXIST, "This record was already uploaded.");
            }
        }
        r.id = String.valueOf(nextId.getAndIncrement());
        records.add(r);
        byId.put(r.id, r);
        return new JSONObject().put("record_id", r.id).put("datetime_utc", r.datetimeUtc);
    }

    static int integer(String s) {
        return s == null || s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }
}
