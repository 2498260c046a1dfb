package portal.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The stand-in server's endpoints for the start of the app (splash image, device id, login state,
 * version check, channel preferences), and the notion of the signed-in user the other areas use.
 * <p>
 * Who is signed in: the app sends no token or user id; RestClient keeps the session cookie
 * (JSESSIONID) the server sets and sends it back, as a browser would. The server ties a session to
 * a user in data.core.sessions (session id -> userId): a login endpoint calls
 * {@link #signIn}, a logout endpoint {@link #signOut}, and any endpoint that acts for the user
 * calls {@link #currentUser}, which gives the user's record in data.core.users (mutable: a profile
 * update writes into it).
 */
final class CoreEndpoints {
    /** The "not logged in" answer of the account endpoints (MineDelegate reads it). */
    static final String NOT_LOGGED_IN = "9002";

    private CoreEndpoints() {
    }

    /** The signed-in user's record in data.core.users, or null when the session has no user. */
    static JSONObject currentUser(PortalServer s, PortalServer.Req req) {
        synchronized (s.data) {
            String userId = core(s).getJSONObject("sessions").getString(req.session);
            return userId == null ? null : user(s, "userId", userId);
        }
    }

    /** Ties the request's session to the user. */
    static void signIn(PortalServer s, PortalServer.Req req, JSONObject user) {
        synchronized (s.data) {
            core(s).getJSONObject("sessions").put(req.session, user.getString("userId"));
        }
    }

    /** Ends the user's sign-in on this session. */
    static void signOut(PortalServer s, PortalServer.Req req) {
        synchronized (s.data) {
            core(s).getJSONObject("sessions").remove(req.session);
        }
    }

    /** The user in data.core.users whose field equals value (e.g. "mobile", a phone number), or null. */
    static JSONObject user(PortalServer s, String field, String value) {
        synchronized (s.data) {
            for (Object o : core(s).getJSONArray("users")) {
                JSONObject u = (JSONObject) o;
                if (value.equals(u.getString(field))) {
                    return u;
                }
            }
            return null;
        }
    }

    /** Refuses a request without the Md5Util signature (a wrong one is refused by PortalServer). */
    static void requireSigned(PortalServer.Req req) {
        if (req.get("sign").isEmpty()) {
            throw new PortalServer.HttpError(403, "unsigned request");
        }
    }

    private static JSONObject core(PortalServer s) {
        return s.data.getJSONObject("core");
    }

    static void register(final PortalServer s) {
        // Splash image of a node (LauncherDelegate sends nodeId 417).
        s.route("/portal/resources/v1/startUp.jsp", req -> {
            JSONObject o = new JSONObject(true);
            String image = core(s).getJSONObject("startUp").getString(req.get("nodeId"));
            o.put("resultCode", image == null ? "0001" : "0000");
            o.put("resultMsg", image == null ? "无启动图" : "成功");
            if (image != null) {
                o.put("imageURL", image);
            }
            return o;
        });

        // The device id of a phone: the same phoneId always gets the same id; a phone that gives
        // no phoneId gets a fresh id that is not remembered.
        s.route("/portal/account/deviceId", req -> {
            requireSigned(req);
            String phoneId = req.get("phoneId");
            synchronized (s.data) {
                JSONObject devices = core(s).getJSONObject("devices");
                String id = devices.getString(phoneId);
                if (id == null) {
                    id = String.format("DW%010d", core(s).getIntValue("nextDevice"));
                    core(s).put("nextDevice", core(s).getIntValue("nextDevice") + 1);
                    if (!phoneId.isEmpty()) {
                        devices.put(phoneId, id);
                    }
                }
                return PortalServer.res("9007", "成功", id);
            }
        });

        // The signed-in user's profile; "9002" when the session has no user.
        s.route("/portal/account/detail", req -> {
            requireSigned(req);
            JSONObject user = currentUser(s, req);
            if (user == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            synchronized (s.data) {
                JSONObject obj = (JSONObject) user.clone();
                obj.remove("password");
                return PortalServer.res("9007", "成功", obj);
            }
        });

        // The latest published version; the app offers it when its versionCode is above 10.
        s.route("/portal/resources/v1/appVersion.jsp", req -> {
            JSONObject o = new JSONObject(true);
            o.put("resultCode", "0000");
            o.put("resultMsg", "成功");
            o.put("updateInfo", core(s).getJSONObject("appVersion"));
            return o;
        });

        // The channels a device picked on the guide page, kept per device id.
        s.route("/portal/logRecord/syncPerfer", req -> {
            if (req.get("imei").isEmpty()) {
                return PortalServer.res("9008", "设备号为空", null);
            }
            synchronized (s.data) {
                JSONArray channels = new JSONArray();
                for (String c : req.get("channel").split(",")) {
                    if (!c.trim().isEmpty() && !channels.contains(c.trim())) {
                        channels.add(c.trim());
                    }
                }
                core(s).getJSONObject("preferences").put(req.get("imei"), channels);
            }
            return PortalServer.res("9009", "成功", null);
        });
    }
}
