/*
 * Registers HTTP routes on a PortalServer that answer from the shared JSON tree in s.data, and
 * does so while holding a lock on s.data so that concurrent requests see consistent lists. The
 * private helpers turn stored records into response rows: they resolve image names to URIs, add
 * like counts taken from the index admires, and slice the sorted lists into pages of pageSize. New
 * answers, replies and step records are appended in place, and each new id is the largest numeric
 * suffix plus one. Before serving, register() fills each empty step date with today's date.
 */
package portal.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in server's endpoints of the subscribe, question, city, referral and life areas:
 * the column tree and its pages, the user's channel order, regions, newspapers and we-media, the
 * life channels (services, sports, photos, power-cut notices; the channel list itself is served by
 * IndexEndpoints' channel.jsp from data.life.channels), questions with their answers and replies,
 * and the step report and ranking.
 * <p>
 * Everything lives in data.life: images (colour name -> data URI; "img:name" in a record and a
 * record's "image" field name one), nodes (parent nodeId -> child nodes; "350" holds the column
 * categories), mySubscribeNode (the node whose children are the columns the signed-in user
 * subscribes to), articles (each in one node; "poster" ones also head that node's banner),
 * channels / newspapers / media / servers / peSections / photo (the life and referral pages),
 * areas, nodeOrders (device id -> channel order), questions / answers / replies, steps (one
 * record per user and day). Column subscriptions are the follows of toType "3" that MineEndpoints
 * keeps (relation/add, relation/cancel); likes (admire/admire) and the usage log (logRecord/count)
 * are IndexEndpoints', which keeps who liked what in data.index.admires: the counts here are the
 * seeded ones plus those likes.
 * <p>
 * List pages answer {"resultCode": "0000", ...}; the API calls answer res/resMsg/obj.
 */
final class LifeEndpoints {
    private static final String NOT_LOGGED_IN = CoreEndpoints.NOT_LOGGED_IN;
    private static final String NODE_PAGE = "/portal/resources/v1/nodePage.jsp?nodeId=";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private LifeEndpoints() {
    }

    private static JSONObject life(PortalServer s) {
        return s.data.getJSONObject("life");
    }

    private static JSONArray list(PortalServer s, String key) {
        return life(s).getJSONArray(key);
    }

    private static String image(PortalServer s, String name) {
        String uri = name == null ? null : life(s).getJSONObject("images").getString(name);
        return uri == null ? "" : uri;
    }

    private static JSONObject page(String code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("resultCode", code);
        o.put("resultMsg", msg);
        return o;
    }

    /** The record of list whose field equals value, or null. */
    private static JSONObject find(JSONArray list, String field, String value) {
        for (Object o : list) {
            if (value.equals(((JSONObject) o).getString(field))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The next id of a list whose ids are prefix + number. */
    private static String nextId(JSONArray list, String field, String prefix) {
        long max = 0;
        for (Object o : list) {
            String id = ((JSONObject) o).getString(field);
            try {
                max = Math.max(max, Long.parseLong(id.substring(prefix.length())));
            } catch (RuntimeException e) {
                // an id of another form takes no part
            }
        }
        return prefix + (max + 1);
    }

    // ---------------------------------------------------------------- articles and nodes

    /** An article as the list pages and NewsAdapter read it (dataObjId "0": a plain news item). */
    private static JSONObject article(PortalServer s, JSONObject a) {
        JSONObject o = new JSONObject(true);
        String contId = a.getString("contId");
        o.put("contId", contId);
        o.put("prdContId", contId);
        o.put("nodeId", a.getString("nodeId"));
        o.put("name", a.getString("name"));
        o.put("cpName", a.getString("cpName"));
        o.put("distribute_time", a.getString("distributeTime"));
        o.put("shortDesc", a.getString("shortDesc"));
        o.put("imageURL_small", image(s, a.getString("image")));
        o.put("imageURL_big", image(s, a.getString("image")));
        o.put("imageURL", image(s, a.getString("image")));
        o.put("requestURL", "/portal/resources/v1/content.jsp?contId=" + contId);
        o.put("referer", "");
        o.put("dataObjId", "0");
        o.put("displayType", "0");
        o.put("replys", "0");
        return o;
    }

    /** The articles of a node, newest first. */
    private static List<JSONObject> articles(PortalServer s, String nodeId, boolean postersOnly) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : list(s, "articles")) {
            JSONObject a = (JSONObject) o;
            if (nodeId.equals(a.getString("nodeId")) && (!postersOnly || a.getBooleanValue("poster"))) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparing((JSONObject a) -> a.getString("distributeTime")).reversed());
        return out;
    }

    private static JSONArray rows(PortalServer s, List<JSONObject> articles, int from, int to) {
        JSONArray rows = new JSONArray();
        for (int i = Math.max(0, from); i < Math.min(to, articles.size()); i++) {
            rows.add(article(s, articles.get(i)));
        }
        return rows;
    }

    /** The name of a node anywhere in the life data, or null when there is no such node. */
    private static String nodeName(PortalServer s, String nodeId) {
        JSONObject life = life(s);
        List<JSONArray> groups = new ArrayList<>();
        for (Object g : life.getJSONObject("nodes").values()) {
            groups.add((JSONArray) g);
        }
        for (String key : new String[]{"channels", "servers", "peSections"}) {
            for (Object g : life.getJSONObject(key).values()) {
                groups.add((JSONArray) g);
            }
        }
        groups.add(life.getJSONArray("areas"));
        for (JSONArray g : groups) {
            JSONObject n = find(g, "nodeId", nodeId);
            if (n != null) {
                return n.getString("name");
            }
        }
        // the photo page's two lists are named for its channel
        for (String channel : life.getJSONObject("photo").keySet()) {
            JSONObject photo = life.getJSONObject("photo").getJSONObject(channel);
            if (nodeId.equals(photo.getString("latest")) || nodeId.equals(photo.getString("works"))) {
                return nodeName(s, channel);
            }
        }
        return null;
    }

    /** The column nodes (children of the categories under "350"). */
    private static List<JSONObject> columns(PortalServer s) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject nodes = life(s).getJSONObject("nodes");
        for (Object c : nodes.getJSONArray("350")) {
            JSONArray children = nodes.getJSONArray(((JSONObject) c).getString("nodeId"));
            if (children != null) {
                for (Object n : children) {
                    out.add((JSONObject) n);
                }
            }
        }
        return out;
    }

    private static JSONObject nodeRow(PortalServer s, PortalServer.Req req, JSONObject n) {
        JSONObject o = new JSONObject(true);
        o.put("nodeId", n.getString("nodeId"));
        o.put("name", n.getString("name"));
        String head = n.getString("headImage");
        o.put("headImage", head != null && head.startsWith("img:") ? image(s, head.substring(4)) : head);
        o.put("isFollowed", MineEndpoints.isFollowing(s, req, "3", n.getString("nodeId")) ? "1" : "0");
        return o;
    }

    // ---------------------------------------------------------------- questions

    private static void putUser(PortalServer s, JSONObject row, String userId) {
        JSONObject u = CoreEndpoints.user(s, "userId", userId);
        row.put("userId", userId);
        row.put("userName", u == null ? "" : u.getString("sname"));
        row.put("userUploadfile", u == null ? "" : u.getString("uploadfile"));
    }

    private static JSONObject replyRow(PortalServer s, JSONObject r) {
        JSONObject o = new JSONObject(true);
        o.put("replyaId", r.getString("replyaId"));
        o.put("answerId", r.getString("answerId"));
        o.put("parentId", r.getString("parentId"));
        putUser(s, o, r.getString("userId"));
        o.put("desc", r.getString("desc"));
        o.put("createTime", r.getString("createTime"));
        o.put("admireNum", r.getIntValue("admireNum") + likes(s, "3", r.getString("replyaId")));
        return o;
    }

    private static JSONObject answerRow(PortalServer s, JSONObject a, JSONObject question) {
        JSONObject o = new JSONObject(true);
        o.put("answerId", a.getString("answerId"));
        putUser(s, o, a.getString("userId"));
        o.put("isOwner", a.getString("userId").equals(question.getString("userId")) ? "1" : "0");
        o.put("desc", a.getString("desc"));
        o.put("createTime", a.getString("createTime"));
        o.put("admireNum", a.getIntValue("admireNum") + likes(s, "5", a.getString("answerId")));
        JSONArray children = new JSONArray();
        for (Object o2 : list(s, "replies")) {
            JSONObject r = (JSONObject) o2;
            if (r.getString("answerId").equals(a.getString("answerId"))) {
                JSONObject row = replyRow(s, r);
                JSONArray parent = new JSONArray();
                JSONObject p = find(list(s, "replies"), "replyaId", r.getString("parentId"));
                if (p != null) {
                    parent.add(replyRow(s, p));
                }
                row.put("parent", parent);
                children.add(row);
            }
        }
        o.put("children", children);
        return o;
    }

    // ---------------------------------------------------------------- likes and steps

    /**
     * The likes of an item: IndexEndpoints serves admire/admire for every type (3 reply, 4 question,
     * 5 answer, 7 step here) and keeps who liked what in data.index.admires.
     */
    private static JSONArray admires(PortalServer s) {
        JSONObject index = s.data.getJSONObject("index");
        JSONArray admires = index == null ? null : index.getJSONArray("admires");
        return admires == null ? new JSONArray() : admires;
    }

    private static int likes(PortalServer s, String type, String typeId) {
        int n = 0;
        for (Object o : admires(s)) {
            JSONObject a = (JSONObject) o;
            if (type.equals(a.getString("type")) && typeId.equals(a.getString("typeId"))) {
                n++;
            }
        }
        return n;
    }

    private static boolean liked(PortalServer s, String type, String typeId, String deviceId) {
        for (Object o : admires(s)) {
            JSONObject a = (JSONObject) o;
            if (type.equals(a.getString("type")) && typeId.equals(a.getString("typeId")) && deviceId.equals(a.getString("deviceId"))) {
                return true;
            }
        }
        return false;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    /** Today's step records, most steps first. */
    private static List<JSONObject> todaySteps(PortalServer s) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : list(s, "steps")) {
            if (today().equals(((JSONObject) o).getString("date"))) {
                out.add((JSONObject) o);
            }
        }
        out.sort(Comparator.comparingInt((JSONObject r) -> r.getIntValue("stepNum")).reversed());
        return out;
    }

    private static JSONObject stepRow(PortalServer s, JSONObject r, int index, String deviceId) {
        JSONObject o = new JSONObject(true);
        o.put("stepId", r.getString("stepId"));
        o.put("index", String.valueOf(index));
        JSONObject u = CoreEndpoints.user(s, "userId", r.getString("userId"));
        o.put("userName", u == null ? "" : u.getString("sname"));
        o.put("headImage", u == null ? "" : u.getString("uploadfile"));
        o.put("stepNum", String.valueOf(r.getIntValue("stepNum")));
        o.put("admireNum", String.valueOf(r.getIntValue("admireNum") + likes(s, "7", r.getString("stepId"))));
        o.put("isAdmire", liked(s, "7", r.getString("stepId"), deviceId) ? "1" : "0");
        return o;
    }

    static void register(final PortalServer s) {
        // Seeded step records without a day are today's.
        synchronized (s.data) {
            for (Object o : list(s, "steps")) {
                if (((JSONObject) o).getString("date").isEmpty()) {
                    ((JSONObject) o).put("date", today());
                }
            }
        }

        // The child nodes of a node with the signed-in user's subscription of each; the
        // mySubscribeNode lists the subscribed columns.
        s.route("/portal/node/list", req -> {
            String parent = req.get("parentNodeId");
            synchronized (s.data) {
                List<JSONObject> children = new ArrayList<>();
                if (parent.equals(life(s).getString("mySubscribeNode"))) {
                    for (JSONObject n : columns(s)) {
                        if (MineEndpoints.isFollowing(s, req, "3", n.getString("nodeId"))) {
                            children.add(n);
                        }
                    }
                } else {
                    JSONArray nodes = life(s).getJSONObject("nodes").getJSONArray(parent);
                    if (nodes == null) {
                        return PortalServer.res("9008", "栏目不存在", null);
                    }
                    for (Object n : nodes) {
                        children.add((JSONObject) n);
                    }
                }
                JSONArray obj = new JSONArray();
                for (JSONObject n : children) {
                    obj.add(nodeRow(s, req, n));
                }
                return PortalServer.res("9007", obj.isEmpty() ? "暂无栏目" : "成功", obj);
            }
        });

        // The channel order a device chose in NewSubscribeActivity ("nodes" = "id1,id2,...").
        s.route("/portal/node/nodeOrder", req -> {
            if (req.get("imei").isEmpty()) {
                return PortalServer.res("9008", "设备号为空", null);
            }
            JSONArray order = new JSONArray();
            for (String id : req.get("nodes").split(",")) {
                if (!id.trim().isEmpty()) {
                    order.add(id.trim());
                }
            }
            synchronized (s.data) {
                life(s).getJSONObject("nodeOrders").put(req.get("imei"), order);
            }
            return PortalServer.res("9009", "成功", null);
        });

        // A node's article list, pageSize articles a page ("page" from 0); the first page also
        // carries the node's posters.
        s.route("/portal/resources/v1/nodePage.jsp", req -> {
            String nodeId = req.get("nodeId");
            int pageNo = Math.max(0, req.getInt("page", 0));
            synchronized (s.data) {
                String name = nodeName(s, nodeId);
                if (name == null) {
                    return page("0001", "栏目不存在");
                }
                int size = life(s).getIntValue("pageSize");
                List<JSONObject> all = articles(s, nodeId, false);
                JSONObject o = page("0000", "成功");
                o.put("name", name);
                o.put("posterList", pageNo == 0 ? rows(s, articles(s, nodeId, true), 0, Integer.MAX_VALUE) : new JSONArray());
                o.put("articleList", rows(s, all, pageNo * size, (pageNo + 1) * size));
                o.put("nextPageURL", (pageNo + 1) * size < all.size() ? NODE_PAGE + nodeId + "&page=" + (pageNo + 1) : "");
                return o;
            }
        });

        s.route("/portal/resources/v1/areaList.jsp", req -> {
            synchronized (s.data) {
                JSONObject o = page("0000", "成功");
                o.put("areaList", list(s, "areas").clone());
                return o;
            }
        });

        // The referral channels: newspapers (web pages) and we-media lists.
        s.route("/portal/resources/v1/newspaper.jsp", req -> {
            synchronized (s.data) {
                JSONArray papers = life(s).getJSONObject("newspapers").getJSONArray(req.get("nodeId"));
                if (papers == null) {
                    return page("0001", "栏目不存在");
                }
                JSONObject o = page("0000", "成功");
                o.put("newspaperList", papers.clone());
                return o;
            }
        });
        s.route("/portal/resources/v1/mediaList.jsp", req -> {
            synchronized (s.data) {
                JSONArray media = life(s).getJSONObject("media").getJSONArray(req.get("nodeId"));
                if (media == null) {
                    return page("0001", "栏目不存在");
                }
                JSONArray rows = new JSONArray();
                for (Object m : media) {
                    JSONObject row = (JSONObject) ((JSONObject) m).clone();
                    row.put("imageURL", image(s, (String) row.remove("image")));
                    rows.add(row);
                }
                JSONObject o = page("0000", "成功");
                o.put("mediaList", rows);
                return o;
            }
        });

        // The life service tiles (modeType "3": a notice list, others a web page).
        s.route("/portal/resources/v1/serverList.jsp", req -> {
            synchronized (s.data) {
                JSONArray servers = life(s).getJSONObject("servers").getJSONArray(req.get("nodeId"));
                if (servers == null) {
                    return page("0001", "栏目不存在");
                }
                JSONArray rows = new JSONArray();
                for (Object m : servers) {
                    JSONObject row = (JSONObject) ((JSONObject) m).clone();
                    row.put("imageURL", image(s, (String) row.remove("image")));
                    rows.add(row);
                }
                JSONObject o = page("0000", "成功");
                o.put("serverList", rows);
                return o;
            }
        });

        // The sports page: the node's posters and one block per section with its newest four.
        s.route("/portal/resources/v1/lifePe.jsp", req -> {
            String nodeId = req.get("nodeId");
            synchronized (s.data) {
                JSONArray sections = life(s).getJSONObject("peSections").getJSONArray(nodeId);
                if (sections == null) {
                    return page("0001", "栏目不存在");
                }
                JSONArray nodeList = new JSONArray();
                for (Object o : sections) {
                    JSONObject sec = (JSONObject) o;
                    JSONObject row = new JSONObject(true);
                    row.put("nodeId", sec.getString("nodeId"));
                    row.put("name", sec.getString("name"));
                    row.put("imageURL", image(s, sec.getString("image")));
                    row.put("requestURL", NODE_PAGE + sec.getString("nodeId"));
                    row.put("articleList", rows(s, articles(s, sec.getString("nodeId"), false), 0, 4));
                    nodeList.add(row);
                }
                JSONObject o = page("0000", "成功");
                o.put("posterList", rows(s, articles(s, nodeId, true), 0, Integer.MAX_VALUE));
                o.put("nodeList", nodeList);
                return o;
            }
        });

        // The photo page: the newest notices (first page only, "nextPageURL" lists them all) and
        // the works, pageSize a page ("nextURL" is the next page of works).
        s.route("/portal/resources/v1/lifePhoto.jsp", req -> {
            String nodeId = req.get("nodeId");
            int pageNo = Math.max(0, req.getInt("page", 0));
            synchronized (s.data) {
                JSONObject photo = life(s).getJSONObject("photo").getJSONObject(nodeId);
                if (photo == null) {
                    return page("0001", "栏目不存在");
                }
                int size = life(s).getIntValue("pageSize");
                List<JSONObject> works = articles(s, photo.getString("works"), false);
                JSONObject o = page("0000", "成功");
                if (pageNo == 0) {
                    o.put("articleList", rows(s, articles(s, photo.getString("latest"), false), 0, 3));
                    o.put("nextPageURL", NODE_PAGE + photo.getString("latest"));
                }
                o.put("EmployeeWorkList", rows(s, works, pageNo * size, (pageNo + 1) * size));
                o.put("nextURL", (pageNo + 1) * size < works.size()
                        ? "/portal/resources/v1/lifePhoto.jsp?nodeId=" + nodeId + "&page=" + (pageNo + 1) : "");
                return o;
            }
        });

        // A question's answers, newest first, from "start" to "end"; each with its replies.
        s.route("/portal/answer/list", req -> {
            synchronized (s.data) {
                JSONObject q = find(list(s, "questions"), "questionId", req.get("questionId"));
                if (q == null) {
                    return PortalServer.res("9008", "问题不存在", null);
                }
                List<JSONObject> answers = new ArrayList<>();
                for (Object o : list(s, "answers")) {
                    if (q.getString("questionId").equals(((JSONObject) o).getString("questionId"))) {
                        answers.add((JSONObject) o);
                    }
                }
                answers.sort(Comparator.comparing((JSONObject a) -> a.getString("createTime")).reversed());
                JSONArray rows = new JSONArray();
                int end = Math.min(req.getInt("end", answers.size()), answers.size());
                for (int i = Math.max(0, req.getInt("start", 0)); i < end; i++) {
                    rows.add(answerRow(s, answers.get(i), q));
                }
                JSONObject obj = new JSONObject(true);
                obj.put("size", answers.size());
                obj.put("answers", rows);
                return PortalServer.res("9007", "成功", obj);
            }
        });

        s.route("/portal/answer/answer", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            if (me == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            if (req.get("desc").trim().isEmpty()) {
                return PortalServer.res("9008", "回答内容不能为空", null);
            }
            synchronized (s.data) {
                if (find(list(s, "questions"), "questionId", req.get("questionId")) == null) {
                    return PortalServer.res("9008", "问题不存在", null);
                }
                JSONObject a = new JSONObject(true);
                a.put("answerId", nextId(list(s, "answers"), "answerId", "A"));
                a.put("questionId", req.get("questionId"));
                a.put("userId", me.getString("userId"));
                a.put("desc", req.get("desc").trim());
                a.put("createTime", LocalDateTime.now().format(TIME));
                a.put("admireNum", 0);
                list(s, "answers").add(a);
                return PortalServer.res("9009", "回答成功", null);
            }
        });

        // A reply to an answer; parentId "0", or the reply it answers.
        s.route("/portal/replya/reply", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            if (me == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            if (req.get("desc").trim().isEmpty()) {
                return PortalServer.res("9008", "回复内容不能为空", null);
            }
            synchronized (s.data) {
                String parentId = req.get("parentId").isEmpty() ? "0" : req.get("parentId");
                if (find(list(s, "answers"), "answerId", req.get("answerId")) == null
                        || (!"0".equals(parentId) && find(list(s, "replies"), "replyaId", parentId) == null)) {
                    return PortalServer.res("9008", "回复对象不存在", null);
                }
                JSONObject r = new JSONObject(true);
                r.put("replyaId", nextId(list(s, "replies"), "replyaId", "R"));
                r.put("answerId", req.get("answerId"));
                r.put("parentId", parentId);
                r.put("userId", me.getString("userId"));
                r.put("desc", req.get("desc").trim());
                r.put("createTime", LocalDateTime.now().format(TIME));
                r.put("admireNum", 0);
                list(s, "replies").add(r);
                return PortalServer.res("9009", "回复成功", null);
            }
        });

        // Today's steps of the signed-in user, as the phone counted them.
        s.route("/portal/step/toStep", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            if (me == null) {
                return PortalServer.res(NOT_LOGGED_IN, "用户未登录", null);
            }
            int steps = req.getInt("stepNum", -1);
            if (steps < 0) {
                return PortalServer.res("9008", "步数不正确", null);
            }
            synchronized (s.data) {
                JSONObject r = null;
                for (JSONObject t : todaySteps(s)) {
                    if (t.getString("userId").equals(me.getString("userId"))) {
                        r = t;
                    }
                }
                if (r == null) {
                    r = new JSONObject(true);
                    r.put("stepId", "STEP-" + today().replace("-", "") + "-" + me.getString("userId"));
                    r.put("userId", me.getString("userId"));
                    r.put("date", today());
                    r.put("admireNum", 0);
                    list(s, "steps").add(r);
                }
                r.put("stepNum", steps);
                return PortalServer.res("9009", "成功", null);
            }
        });

        // Today's ranking from "start", "limit" rows; "my" is the signed-in user's row ({} when
        // there is none); isAdmire is the asking device's like.
        s.route("/portal/step/getStepList", req -> {
            JSONObject me = CoreEndpoints.currentUser(s, req);
            synchronized (s.data) {
                List<JSONObject> ranking = todaySteps(s);
                JSONObject my = new JSONObject(true);
                JSONArray stepVOs = new JSONArray();
                int start = Math.max(0, req.getInt("start", 0));
                int end = start + Math.max(0, req.getInt("limit", ranking.size()));
                for (int i = 0; i < ranking.size(); i++) {
                    JSONObject r = ranking.get(i);
                    if (me != null && r.getString("userId").equals(me.getString("userId"))) {
                        my = stepRow(s, r, i + 1, req.get("deviceId"));
                    }
                    if (i >= start && i < end) {
                        stepVOs.add(stepRow(s, r, i + 1, req.get("deviceId")));
                    }
                }
                JSONObject obj = new JSONObject(true);
                obj.put("my", my);
                obj.put("stepVOs", stepVOs);
                return PortalServer.res("9007", "成功", obj);
            }
        });

    }
}
