/*
 * Stand-in backend: the GPS watch and daily steps. It serves the firmware versions of its catalogue (key "watch":
 * per version endpoint, each version's name, description and file, which it builds as a zip and keeps under
 * /files/ at start) and answers the newest one with its file's URL; the upload time of a user's newest record
 * from a device (read from Records); the daily steps the app sends (kept per user and day); the Epson sync
 * status (the user's records that came from Epson). GoMore data comes from a watch that runs GoMore under a
 * licence, and the licence endpoints (Accounts) always refuse, so the GoMore endpoints refuse too.
 */
package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Watch {
    static final String NO_GOMORE = "No GoMore data: this user's watch has no GoMore licence.";
    /** Upload types of the records that the Epson partner syncs (TrainingRecord.UploadType: Epson, Epson-M). */
    static final List<String> EPSON_DEVICES = Arrays.asList("23", "24");

    /** One firmware version and the URL its file is served at. */
    public static class Firmware {
        public String fileName, description, url;
    }

    private final BackendServer server;
    /** version endpoint -> its firmware versions, in catalogue order. */
    private final Map<String, List<Firmware>> firmware = new ConcurrentHashMap<>();
    /** uid -> day (yyyy-MM-dd) -> steps. */
    private final Map<String, SortedMap<String, Long>> steps = new ConcurrentHashMap<>();

    Watch(BackendServer server) {
        this.server = server;
        try {
            JSONObject catalogue = server.catalogue.getJSONObject("watch").getJSONObject("firmware");
            for (Iterator<String> it = catalogue.keys(); it.hasNext(); ) {
                String endpoint = it.next();
                JSONArray versions = catalogue.getJSONArray(endpoint);
                List<Firmware> list = new ArrayList<>();
                for (int i = 0; i < versions.length(); i++) {
                    JSONObject v = versions.getJSONObject(i);
                    Firmware f = new Firmware();
                    f.fileName = v.getString("file_name");
                    f.description = v.getString("description");
                    f.url = server.storeFile(f.fileName + ".zip", zip(v.getJSONObject("files")));
                    list.add(f);
                }
                firmware.put(endpoint, list);
                server.register(endpoint, r -> newest(r, endpoint));
            }
        } catch (Exception e) {
            throw new IllegalStateException("catalogue.json: bad \"watch\" firmware", e);
        }
        server.register("getLastUploadTime.php", this::lastUploadTime);
        server.register("syncDailySteps.php", this::syncDailySteps);
        server.register("getEpsonSyncStatus.php", this::epsonSyncStatus);
        BackendServer.Endpoint noGomore = r -> {
            server.accounts.verify(r);
            throw new BackendServer.Refusal(Accounts.FAIL, NO_GOMORE);
        };
        for (String e : new String[]{"getGomoreStatus.php", "getGomoreSummary.php", "getGomoreTrainingLoad.php", "getGomoreData.php"}) {
            server.register(e, noGomore);
        }
    }

    /** The versions a version endpoint knows, oldest first. */
    public List<Firmware> firmware(String endpoint) {
        List<Firmware> list = new ArrayList<>(firmware.getOrDefault(endpoint, Collections.emptyList()));
        list.sort((a, b) -> a.fileName.compareTo(b.fileName));
        return list;
    }

    /** The steps a user sent, by day. */
    public SortedMap<String, Long> steps(String uid) {
        return steps.computeIfAbsent(uid, k -> Collections.synchronizedSortedMap(new TreeMap<>()));
    }

    private static byte[] zip(JSONObject files) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Iterator<String> it = files.keys(); it.hasNext(); ) {
                String name = it.next();
                zip.putNextEntry(new ZipEntry(name));
                zip.write(files.getString(name).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private JSONObject newest(BackendServer.Request r, String endpoint) throws Exception {
        server.accounts.verify(r);
        List<Firmware> list = firmware(endpoint);
        if (list.isEmpty()) throw new BackendServer.Refusal(Accounts.FAIL, "No firmware for this watch.");
        Firmware f = list.get(list.size() - 1);
        return new JSONObject().put("file_name", f.fileName).put("description", f.description).put("url", f.url);
    }

    /** The start time of the user's newest record from the device, none when there is no such record. */
    private JSONObject lastUploadTime(BackendServer.Request r) throws Exception {
        Accounts.Account a = server.accounts.verify(r);
        for (Records.Record rec : server.records.of(a.uid)) {
            if (rec.deviceId != null && rec.deviceId.equals(r.get("device_id"))) {
                return new JSONObject().put("datetime_utc", String.valueOf(rec.datetimeUtc));
            }
        }
        return new JSONObject();
    }

    /** Keeps the steps of each day sent ({"yyyy-MM-dd": steps}); a day sent again takes the new count. */
    private JSONObject syncDailySteps(BackendServer.Request r) throws Exception {
        Accounts.Account a = server.accounts.verify(r);
        String sent = r.get("steps_ary");
        if (sent == null) throw new BackendServer.Refusal(Accounts.FAIL, "No steps were sent.");
        JSONObject days = new JSONObject(sent);
        SortedMap<String, Long> kept = steps(a.uid);
        for (Iterator<String> it = days.keys(); it.hasNext(); ) {
            String day = it.next();
            kept.put(day, days.getLong(day));
        }
        return new JSONObject();
    }

    private JSONObject epsonSyncStatus(BackendServer.Request r) throws Exception {
        Accounts.Account a = server.accounts.verify(r);
        int count = 0;
        for (Records.Record rec : server.records.of(a.uid)) if (EPSON_DEVICES.contains(rec.deviceId)) count++;
        return new JSONObject().put("training_count", count);
    }
}
