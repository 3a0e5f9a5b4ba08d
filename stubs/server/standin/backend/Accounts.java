/*
 * Stand-in backend: accounts (sign-up, login by password, by a code it issues for an e-mail, with Facebook,
 * the choice among the accounts that share an e-mail, logout, user info and its update with the photo, the
 * backup e-mail and its check, phone verification by a code it issues, push registration id,
 * cache times, the app's service account that its feedback and customer service messages go to) and the checks
 * of auth and token that every signed call passes. Tokens are computed with the app's own MwBase.getToken, so
 * both sides share one scheme. The watch licence endpoints always refuse.
 */
package standin.backend;

import com.facebook.login.FacebookStandIn;
import com.miviria.m1app.connects.mwapiv1.MwBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {
    public static final String WRONG_CODE = "The code or the password is wrong.";
    public static final String WRONG_PHONE_CODE = "The verification code is wrong.";
    public static final int FAIL = 1, SIGNUP_EMAIL_EXIST = 2, SIGNATURE_EXPIRED = 3;
    /** The cache type of the profile summary (getUserProfile.php), which a profile update changes. */
    public static final int CACHE_PROFILE = 12;
    /** The data types whose change times getCacheTime.php lists (the app maps them to its cached APIs). */
    static final int[] CACHE_TYPES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12};
    /** The app's service account (feedback, the mall's customer service), to which the app sends messages. */
    public static final String SERVICE_UID = "307204";
    static final String[] PROFILE_KEYS = {"name", "birth_year", "birth_month", "birth_day", "height", "weight",
            "max_heart_rate", "gender_id", "country_id", "unit", "city_id", "language_id", "img_url"};

    public static class Account {
        /**
         * email: the login e-mail (a Facebook account's only when its first login sent a free one); password: for
         * Facebook FBUid + its latest token.
         */
        public String uid, email, password, signature, backupEmail;
        /** The login code last issued by verifyMail.php for an e-mail of this account, until it is used. */
        public volatile String code;
        /** Code logins: password equivalent (e-mail + code) to the signature it signs with. */
        public final Map<String, String> codeLogins = new ConcurrentHashMap<>();
        public final Map<String, String> profile = new LinkedHashMap<>();
        public final Map<Integer, Long> cacheTimes = new ConcurrentHashMap<>();
        public String registrationId;
        public long loginTime;
        /** The verified phone; the number waiting for verification and the code issued for it. */
        public volatile String phone, pendingPhone, phoneCode;
    }

    private final Map<String, Account> byUid = new ConcurrentHashMap<>();
    private final Map<String, Account> byEmail = new ConcurrentHashMap<>();
    private final Map<String, Account> byFbUid = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 1001;
    private final BackendServer server;

    Accounts(BackendServer server) {
        this.server = server;
        Account service = new Account();
        service.uid = SERVICE_UID;
        service.password = newSignature();
        service.signature = newSignature();
        service.profile.put("name", "M1");
        byUid.put(service.uid, service);
        server.register("signup.php", this::signup);
        server.register("login.php", this::login);
        server.register("logout.php", r -> { verify(r); return new JSONObject(); });
        server.register("verifyMail.php", this::verifyMail);
        server.register("verifyCode.php", this::verifyCode);
        server.register("getUserInfo.php", this::userInfo);
        server.register("updateUserInfo.php", this::updateUserInfo);
        server.register("FBlogin.php", this::fbLogin);
        server.register("selectLoginUser.php", this::selectLoginUser);
        server.register("backupUserMail.php", this::backupUserMail);
        server.register("checkUserBackupMail.php", r -> {
            Account a = verify(r);
            if (a.email == null && a.backupEmail == null) throw new BackendServer.Refusal(FAIL, "This account has no e-mail.");
            return new JSONObject();
        });
        server.register("isPhoneVerify.php", r -> {
            Account a = verify(r);
            return new JSONObject().put("isVerify", a.phone == null ? 0 : 1).put("phone", a.phone == null ? "" : a.phone);
        });
        server.register("setVerifyPhone.php", this::setVerifyPhone);
        server.register("verifyPhoneCode.php", this::verifyPhoneCode);
        server.register("getIsFbEnable.php", r -> new JSONObject(server.catalogue.getJSONObject("accounts")
                .getJSONObject("facebook_login").toString()));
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

    /** Whether the token is getToken(signature, password) or that of a code login (its signature, e-mail + code). */
    private static boolean signs(Account a, String token) {
        if (MwBase.getToken(a.signature, a.password).equals(token)) return true;
        for (Map.Entry<String, String> e : a.codeLogins.entrySet()) {
            if (MwBase.getToken(e.getValue(), e.getKey()).equals(token)) return true;
        }
        return false;
    }

    /** The account whose login e-mail this is. */
    public Account findByEmail(String email) {
        return email == null ? null : byEmail.get(email.toLowerCase());
    }

    public Account findByFacebook(String fbUid) {
        return fbUid == null ? null : byFbUid.get(fbUid);
    }

    /** The account with this uid, or null. */
    public Account get(String uid) {
        return uid == null ? null : byUid.get(uid);
    }

    /** The accounts that have this e-mail, as login or backup e-mail, oldest first. */
    public List<Account> withEmail(String email) {
        List<Account> list = new ArrayList<>();
        if (email == null) return list;
        for (Account a : byUid.values()) {
            if (email.equalsIgnoreCase(a.email) || email.equalsIgnoreCase(a.backupEmail)) list.add(a);
        }
        list.sort((x, y) -> Integer.compare(Integer.parseInt(x.uid), Integer.parseInt(y.uid)));
        return list;
    }

    /** Marks the account's data of a cache type (CacheApi's types: 12 the profile summary, ...) as changed now. */
    public void touch(String uid, int type) {
        Account a = byUid.get(uid);
        if (a != null) a.cacheTimes.put(type, System.currentTimeMillis() / 1000);
    }

    private synchronized Account newAccount(String password) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.password = password;
        a.signature = newSignature();
        // sign-up by name and Facebook login send no birthday: one the profile editor's picker (1916-2015) can show
        a.profile.put("birth_year", "1990");
        a.profile.put("birth_month", "1");
        a.profile.put("birth_day", "1");
        long now = System.currentTimeMillis() / 1000;
        for (int t : CACHE_TYPES) a.cacheTimes.put(t, now);
        byUid.put(a.uid, a);
        return a;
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
        Account a = newAccount(pwd);
        a.email = email;
        for (String k : PROFILE_KEYS) {
            String v = r.get(k.equals("gender_id") ? "gender" : k);
            if (v != null) a.profile.put(k, v);
        }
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

    /**
     * Issues a login code for a known e-mail (a mail server would send it) to the accounts that have it and
     * answers the uid of the first, else uid -1.
     */
    private JSONObject verifyMail(BackendServer.Request r) throws Exception {
        checkAuth(r);
        List<Account> accounts = withEmail(r.get("email"));
        if (accounts.isEmpty()) return new JSONObject().put("uid", "-1");
        String code = String.format("%06d", random.nextInt(1000000));
        for (Account a : accounts) a.code = code;
        return new JSONObject().put("uid", accounts.get(0).uid);
    }

    /**
     * Logs in with the issued code (login "code": e-mail + code then signs) or with an account's password
     * ("pwd"). When several accounts share the e-mail, the code answers them as user_arr with a new signature
     * that e-mail + code signs for each of them until selectLoginUser.php picks one.
     */
    private JSONObject verifyCode(BackendServer.Request r) throws Exception {
        checkAuth(r);
        String email = r.get("email");
        List<Account> accounts = withEmail(email);
        if (accounts.isEmpty()) throw new BackendServer.Refusal(FAIL, "No account has this e-mail.");
        String code = accounts.get(0).code;
        long now = System.currentTimeMillis() / 1000;
        if (code != null && MwBase.getToken(email + code).equals(r.get("token_code"))) {
            String signature = accounts.size() == 1 ? accounts.get(0).signature : newSignature();
            JSONArray users = new JSONArray();
            for (Account a : accounts) {
                a.code = null;
                a.codeLogins.put(email + code, signature);
                users.put(new JSONObject().put("uid", a.uid).put("name", a.profile.getOrDefault("name", ""))
                        .put("icon", a.profile.get("img_url")).put("login_time", a.loginTime == 0 ? ""
                                : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(a.loginTime * 1000))));
            }
            JSONObject answer = new JSONObject().put("signature", signature).put("login", "code");
            if (accounts.size() > 1) return answer.put("user_arr", users);
            accounts.get(0).loginTime = now;
            return answer.put("uid", accounts.get(0).uid);
        }
        for (Account a : accounts) {
            if (MwBase.getToken(a.password).equals(r.get("token_pwd"))) {
                a.loginTime = now;
                return new JSONObject().put("uid", a.uid).put("signature", a.signature).put("login", "pwd");
            }
        }
        throw new BackendServer.Refusal(FAIL, WRONG_CODE);
    }

    /** The account picked among those of the e-mail keeps the code login; the others lose it. */
    private JSONObject selectLoginUser(BackendServer.Request r) throws Exception {
        checkAuth(r);
        String secret = r.get("email") + r.get("code");
        Account chosen = get(r.get("uid"));
        List<Account> accounts = withEmail(r.get("email"));
        if (!MwBase.getToken(secret).equals(r.get("token_code")) || !accounts.contains(chosen)
                || !chosen.codeLogins.containsKey(secret)) {
            throw new BackendServer.Refusal(FAIL, WRONG_CODE);
        }
        for (Account a : accounts) if (a != chosen) a.codeLogins.remove(secret);
        chosen.loginTime = System.currentTimeMillis() / 1000;
        return new JSONObject();
    }

    /**
     * Facebook login (token = getToken(FBUid + FBAccToken)): the token is checked with Facebook's Graph `me`;
     * the first login creates the account (isNew 1) with the Facebook name, a later one finds it and its token
     * becomes the password, so that calls signed with an earlier token are refused.
     */
    private JSONObject fbLogin(BackendServer.Request r) throws Exception {
        checkAuth(r);
        String fbUid = r.get("FBUid"), fbToken = r.get("FBAccToken");
        JSONObject me = FacebookStandIn.me(fbToken);
        if (me == null || !me.getString("id").equals(fbUid)
                || !MwBase.getToken(fbUid + fbToken).equals(r.get("token"))) {
            throw new BackendServer.Refusal(FAIL, "The Facebook login could not be verified.");
        }
        Account a;
        boolean isNew;
        synchronized (this) {
            a = byFbUid.get(fbUid);
            isNew = a == null;
            if (isNew) {
                a = newAccount(fbUid + fbToken);
                a.profile.put("name", me.getString("name"));
                String email = r.get("email");
                if (email != null && !email.isEmpty() && byEmail.putIfAbsent(email.toLowerCase(), a) == null) a.email = email;
                byFbUid.put(fbUid, a);
            }
        }
        a.password = fbUid + fbToken;
        if (r.get("notif_token") != null) a.registrationId = r.get("notif_token");
        a.loginTime = System.currentTimeMillis() / 1000;
        return new JSONObject().put("uid", a.uid).put("signature", a.signature).put("isNew", isNew ? "1" : "0");
    }

    private JSONObject backupUserMail(BackendServer.Request r) throws Exception {
        Account a = verify(r);
        String email = r.get("email");
        if (email == null || !email.contains("@")) throw new BackendServer.Refusal(FAIL, "The e-mail is not valid.");
        a.backupEmail = email;
        return new JSONObject();
    }

    /** Issues a code for the number (a text message would carry it) and keeps both until the code comes back. */
    private JSONObject setVerifyPhone(BackendServer.Request r) throws Exception {
        Account a = verify(r);
        String phone = r.get("phone");
        if (phone == null || phone.trim().isEmpty()) {
            return new JSONObject().put("error_type", FAIL).put("phone_verify_error_msg", "Enter the phone number.");
        }
        a.pendingPhone = phone.trim();
        a.phoneCode = String.format("%06d", random.nextInt(1000000));
        return new JSONObject();
    }

    private JSONObject verifyPhoneCode(BackendServer.Request r) throws Exception {
        Account a = verify(r);
        String phone = r.get("phone"), code = a.phoneCode;
        if (code == null || phone == null || !phone.trim().equals(a.pendingPhone) || !code.equals(r.get("code"))) {
            return new JSONObject().put("error_type", FAIL).put("phone_verify_error_msg", WRONG_PHONE_CODE);
        }
        a.phone = a.pendingPhone;
        a.pendingPhone = a.phoneCode = null;
        return new JSONObject();
    }

    /** Stores the profile fields sent and the photo (part "file"), which getUserInfo's img_url then serves. */
    private JSONObject updateUserInfo(BackendServer.Request r) throws Exception {
        Account a = verify(r);
        for (String k : PROFILE_KEYS) if (r.get(k) != null) a.profile.put(k, r.get(k));
        byte[] photo = r.files.get("file");
        if (photo != null) a.profile.put("img_url", server.storeFile(a.uid + "_" + r.get("file"), photo));
        touch(a.uid, CACHE_PROFILE);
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

    /** Every account (People searches them by name). */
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
