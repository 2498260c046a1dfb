package portal.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's endpoints of the video area: the video channels and their lists (直播
 * lives, 秒拍 short videos, 点播 videos; video.jsp lists all videos, for the home tab's 视频
 * channel), video and live detail, the gift list and gifts, going live (push address, start with
 * the cover upload, end) and publishing a recorded short video. Comments, replies, likes and the
 * usage log of videos and lives are served with those of articles by IndexEndpoints (by contId);
 * the seed comments here join that store, and the like and comment counts are read from it.
 * <p>
 * Live room messages go out on the MQTT broker this class starts in-process on 127.0.0.1:1883
 * (Moquette; the app's MQTTService subscribes there), on the topic of the live's contId, as the
 * app reads them: {"type":"1","userName","desc"} a comment (see {@link #commented}),
 * {"type":"2","userName","userHead","giftName","num","image"} a gift, {"type":"3","msg"} the end
 * of the live.
 * <p>
 * State, in data.video: channels, images (name -> data: URI), videos, lives (live_status "2" on
 * air, "3" ended with a replay), gifts, comments (seed only), srcs (push address -> {userId,
 * state issued|live|used|ended, contId}), nextId.
 * List pages answer {"resultCode": "0000", ...}; the API calls answer res/resMsg/obj.
 */
final class VideoEndpoints {
    static final int MQTT_PORT = 1883;
    private static final String NOT_LOGGED_IN = CoreEndpoints.NOT_LOGGED_IN;
    private static final int PAGE_SIZE = 4;
    private static final String LIST = "/portal/resources/v1/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static Server broker;
    /** The clients listening to each live's room (topic), as the broker saw them come and go. */
    private static final Map<String, Set<String>> listeners = new ConcurrentHashMap<>();

    private VideoEndpoints() {
    }

    /** Starts the MQTT broker once for this process; it stops when the process ends. */
    static synchronized void startBroker() {
        if (broker != null) {
            return;
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(MQTT_PORT));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.epoll", "false");
        Server server = new Server();
        try {
            server.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
                @Override
                public String getID() {
                    return "rooms";
                }

                @Override
                public void onSubscribe(InterceptSubscribeMessage msg) {
                    listeners.computeIfAbsent(msg.getTopicFilter(), t -> ConcurrentHashMap.newKeySet()).add(msg.getClientID());
                }

                @Override
                public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
                    listeners.getOrDefault(msg.getTopicFilter(), Collections.emptySet()).remove(msg.getClientID());
                }

                @Override
                public void onDisconnect(InterceptDisconnectMessage msg) {
                    left(msg.getClientID());
                }

                @Override
                public void onConnectionLost(InterceptConnectionLostMessage msg) {
                    left(msg.getClientID());
                }

                @Override
                public void onSessionLoopError(Throwable error) {
                }
            }));
        } catch (IOException | RuntimeException e) {
            System.err.println("MQTT broker not started on port " + MQTT_PORT + ": " + e);
            return;
        }
        broker = server;
        Runtime.getRuntime().addShutdownHook(new Thread(server::stopServer));
    }

    private static void left(String clientId) {
        for (Set<String> room : listeners.values()) {
            room.remove(clientId);
        }
    }

    /** True while some client listens to the live's room (its topic). */
    static boolean listened(String contId) {
        return !listeners.getOrDefault(contId, Collections.emptySet()).isEmpty();
    }

    /** Sends one live room message to the live's topic. */
    static synchronized void publish(String contId, JSONObject message) {
        if (broker == null) {
            return;
        }
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(contId)
                .retained(false)
                .qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(message.toJSONString().getBytes(StandardCharsets.UTF_8)))
                .build(), "portal-stub");
    }

    /**
     * Called by the comment endpoint (IndexEndpoints, /portal/comment/comment) for each new
     * comment: a comment on a live that is on air also goes to the live room.
     */
    static void commented(PortalServer s, JSONObject comment, JSONObject user) {
        synchronized (s.data) {
            JSONObject live = find(list(s, "lives"), "contId", comment.getString("contId"));
            if (live != null && "2".equals(live.getString("live_status"))) {
                JSONObject m = new JSONObject(true);
                m.put("type", "1");
                m.put("userName", user.getString("sname"));
                m.put("desc", comment.getString("desc"));
                publish(live.getString("contId"), m);
            }
        }
    }

    // ---------------------------------------------------------------- state

    private static JSONObject video(PortalServer s) {
        return s.data.getJSONObject("video");
    }

    private static JSONArray list(PortalServer s, String key) {
        return video(s).getJSONArray(key);
    }

    private static JSONObject find(JSONArray list, String field, String value) {
        for (Object o : list) {
            if (value.equals(((JSONObject) o).getString(field))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String nextId(PortalServer s, String prefix) {
        int n = video(s).getIntValue("nextId");
        video(s).put("nextId", n + 1);
        return prefix + n;
    }

    private static String image(PortalServer s, String name) {
        String uri = name == null ? null : video(s).getJSONObject("images").getString(name);
        return uri == null ? "" : uri;
    }

    private static JSONObject user(PortalServer s, String userId) {
        return userId == null || userId.isEmpty() ? null : CoreEndpoints.user(s, "userId", userId);
    }

    /** Comments of a content, in the comment store the home tab keeps (data.index.comments). */
    private static int commentCount(PortalServer s, String contId) {
        int n = 0;
        for (Object o : s.data.getJSONObject("index").getJSONArray("comments")) {
            if (contId.equals(((JSONObject) o).getString("contId"))) {
                n++;
            }
        }
        return n;
    }

    /** The likes of a content: those it came with and those recorded since (data.index.admires). */
    private static int likes(PortalServer s, JSONObject item) {
        int n = item.getIntValue("likes");
        for (Object o : s.data.getJSONObject("index").getJSONArray("admires")) {
            JSONObject a = (JSONObject) o;
            if ("1".equals(a.getString("type")) && item.getString("contId").equals(a.getString("typeId"))) {
                n++;
            }
        }
        return n;
    }

    private static String stream(String src) {
        return src.substring(src.lastIndexOf('/') + 1);
    }

    private static JSONObject page(String code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("resultCode", code);
        o.put("resultMsg", msg);
        return o;
    }

    // ---------------------------------------------------------------- rows

    /** A video as the lists and the detail page read it. */
    private static JSONObject videoRow(PortalServer s, JSONObject v) {
        JSONObject o = new JSONObject(true);
        o.putAll(v);
        o.remove("image");
        o.put("imageURL", image(s, v.getString("image")));
        JSONObject author = user(s, v.getString("userId"));
        o.put("headImage", author != null ? author.getString("uploadfile") : image(s, v.getString("headImage")));
        o.put("shareImageURL", "");
        o.put("prdContId", v.getString("contId"));
        o.put("requestURL", LIST + "DBVideo.jsp?contId=" + v.getString("contId"));
        o.put("referer", v.getString("videoType"));
        o.put("replys", String.valueOf(commentCount(s, v.getString("contId"))));
        o.put("likes", String.valueOf(likes(s, v)));
        o.put("ispraise", false);
        return o;
    }

    /** A live as the lists and the detail page read it. */
    private static JSONObject liveRow(PortalServer s, JSONObject l) {
        JSONObject o = new JSONObject(true);
        o.putAll(l);
        o.remove("image");
        o.remove("src");
        o.remove("liveRoomList");
        o.put("imageURL", image(s, l.getString("image")));
        JSONObject anchor = user(s, l.getString("userId"));
        o.put("anchorHeadImage", anchor != null ? anchor.getString("uploadfile") : "");
        o.put("liveStatus", "2".equals(l.getString("live_status")) ? "直播中" : "回看");
        o.put("shareImageURL", "");
        o.put("prdContId", l.getString("contId"));
        o.put("requestURL", LIST + "ZBVideo.jsp?contId=" + l.getString("contId"));
        o.put("referer", "直播");
        o.put("cpId", "");
        o.put("replys", String.valueOf(commentCount(s, l.getString("contId"))));
        o.put("likes", String.valueOf(likes(s, l)));
        o.put("ispraise", false);
        return o;
    }

    /** One page of a list: "page" (from 1) of the query, PAGE_SIZE rows, and the next page's link. */
    private static JSONObject listPage(PortalServer.Req req, String path, String nodeId, String channelId,
                                       String key, List<JSONObject> rows) {
        int pageNo = Math.max(1, req.getInt("page", 1));
        int from = (pageNo - 1) * PAGE_SIZE;
        JSONArray items = new JSONArray();
        for (int i = from; i < from + PAGE_SIZE && i < rows.size(); i++) {
            items.add(rows.get(i));
        }
        JSONObject o = page("0000", "成功");
        o.put("nodeId", nodeId);
        o.put("channelId", channelId);
        o.put("nextPageURL", from + PAGE_SIZE < rows.size() ? path + "?page=" + (pageNo + 1) : "");
        o.put(key, items);
        return o;
    }

    private static void videoList(final PortalServer s, final String name, final String videoType,
                                  final String nodeId, final String channelId) {
        s.route(LIST + name, req -> {
            synchronized (s.data) {
                List<JSONObject> rows = new ArrayList<>();
                for (Object o : list(s, "videos")) {
                    JSONObject v = (JSONObject) o;
                    if (videoType == null || videoType.equals(v.getString("videoType"))) {
                        rows.add(videoRow(s, v));
                    }
                }
                return listPage(req, LIST + name, nodeId, channelId, "videoList", rows);
            }
        });
    }

    // ---------------------------------------------------------------- routes

    static void register(final PortalServer s) {
        startBroker();
        // The seed comments on videos and lives join the shared comment store.
        JSONArray store = s.data.getJSONObject("index").getJSONArray("comments");
        for (Object o : list(s, "comments")) {
            if (find(store, "commentId", ((JSONObject) o).getString("commentId")) == null) {
                store.add(o);
            }
        }

        // The channels of the 视频 tab; "直播" becomes the live tab.
        s.route(LIST + "videoChannel.jsp", req -> {
            synchronized (s.data) {
                JSONObject o = page("0000", "成功");
                o.put("videoChannel", list(s, "channels").clone());
                return o;
            }
        });

        videoList(s, "miaopai.jsp", "秒拍", "433", "42");
        videoList(s, "dianbo.jsp", "点播", "425", "41");
        videoList(s, "video.jsp", null, "425", "40");

        // Lives, those on air first, then the newest.
        s.route(LIST + "zhibo.jsp", req -> {
            synchronized (s.data) {
                List<JSONObject> rows = new ArrayList<>();
                for (Object o : list(s, "lives")) {
                    rows.add(liveRow(s, (JSONObject) o));
                }
                rows.sort((a, b) -> "2".equals(a.getString("live_status")) == "2".equals(b.getString("live_status"))
                        ? b.getString("statistics_time").compareTo(a.getString("statistics_time"))
                        : "2".equals(a.getString("live_status")) ? -1 : 1);
                return listPage(req, LIST + "zhibo.jsp", "434", "43", "liveList", rows);
            }
        });

        // A video's detail page ("contId" in the query).
        s.route(LIST + "DBVideo.jsp", req -> {
            synchronized (s.data) {
                JSONObject v = find(list(s, "videos"), "contId", req.get("contId"));
                if (v == null) {
                    return page("0001", "视频不存在");
                }
                JSONObject o = page("0000", "成功");
                o.putAll(videoRow(s, v));
                return o;
            }
        });

        // A live's detail page, with its timeline (liveRoomList, size) for the 直播 tab.
        s.route(LIST + "ZBVideo.jsp", req -> {
            synchronized (s.data) {
                JSONObject l = find(list(s, "lives"), "contId", req.get("contId"));
                if (l == null) {
                    return page("0001", "直播不存在");
                }
                JSONObject o = page("0000", "成功");
                o.putAll(liveRow(s, l));
                o.put("liveRoomList", l.getJSONArray("liveRoomList").clone());
                o.put("size", l.getJSONArray("liveRoomList").size());
                return o;
            }
        });

        // The gifts that can be sent to a live.
        s.route(LIST + "fee.jsp", req -> {
            synchronized (s.data) {
                JSONArray feeList = new JSONArray();
                for (Object o : list(s, "gifts")) {
                    JSONObject g = (JSONObject) o;
                    JSONObject row = new JSONObject(true);
                    row.put("name", g.getString("name"));
                    row.put("wattCoin", g.getString("wattCoin"));
                    row.put("imageURL", image(s, g.getString("image")));
                    feeList.add(row);
                }
                JSONObject o = page("0000", "成功");
                o.put("nodeId", req.get("nodeId"));
                o.put("feeList", feeList);
                return o;
            }
        });

        // A gift of the signed-in user to a live on air, paid with points; shown in the live room.
        s.route("/portal/aodianyun/reward", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            if (me == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            synchronized (s.data) {
                JSONObject live = find(list(s, "lives"), "contId", req.get("contId"));
                if (live == null || !"2".equals(live.getString("live_status"))) {
                    return PortalServer.res("9008", "直播已结束", null);
                }
                JSONObject gift = find(list(s, "gifts"), "name", req.get("giftName"));
                int num = req.getInt("num", 1);
                if (gift == null || num < 1) {
                    return PortalServer.res("9008", "礼物不存在", null);
                }
                int cost = gift.getIntValue("wattCoin") * num;
                if (me.getIntValue("pointSum") < cost) {
                    return PortalServer.res("9011", "积分不足", null);
                }
                me.put("pointSum", me.getIntValue("pointSum") - cost);
                JSONObject m = new JSONObject(true);
                m.put("type", "2");
                m.put("userName", me.getString("sname"));
                m.put("userHead", me.getString("uploadfile"));
                m.put("giftName", gift.getString("name"));
                m.put("num", String.valueOf(num));
                m.put("image", image(s, gift.getString("image")));
                publish(live.getString("contId"), m);
                return PortalServer.res("9009", "打赏成功", null);
            }
        });

        // A new push address for the signed-in user (going live or recording a short video).
        s.route("/portal/aodianyun/getSrc", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            if (me == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            synchronized (s.data) {
                // This push address is on a reserved example domain, so no stream can reach it,
                // unlike the working address a real live service issues; the stub only tracks the
                // address's state in srcs.
                String src = "rtmp://push.example.com/live/" + nextId(s, "S");
                JSONObject record = new JSONObject(true);
                record.put("userId", me.getString("userId"));
                record.put("state", "issued");
                video(s).getJSONObject("srcs").put(src, record);
                return PortalServer.res("9009", "成功", src);
            }
        });

        // Goes live on an issued push address: title, desc, liveType ("1" landscape, "2"
        // portrait) and the cover (multipart part "file"). Answers the new live's contId.
        s.route("/portal/aodianyun/startLive", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            if (me == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            String src = req.get("src");
            byte[] cover = req.files.get("file");
            synchronized (s.data) {
                JSONObject record = video(s).getJSONObject("srcs").getJSONObject(src);
                if (record == null || !"issued".equals(record.getString("state"))
                        || !me.getString("userId").equals(record.getString("userId"))) {
                    return PortalServer.res("9008", "推流地址无效", null);
                }
                if (req.get("title").trim().isEmpty() || req.get("desc").trim().isEmpty()) {
                    return PortalServer.res("9008", "请填写标题和描述", null);
                }
                if (cover == null || cover.length == 0) {
                    return PortalServer.res("9008", "请上传封面", null);
                }
                String contId = nextId(s, "ZB");
                String stream = stream(src);
                String now = LocalDateTime.now().format(MINUTE);
                String imageName = "cover_" + contId;
                video(s).getJSONObject("images").put(imageName,
                        "data:" + imageMime(cover) + ";base64," + Base64.getEncoder().encodeToString(cover));
                JSONObject entry = new JSONObject(true);
                entry.put("name", "直播开始");
                entry.put("contId", contId + "-1");
                entry.put("distribute_time", now);
                entry.put("mainBody", "<p>" + escape(req.get("desc").trim()) + "</p>");
                JSONArray room = new JSONArray();
                room.add(entry);
                JSONObject l = new JSONObject(true);
                l.put("contId", contId);
                l.put("nodeId", "434");
                l.put("channelId", "43");
                l.put("name", req.get("title").trim());
                l.put("shortDesc", req.get("desc").trim());
                l.put("image", imageName);
                l.put("live_status", "2");
                l.put("live_type", "0");
                l.put("videoShowType", "1".equals(req.get("liveType")) ? "横屏" : "竖屏");
                l.put("anchorName", me.getString("sname"));
                l.put("userId", me.getString("userId"));
                l.put("src", src);
                l.put("videoURL_flv", "https://live.example.com/live/" + stream + ".flv");
                l.put("videoURL_hls", "https://live.example.com/live/" + stream + ".m3u8");
                l.put("videoURL", "");
                l.put("video_size", "");
                l.put("distribute_time", now);
                l.put("statistics_time", String.valueOf(System.currentTimeMillis()));
                l.put("likes", 0);
                l.put("shareURL", "https://www.example.com/live/" + contId);
                l.put("shareTitle", req.get("title").trim());
                l.put("shareDesc", req.get("desc").trim());
                l.put("liveRoomList", room);
                list(s, "lives").add(0, l);
                record.put("state", "live");
                record.put("contId", contId);
                JSONObject obj = new JSONObject(true);
                obj.put("contId", contId);
                return PortalServer.res("9009", "直播已开始", obj);
            }
        });

        // Ends the signed-in user's live on this push address; the room hears of it and the
        // recording becomes the replay.
        s.route("/portal/aodianyun/endLive", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            if (me == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            synchronized (s.data) {
                JSONObject live = find(list(s, "lives"), "src", req.get("src"));
                if (live == null || !"2".equals(live.getString("live_status"))
                        || !me.getString("userId").equals(live.getString("userId"))) {
                    return PortalServer.res("9008", "没有进行中的直播", null);
                }
                end(s, live);
                return PortalServer.res("9009", "直播已结束", null);
            }
        });

        // Publishes a short video recorded on an issued push address: title, pubStartTime and
        // endStartTime (ms), duration (10 to 60 s).
        s.route("/portal/aodianyun/pushSecondBeat", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            if (me == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            String src = req.get("src");
            int duration = req.getInt("duration", 0);
            synchronized (s.data) {
                JSONObject record = video(s).getJSONObject("srcs").getJSONObject(src);
                if (record == null || !"issued".equals(record.getString("state"))
                        || !me.getString("userId").equals(record.getString("userId"))) {
                    return PortalServer.res("9008", "视频地址无效", null);
                }
                if (req.get("title").trim().isEmpty()) {
                    return PortalServer.res("9008", "请填写标题", null);
                }
                if (duration < 10 || duration > 60) {
                    return PortalServer.res("9008", "视频时长应为10~60秒", null);
                }
                String contId = nextId(s, "MP");
                JSONObject v = new JSONObject(true);
                v.put("contId", contId);
                v.put("nodeId", "433");
                v.put("channelId", "42");
                v.put("cpId", "");
                v.put("cpName", "");
                v.put("userId", me.getString("userId"));
                v.put("author", me.getString("sname"));
                v.put("headImage", "");
                v.put("name", req.get("title").trim());
                v.put("shortDesc", "");
                v.put("videoType", "秒拍");
                v.put("videoShowType", "竖屏");
                v.put("videoStatus", "1");
                v.put("videoURL", "https://media.example.com/video/" + stream(src) + ".mp4");
                v.put("image", "");
                v.put("video_size", "");
                v.put("video_duration", String.format("00:%02d", duration));
                v.put("length", duration * 1000L);
                v.put("distribute_time", LocalDateTime.now().format(MINUTE));
                v.put("statistics_time", req.get("pubStartTime").isEmpty()
                        ? String.valueOf(System.currentTimeMillis()) : req.get("pubStartTime"));
                v.put("likes", 0);
                v.put("shareURL", "https://www.example.com/video/" + contId);
                list(s, "videos").add(0, v);
                record.put("state", "used");
                record.put("contId", contId);
                return PortalServer.res("9009", "发布成功", null);
            }
        });
    }

    /** Ends a live on air: the room hears of it and the recording becomes the replay. */
    private static void end(PortalServer s, JSONObject live) {
        live.put("live_status", "3");
        live.put("videoURL", "https://media.example.com/replay/" + stream(live.getString("src")) + ".mp4");
        JSONObject src = video(s).getJSONObject("srcs").getJSONObject(live.getString("src"));
        if (src != null) {
            src.put("state", "ended");
        }
        JSONObject m = new JSONObject(true);
        m.put("type", "3");
        m.put("msg", "直播已结束，是否退出？");
        publish(live.getString("contId"), m);
    }

    /** What the anchor's own device does when it leaves the live (for tests of the viewers' side). */
    static void anchorLeaves(PortalServer s, String contId) {
        synchronized (s.data) {
            JSONObject live = find(list(s, "lives"), "contId", contId);
            if (live != null && "2".equals(live.getString("live_status"))) {
                end(s, live);
            }
        }
    }

    private static String imageMime(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        return "image/jpeg";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
