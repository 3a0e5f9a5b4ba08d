/*
 * Stand-in backend: accounts (sign-up, login by password or by a code it issues for the e-mail, logout,
 * user info and its update with the photo, the account's mail check, login time, push registration id,
 * cache times) and the checks of auth and token that every signed call passes. Tokens are computed with the
 * app's own MwBase.getToken, so both sides share one scheme. The watch licence endpoints always refuse.
 */
package standin.backend;

import com.miviria.m1app.connects.mwapiv1.MwBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {
    public static final String WRONG_CODE = "The code or the password is wrong.";
    public static final int FAIL = 1, SIGNUP_EMAIL_EXIST = 2, SIGNATURE_EXPIRED = 3;
    /** The data types whose change times getCacheTime.php lists (the app maps them to its cached APIs). */
    static final int[] CACHE_TYPES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12};
    static final String[] PROFILE_KEYS = {"name", "birth_year", "birth_month", "birth_day", "height", "weight",
            "max_heart_rate", "gender_id", "country_id", "unit", "city_id", "language_id", "img_url"};

    public static class Account {
        public String uid, email, password, signature;
        /** The login code last issued by verifyMail.php, until it is used. */
        public volatile String code;
        /** Password equivalents of code logins (e-mail + code), which sign calls like the password. */
        public final Set<String> codeLogins = ConcurrentHashMap.newKeySet();
        public final Map<String, String> profile = new LinkedHashMap<>();
        public final Map<Integer, Long> cacheTimes = new ConcurrentHashMap<>();
        public String registrationId, device;
        public long loginTime;
    }

    private final Map<String, Account> byUid = new ConcurrentHashMap<>();
    private final Map<String, Account> byEmail = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 1001;
    private final BackendServer server;

    Accounts(BackendServer server) {
        this.server = server;
        server.register("signup.php", this::signup);
        server.register("login.php", this::login);
        server.register("logout.php", r -> { verify(r); return new JSONObject(); });
        server.register("verifyMail.php", this::verifyMail);
        server.register("verifyCode.php", this::verifyCode);
        server.register("getUserInfo.php", this::userInfo);
        server.register("updateUserInfo.php", this::updateUserInfo);
        server.register("checkUserBackupMail.php", r -> {
            if (verify(r).email == null) throw new BackendServer.Refusal(FAIL, "This account has no e-mail.");
            return new JSONObject();
        });
        server.register("setLoginTime.php", r -> {
            Account a = verify(r);
            a.device = r.get("device");
            a.loginTime = System.currentTimeMillis() / 1000;
            return new JSONObject();
        });
        server.register("getIsFbEnable.php", r -> new JSONObject().put("enable", 0)
                .put("msg", "Facebook login is not available on this server."));
        server.register("UpdateGCMRegistrationIdNew.php", r -> {
            verify(r).registrationId = r.get("registration_id");
            return new JSONObject();
        });
        server.register("getCacheTime.php", this::cacheTime);
        BackendServer.Endpoint refuse = r -> { throw new BackendServer.Refusal(FAIL, "No licence is issued by this server."); };
        server.register("initGomoreLicense.php", refuse);
        server.register("logGomoreLicense.php", refuse);
    }

    /** Checks the app key of any call. */
    static void checkAuth(BackendServer.Request r) {
        if (!MwBase.getAuth().equals(r.get("auth"))) throw new BackendServer.Refusal(FAIL, "Unknown app.");
    }

    /** The account of a signed call (auth, token = getToken(signature, password), uid); refuses otherwise. */
    public Account verify(BackendServer.Request r) {
        checkAuth(r);
        Account a = r.get("uid") == null ? null : byUid.get(r.get("uid"));
        if (a == null || !signs(a, r.get("token"))) {
            throw new BackendServer.Refusal(SIGNATURE_EXPIRED, "Your session has expired. Please log in again.");
        }
        return a;
    }

    /** Whether the token is getToken(signature, p) for the password or the e-mail + code of a code login. */
    private static boolean signs(Account a, String token) {
        if (MwBase.getToken(a.signature, a.password).equals(token)) return true;
        for (String secret : a.codeLogins) if (MwBase.getToken(a.signature, secret).equals(token)) return true;
        return false;
    }

    public Account findByEmail(String email) {
        return email == null ? null : byEmail.get(email.toLowerCase());
    }

    private synchronized JSONObject signup(BackendServer.Request r) throws Exception {
        checkAuth(r);
        String email = r.get("email"), pwd = r.get("pwd");
        if (email == null || email.isEmpty() || pwd == null || pwd.isEmpty()) {
            throw new BackendServer.Refusal(FAIL, "E-mail and password are required.");
        }
        if (!MwBase.getToken(pwd).equals(r.get("token"))) throw new BackendServer.Refusal(FAIL, "Bad token.");
        if (byEmail.containsKey(email.toLowerCase())) {
            throw new BackendServer.Refusal(SIGNUP_EMAIL_EXIST, "This e-mail already has an account.");
        }
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.email = email;
        a.password = pwd;
        a.signature = newSignature();
        for (String k : PROFILE_KEYS) {
            String v = r.get(k.equals("gender_id") ? "gender" : k);
            if (v != null) a.profile.put(k, v);
        }
        long now = System.currentTimeMillis() / 1000;
        for (int t : CACHE_TYPES) a.cacheTimes.put(t, now);
        byUid.put(a.uid, a);
        byEmail.put(email.toLowerCase(), a);
        return new JSONObject().put("uid", a.uid).put("signature", a.signature);
    }

    private JSONObject login(BackendServer.Request r) throws Exception {
        checkAuth(r);
        String email = r.get("email");
        Account a = email == null ? null : byEmail.get(email.toLowerCase());
        if (a == null) throw new BackendServer.Refusal(FAIL, "No account has this e-mail.");
        if (!MwBase.getToken(a.password).equals(r.get("token"))) {
            throw new BackendServer.Refusal(FAIL, "The password is wrong.");
        }
        if (r.get("notif_token") != null) a.registrationId = r.get("notif_token");
        a.loginTime = System.currentTimeMillis() / 1000;
        return new JSONObject().put("uid", a.uid).put("signature", a.signature);
    }

    /** Issues a login code for a known e-mail (a mail server would send it) and answers its uid, else uid -1. */
    private JSONObject verifyMail(BackendServer.Request r) throws Exception {
        checkAuth(r);
        Account a = findByEmail(r.get("email"));
        if (a == null) return new JSONObject().put("uid", "-1");
        a.code = String.format("%06d", random.nextInt(1000000));
        return new JSONObject().put("uid", a.uid);
    }

    /** Logs in with the issued code (login "code": e-mail + code then signs) or with the password ("pwd"). */
    private JSONObject verifyCode(BackendServer.Request r) throws Exception {
        checkAuth(r);
        String email = r.get("email");
        Account a = findByEmail(email);
        if (a == null) throw new BackendServer.Refusal(FAIL, "No account has this e-mail.");
        String code = a.code, method;
        if (code != null && MwBase.getToken(email + code).equals(r.get("token_code"))) {
            a.code = null;
            a.codeLogins.add(email + code);
            method = "code";
        } else if (MwBase.getToken(a.password).equals(r.get("token_pwd"))) {
            method = "pwd";
        } else {
            throw new BackendServer.Refusal(FAIL, WRONG_CODE);
        }
        a.loginTime = System.currentTimeMillis() / 1000;
        return new JSONObject().put("uid", a.uid).put("signature", a.signature).put("login", method);
    }

    /** Stores the profile fields sent and the photo (part "file"), which getUserInfo's img_url then serves. */
    private JSONObject updateUserInfo(BackendServer.Request r) throws Exception {
        Account a = verify(r);
        for (String k : PROFILE_KEYS) if (r.get(k) != null) a.profile.put(k, r.get(k));
        byte[] photo = r.files.get("file");
        if (photo != null) a.profile.put("img_url", server.storeFile(a.uid + "_" + r.get("file"), photo));
        return new JSONObject();
    }

    private JSONObject userInfo(BackendServer.Request r) throws Exception {
        Account a = verify(r);
        JSONObject o = new JSONObject().put("uid", a.uid).put("email", a.email);
        for (Map.Entry<String, String> e : a.profile.entrySet()) o.put(e.getKey(), e.getValue());
        return o;
    }

    private JSONObject cacheTime(BackendServer.Request r) throws Exception {
        Account a = verify(r);
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Long> e : a.cacheTimes.entrySet()) {
            list.put(new JSONObject().put("type", e.getKey()).put("cache_time", e.getValue()));
        }
        return new JSONObject().put("cache_time_list", list);
    }

    /** Every account (People looks users up by uid and searches them by name). */
    public java.util.Collection<Account> all() {
        return byUid.values();
    }

    private String newSignature() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
