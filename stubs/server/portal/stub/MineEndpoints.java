package portal.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * The stand-in server's endpoints of the "我的" area: SMS codes, login (code, password, WeChat/QQ/
 * Weibo), registration and password reset, the profile edits, avatar, daily sign-in and points,
 * follows (users, media accounts "cp", columns), favourites, a user's comments, private and system
 * messages, and the app-share page.
 * <p>
 * Users are the records in data.core.users and the signed-in user is the session's
 * (CoreEndpoints.currentUser / signIn / signOut); everything else lives in data.mine:
 * smsCodes (phone -> the last code "sent", see {@link #sentCode}), smsCounts (phone -> codes sent
 * today), socialAccounts (openId -> userId), signDays (userId -> last sign-in day and streak),
 * pointRecords (userId -> point history, newest first), cpTypes / cps (media accounts), relations
 * (who follows what: toType 1 cp, 2 user, 3 column), favorites (type 1 article, 2 question, 3 video
 * or live), contents (titles of favourited items other areas do not describe), comments,
 * messages, systemMessages, appShare.
 * <p>
 * Encrypted fields are RSA blocks (PortalServer.decrypt). A secret travels as
 * RSA(secret + ";dw;" + phone + md5(secret)) ({@link #openSecret}).
 */
final class MineEndpoints {
    private static final String NOT_LOGGED_IN = CoreEndpoints.NOT_LOGGED_IN;
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern PASSWORD = Pattern.compile("(?!^\\d+$)(?!^[a-zA-Z]+$)(?!^[_#@]+$).{8,22}");
    private static final Pattern NICK_NAME = Pattern.compile("[A-Za-z0-9\\u4e00-\\u9fa5]{4,10}");
    /** Codes one phone may be sent in a day. */
    private static final int MAX_CODES_PER_DAY = 10;
    /** Points of a new account, as the gold rules say. */
    private static final int REGISTER_POINTS = 200;
    private static final Random RANDOM = new Random();

    private MineEndpoints() {
    }

    /** The last SMS code "sent" to a phone number (what the user would read on the phone), or null. */
    static String sentCode(PortalServer s, String mobile) {
        synchronized (s.data) {
            return mine(s).getJSONObject("smsCodes").getString(mobile);
        }
    }

    private static JSONObject mine(PortalServer s) {
        return s.data.getJSONObject("mine");
    }

    private static JSONArray list(PortalServer s, String key) {
        return mine(s).getJSONArray(key);
    }

    /** Decrypts an RSA field; null when it is missing or not a block of the app's key. */
    private static String decrypt(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            return PortalServer.decrypt(base64);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens RSA(secret + ";dw;" + phone + md5(secret)); null when the block does not decrypt or its
     * tail does not match (phone "" for the profile's password fields, which carry no phone).
     */
    static String openSecret(String base64, String phone) throws Exception {
        String plain = decrypt(base64);
        int i = plain == null ? -1 : plain.indexOf(";dw;");
        if (i < 0) {
            return null;
        }
        String secret = plain.substring(0, i);
        String tail = plain.substring(i + 4);
        return tail.equalsIgnoreCase(phone + PortalServer.md5Upper(secret)) ? secret : null;
    }

    /** Takes the code sent to phone if it is code; a code works once. */
    private static boolean useCode(PortalServer s, String phone, String code) {
        JSONObject codes = mine(s).getJSONObject("smsCodes");
        if (code == null || code.isEmpty() || !code.equals(codes.getString(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    /** What a login answers with: the user's id, phone number and name. */
    private static JSONObject loginObj(JSONObject user) {
        JSONObject obj = new JSONObject(true);
        obj.put("userId", user.getString("userId"));
        obj.put("mobile", user.getString("mobile"));
        obj.put("sname", user.getString("sname"));
        return obj;
    }

    /** A new account in data.core.users, with the register gift of points. */
    private static JSONObject newUser(PortalServer s, String phone, String password, String name) {
        JSONArray users = s.data.getJSONObject("core").getJSONArray("users");
        int max = 10000;
        for (Object o : users) {
            max = Math.max(max, ((JSONObject) o).getIntValue("userId"));
        }
        JSONObject user = new JSONObject(true);
        user.put("userId", String.valueOf(max + 1));
        user.put("mobile", phone);
        user.put("password", password);
        user.put("sname", name == null || name.isEmpty() ? "用户" + phone.substring(phone.length() - 4) : name);
        user.put("sex", "");
        user.put("area", "");
        user.put("mail", "");
        user.put("uploadfile", "");
        user.put("pointSum", 0);
        user.put("followers", 0);
        user.put("fans", 0);
        user.put("isSpeech", "0");
        users.add(user);
        addPoints(s, user, REGISTER_POINTS, "注册赠送");
        return user;
    }

    /** Adds points to the user's sum and to the history. */
    private static void addPoints(PortalServer s, JSONObject user, int points, String why) {
        user.put("pointSum", user.getIntValue("pointSum") + points);
        JSONObject records = mine(s).getJSONObject("pointRecords");
        JSONArray history = records.getJSONArray(user.getString("userId"));
        if (history == null) {
            history = new JSONArray();
            records.put(user.getString("userId"), history);
        }
        JSONObject record = new JSONObject(true);
        record.put("pointType", why);
        record.put("createTime", System.currentTimeMillis());
        record.put("point", "+" + points);
        history.add(0, record);
    }

    private static JSONObject cp(PortalServer s, String cpId) {
        for (Object o : list(s, "cps")) {
            if (((JSONObject) o).getString("cpId").equals(cpId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The follow of toType/toUserId by the user, or null. */
    private static JSONObject relation(PortalServer s, String userId, String toType, String toUserId) {
        for (Object o : list(s, "relations")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("userId").equals(userId) && r.getString("toType").equals(toType)
                    && r.getString("toUserId").equals(toUserId)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Whether the signed-in user of req follows toUserId (toType "1" media account, "2" user, "3"
     * column); false when nobody is signed in.
     */
    static boolean isFollowing(PortalServer s, PortalServer.Req req, String toType, String toUserId) {
        JSONObject me = CoreEndpoints.currentUser(s, req);
        synchronized (s.data) {
            return me != null && relation(s, me.getString("userId"), toType, toUserId) != null;
        }
    }

    /** A followed user or media account as the follow lists show it (MineMediaBean). */
    private static JSONObject mediaBean(JSONObject user, JSONObject cp) {
        JSONObject o = new JSONObject(true);
        if (user != null) {
            o.put("userId", user.getString("userId"));
            o.put("cpId", "");
            o.put("nickName", user.getString("sname"));
            o.put("headImage", user.getString("uploadfile"));
            o.put("fans", String.valueOf(user.getIntValue("fans")));
            o.put("fansSize", "粉丝 " + user.getIntValue("fans"));
        } else {
            o.put("userId", "");
            o.put("cpId", cp.getString("cpId"));
            o.put("nickName", cp.getString("nickName"));
            o.put("headImage", cp.getString("headImage"));
            o.put("fans", "");
            o.put("fansSize", "粉丝 " + cp.getIntValue("fans"));
        }
        return o;
    }

    /** Favourite types that are one list: articles, videos and lives; questions. */
    private static boolean sameGroup(String a, String b) {
        return "2".equals(a) == "2".equals(b);
    }

    private static JSONObject favorite(PortalServer s, String userId, String type, String typeId) {
        for (Object o : list(s, "favorites")) {
            JSONObject f = (JSONObject) o;
            if (f.getString("userId").equals(userId) && (type == null || sameGroup(type, f.getString("type")))
                    && f.getString("typeId").equals(typeId)) {
                return f;
            }
        }
        return null;
    }

    /**
     * The item whose field is value: first data.mine.contents, then anywhere in the other areas'
     * data (an article, video, live or question they serve), or null.
     */
    private static JSONObject findItem(PortalServer s, String field, String value) {
        for (Object o : list(s, "contents")) {
            if (value.equals(((JSONObject) o).getString(field))) {
                return (JSONObject) o;
            }
        }
        for (Map.Entry<String, Object> area : s.data.entrySet()) {
            if (!"mine".equals(area.getKey()) && !"core".equals(area.getKey())) {
                JSONObject found = find(area.getValue(), field, value);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JSONObject find(Object node, String field, String value) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            if (value.equals(o.getString(field)) && (o.containsKey("name") || o.containsKey("desc")
                    || o.containsKey("questionName") || o.containsKey("title"))) {
                return o;
            }
            for (Object child : o.values()) {
                JSONObject found = find(child, field, value);
                if (found != null) {
                    return found;
                }
            }
        } else if (node instanceof JSONArray) {
            for (Object child : (JSONArray) node) {
                JSONObject found = find(child, field, value);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String first(JSONObject o, String... keys) {
        for (String k : keys) {
            String v = o == null ? null : o.getString(k);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    /** A favourite as "我的收藏" shows it. */
    private static JSONObject favoriteRow(PortalServer s, JSONObject f) {
        JSONObject row = new JSONObject(true);
        String id = f.getString("typeId");
        row.put("contId", id);
        if ("2".equals(f.getString("type"))) {
            JSONObject q = findItem(s, "questionId", id);
            row.put("desc", first(q, "desc", "questionName", "name", "title"));
            row.put("userName", first(q, "userName", "sname", "nickName"));
            row.put("updateTime", f.getString("favoriteTime"));
        } else {
            JSONObject c = findItem(s, "contId", id);
            String dataobjid = first(c, "dataobjid");
            row.put("name", first(c, "name", "title", "contName"));
            row.put("dataobjid", dataobjid.isEmpty() ? ("3".equals(f.getString("type")) ? "5" : "15") : dataobjid);
            row.put("imageURL_big", first(c, "imageURL_big", "imageURL", "imageSmall"));
            row.put("favoriteTime", f.getString("favoriteTime"));
        }
        return row;
    }

    private static String imageMime(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        return "image/jpeg";
    }

    static void register(final PortalServer s) {
        // An SMS code for a phone ("mobile", RSA). The code is kept in data.mine.smsCodes.
        s.route("/portal/verifyCode", req -> {
            String phone = decrypt(req.get("mobile"));
            if (phone == null || !PHONE.matcher(phone).matches()) {
                return PortalServer.res("9100", "手机号码错误", null);
            }
            synchronized (s.data) {
                JSONObject counts = mine(s).getJSONObject("smsCounts");
                String key = phone + "@" + LocalDate.now();
                if (counts.getIntValue(key) >= MAX_CODES_PER_DAY) {
                    return PortalServer.res("1003", "验证码获取次数超限", null);
                }
                counts.put(key, counts.getIntValue(key) + 1);
                mine(s).getJSONObject("smsCodes").put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
            }
            return PortalServer.res("1001", "验证码已发送", null);
        });

        // Login. keyData = RSA(phone) ",jy," RSA(secret;dw;phone md5(secret)), where secret is the
        // SMS code (LoginActivity) or the password (the old screen, which may add the code as
        // verifyCode).
        s.route("/portal/system/login", req -> {
            CoreEndpoints.requireSigned(req);
            String[] parts = req.get("keyData").split(",jy,");
            String phone = parts.length == 2 ? decrypt(parts[0]) : null;
            String secret = phone == null ? null : openSecret(parts[1], phone);
            if (secret == null) {
                return PortalServer.res("1002", "校验错误", null);
            }
            synchronized (s.data) {
                JSONObject user = CoreEndpoints.user(s, "mobile", phone);
                if (user == null) {
                    return PortalServer.res("9011", "该手机号未注册，请先注册", null);
                }
                boolean byPassword = !secret.isEmpty() && secret.equals(user.getString("password"))
                        && (req.get("verifyCode").isEmpty() || useCode(s, phone, req.get("verifyCode")));
                if (!byPassword && !useCode(s, phone, secret)) {
                    return PortalServer.res("1004", "验证码错误", null);
                }
                CoreEndpoints.signIn(s, req, user);
                return PortalServer.res("9009", "登录成功", loginObj(user));
            }
        });

        // Login with a WeChat/QQ/Weibo account; "1218" when it is not bound to a phone yet.
        s.route("/portal/society/login", req -> {
            CoreEndpoints.requireSigned(req);
            synchronized (s.data) {
                String userId = mine(s).getJSONObject("socialAccounts").getString(req.get("openId"));
                JSONObject user = userId == null ? null : CoreEndpoints.user(s, "userId", userId);
                if (req.get("openId").isEmpty() || user == null) {
                    return PortalServer.res("1218", "请先绑定手机号", null);
                }
                CoreEndpoints.signIn(s, req, user);
                return PortalServer.res("9009", "登录成功", loginObj(user));
            }
        });

        // Binds a WeChat/QQ/Weibo account (openId, sname, type) to a phone (mobile, RSA) proven by
        // its SMS code; a phone without an account gets one. Then signs in.
        s.route("/portal/society/bind", req -> {
            CoreEndpoints.requireSigned(req);
            String openId = req.get("openId");
            String phone = decrypt(req.get("mobile"));
            if (openId.isEmpty()) {
                return PortalServer.res("9008", "第三方账号为空", null);
            }
            if (phone == null || !PHONE.matcher(phone).matches()) {
                return PortalServer.res("9100", "手机号码错误", null);
            }
            synchronized (s.data) {
                if (!useCode(s, phone, req.get("verifyCode"))) {
                    return PortalServer.res("9020", "短信验证码错误", null);
                }
                JSONObject user = CoreEndpoints.user(s, "mobile", phone);
                if (user == null) {
                    user = newUser(s, phone, "", req.get("sname"));
                }
                mine(s).getJSONObject("socialAccounts").put(openId, user.getString("userId"));
                CoreEndpoints.signIn(s, req, user);
                return PortalServer.res("9009", "绑定成功", loginObj(user));
            }
        });

        // type "1": a new account (name = RSA(phone), verifyCode, password as a secret);
        // type "2": a new password for an existing account (ForgetActivity).
        s.route("/portal/account/register", req -> {
            CoreEndpoints.requireSigned(req);
            String phone = decrypt(req.get("name"));
            if (phone == null || phone.isEmpty()) {
                return PortalServer.res("1103", "手机号为空，请输入手机号", null);
            }
            if (!PHONE.matcher(phone).matches()) {
                return PortalServer.res("9100", "手机号码错误", null);
            }
            if (req.get("verifyCode").isEmpty()) {
                return PortalServer.res("1104", "校验码为空，请输入验证码", null);
            }
            String password = openSecret(req.get("password"), phone);
            if (password == null || password.isEmpty()) {
                return PortalServer.res("1105", "密码为空，请输入密码", null);
            }
            if (!PASSWORD.matcher(password).matches()) {
                return PortalServer.res("9008", "密码为8-22位，不能全为数字或全为字母", null);
            }
            boolean reset = "2".equals(req.get("type"));
            synchronized (s.data) {
                JSONObject user = CoreEndpoints.user(s, "mobile", phone);
                if (!reset && user != null) {
                    return PortalServer.res("1100", "用户已存在", null);
                }
                if (reset && user == null) {
                    return PortalServer.res("9011", "该手机号未注册", null);
                }
                if (!useCode(s, phone, req.get("verifyCode"))) {
                    return PortalServer.res("9020", "短信验证码错误", null);
                }
                if (reset) {
                    user.put("password", password);
                    return PortalServer.res("9009", "密码已重置", null);
                }
                newUser(s, phone, password, null);
                return PortalServer.res("9009", "注册成功", null);
            }
        });

        s.route("/portal/system/logout", req -> {
            CoreEndpoints.signOut(s, req);
            return PortalServer.res("9009", "已退出登录", null);
        });

        // Daily sign-in. type "1" signs today (points: the day of the streak, at most 5); type "0"
        // only asks. "1214" signed today (obj.score = the point sum), "1215" not yet.
        s.route("/portal/account/sign", req -> {
            CoreEndpoints.requireSigned(req);
            JSONObject user = CoreEndpoints.currentUser(s, req);
            if (user == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            synchronized (s.data) {
                JSONObject days = mine(s).getJSONObject("signDays");
                JSONObject day = days.getJSONObject(user.getString("userId"));
                String today = LocalDate.now().toString();
                boolean signed = day != null && today.equals(day.getString("last"));
                JSONObject obj = new JSONObject(true);
                if (!"1".equals(req.get("type")) || signed) {
                    obj.put("score", String.valueOf(user.getIntValue("pointSum")));
                    return signed ? PortalServer.res("1214", "今日已签到", obj) : PortalServer.res("1215", "今日未签到", null);
                }
                int streak = day != null && LocalDate.now().minusDays(1).toString().equals(day.getString("last"))
                        ? day.getIntValue("streak") + 1 : 1;
                day = new JSONObject(true);
                day.put("last", today);
                day.put("streak", streak);
                days.put(user.getString("userId"), day);
                addPoints(s, user, Math.min(streak, 5), "每日签到");
                obj.put("score", String.valueOf(user.getIntValue("pointSum")));
                return PortalServer.res("1214", "签到成功", obj);
            }
        });

        // The signed-in user's point history, newest first: start (offset), limit.
        s.route("/portal/account/pointRecord", req -> {
            JSONObject user = CoreEndpoints.currentUser(s, req);
            if (user == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            synchronized (s.data) {
                JSONArray history = mine(s).getJSONObject("pointRecords").getJSONArray(user.getString("userId"));
                JSONArray page = new JSONArray();
                int start = Math.max(0, req.getInt("start", 0));
                int limit = Math.max(1, req.getInt("limit", 20));
                for (int i = start; history != null && i < history.size() && i < start + limit; i++) {
                    page.add(history.get(i));
                }
                return PortalServer.res("9007", page.isEmpty() ? "暂无数据" : "成功", page);
            }
        });

        // Profile edits of the signed-in user: modifyType 1 sname, 2 sex, 3 mail (RSA), 4 area (RSA),
        // 5 password (passwordOld, password, passwordTwo: RSA(p;dw;md5(p))).
        s.route("/portal/account/update", req -> {
            CoreEndpoints.requireSigned(req);
            JSONObject user = CoreEndpoints.currentUser(s, req);
            if (user == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            synchronized (s.data) {
                switch (req.get("modifyType")) {
                    case "1":
                        if (!NICK_NAME.matcher(req.get("sname").trim()).matches()) {
                            return PortalServer.res("9008", "昵称为4-10位中文、字母或数字", null);
                        }
                        user.put("sname", req.get("sname").trim());
                        break;
                    case "2":
                        if (!"0".equals(req.get("sex")) && !"1".equals(req.get("sex"))) {
                            return PortalServer.res("9008", "性别错误", null);
                        }
                        user.put("sex", req.get("sex"));
                        break;
                    case "3": {
                        String mail = decrypt(req.get("mail"));
                        if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                            return PortalServer.res("9008", "邮箱格式错误", null);
                        }
                        user.put("mail", mail);
                        break;
                    }
                    case "4": {
                        String area = decrypt(req.get("area"));
                        if (area == null || area.trim().isEmpty()) {
                            return PortalServer.res("9008", "地区不能为空", null);
                        }
                        user.put("area", area.trim());
                        break;
                    }
                    case "5": {
                        String old = openSecret(req.get("passwordOld"), "");
                        String password = openSecret(req.get("password"), "");
                        String two = openSecret(req.get("passwordTwo"), "");
                        if (old == null || !old.equals(user.getString("password"))) {
                            return PortalServer.res("9008", "原密码错误", null);
                        }
                        if (password == null || !password.equals(two)) {
                            return PortalServer.res("9008", "两次输入的新密码不一致", null);
                        }
                        if (!PASSWORD.matcher(password).matches()) {
                            return PortalServer.res("9008", "密码为8-22位，不能全为数字或全为字母", null);
                        }
                        user.put("password", password);
                        break;
                    }
                    default:
                        return PortalServer.res("9008", "修改类型错误", null);
                }
            }
            return PortalServer.res("9009", "修改成功", null);
        });

        // The signed-in user's new avatar (multipart "uploadfile"), kept as a data: URL.
        s.route("/portal/account/headerImage", req -> {
            JSONObject user = CoreEndpoints.currentUser(s, req);
            if (user == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            byte[] image = req.files.get("uploadfile");
            if (image == null || image.length == 0 || req.get("sign").isEmpty()) {
                return PortalServer.res("9008", "未收到头像图片", null);
            }
            String url = "data:" + imageMime(image) + ";base64," + Base64.getEncoder().encodeToString(image);
            synchronized (s.data) {
                user.put("uploadfile", url);
            }
            JSONObject obj = new JSONObject(true);
            obj.put("uploadfile", url);
            return PortalServer.res("9009", "头像上传成功", obj);
        });

        // Another user's home page header; isFollowed "1"/"0" for the signed-in user, "" for
        // oneself.
        s.route("/portal/account/userDetail", req -> {
            CoreEndpoints.requireSigned(req);
            JSONObject me = CoreEndpoints.currentUser(s, req);
            synchronized (s.data) {
                JSONObject user = CoreEndpoints.user(s, "userId", req.get("userId"));
                if (user == null) {
                    return PortalServer.res("9008", "用户不存在", null);
                }
                JSONObject obj = new JSONObject(true);
                for (String k : new String[]{"userId", "mobile", "sname", "uploadfile", "sex", "area"}) {
                    obj.put(k, user.getString(k));
                }
                obj.put("followers", String.valueOf(user.getIntValue("followers")));
                obj.put("fans", String.valueOf(user.getIntValue("fans")));
                boolean self = me != null && me.getString("userId").equals(user.getString("userId"));
                obj.put("isFollowed", self ? "" : me != null
                        && relation(s, me.getString("userId"), "2", user.getString("userId")) != null ? "1" : "0");
                return PortalServer.res("9007", "成功", obj);
            }
        });

        // A user's comments, newest first: the rows "start" to "end", counted from 1.
        s.route("/portal/comment/user", req -> {
            synchronized (s.data) {
                List<Object> rows = new ArrayList<>();
                for (Object o : list(s, "comments")) {
                    if (req.get("userId").equals(((JSONObject) o).getString("userId"))) {
                        rows.add(o);
                    }
                }
                rows.sort((a, b) -> ((JSONObject) b).getString("createTime").compareTo(((JSONObject) a).getString("createTime")));
                int start = Math.max(1, req.getInt("start", 1));
                int end = req.getInt("end", start + 9);
                JSONArray comments = new JSONArray();
                for (int i = start - 1; i < end && i < rows.size(); i++) {
                    comments.add(rows.get(i));
                }
                JSONObject obj = new JSONObject(true);
                obj.put("comments", comments);
                return PortalServer.res("9007", "成功", obj);
            }
        });

        // Media-account categories, and the accounts of one (cpTypeId) with isFollowed.
        s.route("/portal/cp/typeList", req -> {
            synchronized (s.data) {
                return PortalServer.res("9007", "成功", list(s, "cpTypes").clone());
            }
        });
        s.route("/portal/cp/list", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            synchronized (s.data) {
                JSONArray rows = new JSONArray();
                for (Object o : list(s, "cps")) {
                    JSONObject cp = (JSONObject) o;
                    if (cp.getString("cpTypeId").equals(req.get("cpTypeId"))) {
                        JSONObject row = new JSONObject(true);
                        row.put("cpId", cp.getString("cpId"));
                        row.put("nickName", cp.getString("nickName"));
                        row.put("headImage", cp.getString("headImage"));
                        row.put("fansSize", String.valueOf(cp.getIntValue("fans")));
                        row.put("isFollowed", me != null && relation(s, me.getString("userId"), "1", cp.getString("cpId")) != null ? "1" : "0");
                        rows.add(row);
                    }
                }
                return PortalServer.res("9007", rows.isEmpty() ? "暂无数据" : "成功", rows);
            }
        });

        // Follow / unfollow: toType "1" media account (cpId), "2" user (userId), "3" column (nodeId).
        s.route("/portal/relation/add", req -> follow(s, req, true));
        s.route("/portal/relation/cancel", req -> follow(s, req, false));

        // The signed-in user's follows (type "1": users and media accounts) or fans (type "2").
        s.route("/portal/relation/userList", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            if (me == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            synchronized (s.data) {
                JSONArray rows = new JSONArray();
                boolean fans = "2".equals(req.get("type"));
                for (Object o : list(s, "relations")) {
                    JSONObject r = (JSONObject) o;
                    if (fans && "2".equals(r.getString("toType")) && r.getString("toUserId").equals(me.getString("userId"))) {
                        JSONObject user = CoreEndpoints.user(s, "userId", r.getString("userId"));
                        if (user != null) {
                            rows.add(mediaBean(user, null));
                        }
                    } else if (!fans && r.getString("userId").equals(me.getString("userId"))) {
                        JSONObject user = "2".equals(r.getString("toType")) ? CoreEndpoints.user(s, "userId", r.getString("toUserId")) : null;
                        JSONObject cp = "1".equals(r.getString("toType")) ? cp(s, r.getString("toUserId")) : null;
                        if (user != null || cp != null) {
                            rows.add(mediaBean(user, cp));
                        }
                    }
                }
                return PortalServer.res("9007", rows.isEmpty() ? "暂无数据" : "成功", rows);
            }
        });

        // The media accounts the signed-in user follows.
        s.route("/portal/relation/cpList", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            if (me == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            synchronized (s.data) {
                JSONArray rows = new JSONArray();
                for (Object o : list(s, "relations")) {
                    JSONObject r = (JSONObject) o;
                    JSONObject cp = "1".equals(r.getString("toType")) && r.getString("userId").equals(me.getString("userId"))
                            ? cp(s, r.getString("toUserId")) : null;
                    if (cp != null) {
                        rows.add(mediaBean(null, cp));
                    }
                }
                return PortalServer.res("9007", rows.isEmpty() ? "暂无数据" : "成功", rows);
            }
        });

        // Favourites of the signed-in user: type "1" article, "2" question, "3" video or live
        // (typeId = contId / questionId). "我的收藏" (type "1") lists articles, videos and lives.
        s.route("/portal/favorite/add", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            if (me == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            if (req.get("typeId").isEmpty()) {
                return PortalServer.res("9008", "收藏内容为空", null);
            }
            synchronized (s.data) {
                if (favorite(s, me.getString("userId"), req.get("type"), req.get("typeId")) != null) {
                    return PortalServer.res("5110", "已收藏", null);
                }
                JSONObject f = new JSONObject(true);
                f.put("userId", me.getString("userId"));
                f.put("type", req.get("type").isEmpty() ? "1" : req.get("type"));
                f.put("typeId", req.get("typeId"));
                f.put("favoriteTime", String.valueOf(System.currentTimeMillis()));
                list(s, "favorites").add(0, f);
                return PortalServer.res("5109", "收藏成功", null);
            }
        });
        s.route("/portal/favorite/cancel", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            if (me == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            synchronized (s.data) {
                JSONObject f = favorite(s, me.getString("userId"), req.get("type").isEmpty() ? "1" : req.get("type"), req.get("typeId"));
                if (f == null) {
                    return PortalServer.res("9010", "尚未收藏", null);
                }
                list(s, "favorites").remove(f);
                return PortalServer.res("9009", "取消收藏成功", null);
            }
        });
        s.route("/portal/favorite/isFavorite", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            synchronized (s.data) {
                return me != null && favorite(s, me.getString("userId"), null, req.get("id")) != null
                        ? PortalServer.res("5107", "已收藏", null) : PortalServer.res("5108", "未收藏", null);
            }
        });
        s.route("/portal/favorite/my", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            if (me == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            synchronized (s.data) {
                JSONArray rows = new JSONArray();
                String type = req.get("type").isEmpty() ? "1" : req.get("type");
                for (Object o : list(s, "favorites")) {
                    JSONObject f = (JSONObject) o;
                    if (f.getString("userId").equals(me.getString("userId")) && sameGroup(type, f.getString("type"))) {
                        rows.add(favoriteRow(s, f));
                    }
                }
                return PortalServer.res("9007", rows.isEmpty() ? "暂无收藏" : "成功", rows);
            }
        });

        // Private messages: send one (toUserId, message); the signed-in user's inbox, newest first.
        s.route("/portal/message/send", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            if (me == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            String text = req.get("message").trim();
            synchronized (s.data) {
                if (CoreEndpoints.user(s, "userId", req.get("toUserId")) == null) {
                    return PortalServer.res("9008", "用户不存在", null);
                }
                if (me.getString("userId").equals(req.get("toUserId"))) {
                    return PortalServer.res("9008", "不能给自己发私信", null);
                }
                if (text.isEmpty()) {
                    return PortalServer.res("9008", "私信内容不能为空", null);
                }
                JSONObject m = new JSONObject(true);
                m.put("fromUserId", me.getString("userId"));
                m.put("toUserId", req.get("toUserId"));
                m.put("message", text);
                m.put("createTime", String.valueOf(System.currentTimeMillis()));
                list(s, "messages").add(m);
            }
            return PortalServer.res("9009", "发送成功", null);
        });
        s.route("/portal/message/myList", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            JSONArray rows = new JSONArray();
            if (me == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", rows);
            }
            synchronized (s.data) {
                for (Object o : list(s, "messages")) {
                    JSONObject m = (JSONObject) o;
                    JSONObject from = CoreEndpoints.user(s, "userId", m.getString("fromUserId"));
                    if (m.getString("toUserId").equals(me.getString("userId")) && from != null) {
                        JSONObject row = new JSONObject(true);
                        row.put("fromUserId", from.getString("userId"));
                        row.put("nickName", from.getString("sname"));
                        row.put("uploadFile", from.getString("uploadfile"));
                        row.put("message", m.getString("message"));
                        row.put("createTime", m.getString("createTime"));
                        rows.add(0, row);
                    }
                }
            }
            return PortalServer.res("9007", rows.isEmpty() ? "暂无私信" : "成功", rows);
        });

        // System notices of a node (the app asks for 381), newest first.
        s.route("/portal/resources/v1/systemMsg.jsp", req -> {
            JSONObject o = new JSONObject(true);
            JSONArray rows = new JSONArray();
            synchronized (s.data) {
                for (Object m : list(s, "systemMessages")) {
                    if (req.get("nodeId").equals(((JSONObject) m).getString("nodeId"))) {
                        rows.add(m);
                    }
                }
            }
            rows.sort((a, b) -> ((JSONObject) b).getString("distribute_time").compareTo(((JSONObject) a).getString("distribute_time")));
            o.put("res", "9007");
            o.put("resMsg", rows.isEmpty() ? "暂无消息" : "成功");
            o.put("systemMsgList", rows);
            return o;
        });

        // What "推荐给好友" shares.
        s.route("/portal/resources/v1/appShare.jsp", req -> {
            synchronized (s.data) {
                return mine(s).getJSONObject("appShare").clone();
            }
        });
    }

    /** relation/add (add) and relation/cancel. */
    private static Object follow(PortalServer s, PortalServer.Req req, boolean add) {
        JSONObject me = CoreEndpoints.currentUser(s, req);
        if (me == null) {
            return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
        }
        String toType = req.get("toType");
        String toUserId = req.get("toUserId");
        synchronized (s.data) {
            JSONObject user = "2".equals(toType) ? CoreEndpoints.user(s, "userId", toUserId) : null;
            JSONObject cp = "1".equals(toType) ? cp(s, toUserId) : null;
            boolean column = "3".equals(toType);
            if (toUserId.isEmpty() || (user == null && cp == null && !column)) {
                return PortalServer.res("9008", "关注对象不存在", null);
            }
            if (user != null && user.getString("userId").equals(me.getString("userId"))) {
                return PortalServer.res("9008", "不能关注自己", null);
            }
            JSONObject r = relation(s, me.getString("userId"), toType, toUserId);
            if (add == (r != null)) {
                return PortalServer.res("9010", add ? "已关注" : "尚未关注", null);
            }
            int step = add ? 1 : -1;
            if (add) {
                r = new JSONObject(true);
                r.put("userId", me.getString("userId"));
                r.put("toType", toType);
                r.put("toUserId", toUserId);
                list(s, "relations").add(r);
            } else {
                list(s, "relations").remove(r);
            }
            if (user != null || cp != null) {
                me.put("followers", Math.max(0, me.getIntValue("followers") + step));
                JSONObject target = user != null ? user : cp;
                target.put("fans", Math.max(0, target.getIntValue("fans") + step));
            }
            return PortalServer.res("9009", add ? "关注成功" : "已取消关注", null);
        }
    }
}
