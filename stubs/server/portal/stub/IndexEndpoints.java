package portal.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's endpoints of the home tab ("首页") and the article screens: the channel
 * list, channel pages (home.jsp, paged through nextPageURL), article detail (content.jsp), topics
 * (special.jsp, specialMore.jsp), search, and the comments, replies, likes and visit counts of an
 * item (the last three are shared by the video and live screens, whose items are kept by contId
 * here too).
 * <p>
 * State in data.index: channels (parent nodeId -> channel list; a "more" channel is offered, not
 * shown, until a device adds it; a device's order is data.life.nodeOrders), nodes (nodeId -> name, child
 * nodes, "followed": the signed-in user's followed media accounts), articles (each with its node,
 * media account cpId, body, likes and reads), specials (topics: groups of article ids), comments
 * (each with its replies, "children"), admires (who liked what: deviceId, type, typeId), logs
 * (visit/share counts as sent), images (name -> data: URL; "img:name" in the data stands for it).
 * Users come from data.core.users and the signed-in user is the session's
 * (CoreEndpoints.currentUser); follows are read from data.mine.relations.
 */
final class IndexEndpoints {
    private static final String OK = "0000";
    private static final Pattern IMG = Pattern.compile("img:(\\w+)");

    private IndexEndpoints() {
    }

    private static JSONObject index(PortalServer s) {
        return s.data.getJSONObject("index");
    }

    private static JSONArray list(PortalServer s, String key) {
        return index(s).getJSONArray(key);
    }

    /** Replaces each "img:name" with the picture's data: URL. */
    private static String img(PortalServer s, String value) {
        if (value == null) {
            return "";
        }
        JSONObject images = index(s).getJSONObject("images");
        Matcher m = IMG.matcher(value);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String url = images.getString(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(url == null ? "" : url));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static JSONObject find(JSONArray array, String field, String value) {
        for (Object o : array) {
            if (value.equals(((JSONObject) o).getString(field))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject result(String code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("resultCode", code);
        o.put("resultMsg", msg);
        return o;
    }

    private static String contentURL(String contId) {
        return "/portal/resources/v1/content.jsp?contId=" + contId;
    }

    private static String specialURL(String specialId) {
        return "/portal/resources/v1/special.jsp?specialId=" + specialId;
    }

    private static int commentCount(PortalServer s, String contId) {
        int n = 0;
        for (Object o : list(s, "comments")) {
            if (contId.equals(((JSONObject) o).getString("contId"))) {
                n++;
            }
        }
        return n;
    }

    /** An article as the lists show it (NewsAdapter, NewsBannerAdapter, NewsLinkAdapter). */
    private static JSONObject row(PortalServer s, JSONObject a, String dataObjId) {
        String image = img(s, "img:" + a.getString("image"));
        JSONObject r = new JSONObject(true);
        r.put("contId", a.getString("contId"));
        r.put("prdContId", a.getString("contId"));
        r.put("nodeId", a.getString("nodeId"));
        r.put("dataObjId", dataObjId);
        r.put("displayType", image.isEmpty() ? "1" : "0");
        r.put("name", a.getString("name"));
        r.put("cpName", a.getString("cpName"));
        r.put("distribute_time", a.getString("distributeTime").substring(0, 16));
        r.put("replys", String.valueOf(commentCount(s, a.getString("contId"))));
        r.put("imageURL_small", image);
        r.put("imageURL_big", image);
        r.put("imageURL", image);
        r.put("video_duration", a.getIntValue("video_duration"));
        r.put("requestURL", contentURL(a.getString("contId")));
        r.put("referer", "index");
        r.put("shortDesc", a.getString("shortDesc"));
        return r;
    }

    /** A topic as a card or a list row (dataObjId "4" opens it). */
    private static JSONObject specialRow(PortalServer s, JSONObject sp) {
        String image = img(s, "img:" + sp.getString("image"));
        JSONObject r = new JSONObject(true);
        r.put("contId", sp.getString("specialId"));
        r.put("prdContId", sp.getString("specialId"));
        r.put("dataObjId", "4");
        r.put("displayType", "0");
        r.put("name", sp.getString("name"));
        r.put("tag", sp.getString("tag"));
        r.put("distribute_time", sp.getString("distribute_time"));
        r.put("imageURL_small", image);
        r.put("imageURL_big", image);
        r.put("requestURL", specialURL(sp.getString("specialId")));
        r.put("replys", "0");
        r.put("shortDesc", sp.getString("shortDesc"));
        return r;
    }

    /** The articles of a node: its own, its child nodes', or (a "followed" node) the followed accounts'. */
    private static List<JSONObject> nodeArticles(PortalServer s, PortalServer.Req req, String nodeId) {
        JSONObject node = index(s).getJSONObject("nodes").getJSONObject(nodeId);
        List<String> nodeIds = new ArrayList<>();
        nodeIds.add(nodeId);
        if (node != null && node.getJSONArray("children") != null) {
            for (Object c : node.getJSONArray("children")) {
                nodeIds.add((String) c);
            }
        }
        List<String> cps = null;
        if (node != null && node.getBooleanValue("followed")) {
            cps = new ArrayList<>();
            JSONObject me = CoreEndpoints.currentUser(s, req);
            JSONArray relations = s.data.getJSONObject("mine") == null ? null
                    : s.data.getJSONObject("mine").getJSONArray("relations");
            if (me != null && relations != null) {
                for (Object o : relations) {
                    JSONObject r = (JSONObject) o;
                    if (me.getString("userId").equals(r.getString("userId")) && "1".equals(r.getString("toType"))) {
                        cps.add(r.getString("toUserId"));
                    }
                }
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (Object o : list(s, "articles")) {
            JSONObject a = (JSONObject) o;
            if (cps != null ? cps.contains(a.getString("cpId")) : nodeIds.contains(a.getString("nodeId"))) {
                out.add(a);
            }
        }
        return out;
    }

    /** Rows of one page (1-based) of items; the reply's nextPageURL is base + "page=" + next, or "". */
    private static JSONArray page(PortalServer s, List<JSONObject> items, int page, String dataObjId) {
        int size = index(s).getIntValue("pageSize");
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < page * size && i < items.size(); i++) {
            rows.add(row(s, items.get(i), dataObjId));
        }
        return rows;
    }

    private static String nextPage(PortalServer s, int count, int page, String base) {
        return page * index(s).getIntValue("pageSize") < count ? base + "&page=" + (page + 1) : "";
    }

    /** A comment with its author's name and picture and its replies, as CommentBean reads it. */
    private static JSONObject commentRow(PortalServer s, JSONObject c) {
        JSONObject r = new JSONObject(true);
        for (String k : new String[]{"commentId", "contId", "contName", "userId", "desc", "createTime", "status", "admireNum"}) {
            r.put(k, c.get(k));
        }
        author(s, r, c.getString("userId"));
        JSONArray children = new JSONArray();
        for (Object o : c.getJSONArray("children")) {
            JSONObject reply = (JSONObject) o;
            JSONObject child = replyRow(s, reply);
            JSONArray parent = new JSONArray();
            if (!"0".equals(reply.getString("parentId"))) {
                JSONObject p = find(c.getJSONArray("children"), "replyId", reply.getString("parentId"));
                if (p != null) {
                    parent.add(replyRow(s, p));
                }
            }
            child.put("parent", parent);
            children.add(child);
        }
        r.put("children", children);
        return r;
    }

    private static JSONObject replyRow(PortalServer s, JSONObject reply) {
        JSONObject r = new JSONObject(true);
        for (String k : new String[]{"replyId", "commentId", "userId", "parentId", "desc", "createTime", "admireNum"}) {
            r.put(k, reply.get(k));
        }
        r.put("status", "1");
        author(s, r, reply.getString("userId"));
        return r;
    }

    private static void author(PortalServer s, JSONObject r, String userId) {
        JSONObject u = CoreEndpoints.user(s, "userId", userId);
        r.put("userName", u == null ? "" : u.getString("sname"));
        r.put("userUploadfile", u == null ? "" : u.getString("uploadfile"));
    }

    private static String nextId(PortalServer s, String prefix) {
        int n = index(s).getIntValue("nextCommentId");
        index(s).put("nextCommentId", n + 1);
        return prefix + n;
    }

    static void register(final PortalServer s) {
        // Channel tabs of a parent node (IndexDelegate sends 350). Channels without their own
        // requestURL open home.jsp. The life tab's parent nodes are served from data.life.channels.
        s.route("/portal/resources/v1/channel.jsp", req -> {
            synchronized (s.data) {
                String nodeId = req.get("nodeId");
                JSONArray channels = index(s).getJSONObject("channels").getJSONArray(nodeId);
                if (channels == null && s.data.getJSONObject("life") != null
                        && s.data.getJSONObject("life").getJSONObject("channels") != null) {
                    channels = s.data.getJSONObject("life").getJSONObject("channels").getJSONArray(nodeId);
                }
                if (channels == null) {
                    return result("0001", "栏目不存在");
                }
                JSONArray all = new JSONArray();
                for (Object o : channels) {
                    JSONObject c = (JSONObject) ((JSONObject) o).clone();
                    if (c.getString("requestURL") == null) {
                        c.put("requestURL", "/portal/resources/v1/home.jsp?nodeId=" + c.getString("nodeId"));
                    }
                    all.add(c);
                }
                // The home tab's channels: the device's own in the order it last saved
                // (node/nodeOrder; "369" stands for its local channel, areaType "1"), without one
                // every channel not marked "more". The rest are offered as otherChannel.
                JSONObject orders = s.data.getJSONObject("life") == null ? null
                        : s.data.getJSONObject("life").getJSONObject("nodeOrders");
                JSONArray order = orders == null || req.get("imei").isEmpty() || !"350".equals(nodeId)
                        ? null : orders.getJSONArray(req.get("imei"));
                JSONArray out = new JSONArray();
                if (order != null) {
                    for (Object id : order) {
                        JSONObject c = "369".equals(id) ? find(all, "areaType", "1") : find(all, "nodeId", (String) id);
                        if (c != null && !out.contains(c)) {
                            out.add(c);
                        }
                    }
                }
                JSONArray other = new JSONArray();
                for (Object each : all) {
                    JSONObject c = (JSONObject) each;
                    if (order == null && !c.getBooleanValue("more")) {
                        out.add(c);
                    } else if (!out.contains(c)) {
                        other.add(c);
                    }
                    c.remove("more");
                }
                JSONObject o = result(OK, "成功");
                o.put("commonChannel", out);
                o.put("otherChannel", other);
                return o;
            }
        });

        // One page of a channel or node: posters, articles, child nodes with their first page
        // (modeType 2) and topics (modeType 4), with the next page's address.
        s.route("/portal/resources/v1/home.jsp", req -> {
            synchronized (s.data) {
                String nodeId = req.get("nodeId");
                JSONObject node = index(s).getJSONObject("nodes").getJSONObject(nodeId);
                if (node == null) {
                    return result("0001", "栏目不存在");
                }
                int page = Math.max(1, req.getInt("page", 1));
                String base = "/portal/resources/v1/home.jsp?nodeId=" + nodeId;
                List<JSONObject> articles = nodeArticles(s, req, nodeId);
                JSONObject o = result(OK, "成功");
                o.put("name", node.getString("name"));
                o.put("nodeId", nodeId);
                o.put("channelId", nodeId);
                if (page == 1) {
                    JSONArray posters = new JSONArray();
                    for (JSONObject a : articles) {
                        if (a.getBooleanValue("poster")) {
                            posters.add(row(s, a, "3"));
                        }
                    }
                    o.put("posterList", posters);
                    JSONArray nodeList = new JSONArray();
                    if (node.getJSONArray("children") != null) {
                        for (Object c : node.getJSONArray("children")) {
                            String childId = (String) c;
                            List<JSONObject> childArticles = nodeArticles(s, req, childId);
                            JSONObject n = new JSONObject(true);
                            n.put("nodeId", childId);
                            n.put("name", index(s).getJSONObject("nodes").getJSONObject(childId).getString("name"));
                            n.put("articleList", page(s, childArticles, 1, "3"));
                            n.put("nextPageURL", nextPage(s, childArticles.size(), 1, "/portal/resources/v1/home.jsp?nodeId=" + childId));
                            nodeList.add(n);
                        }
                    }
                    o.put("nodeList", nodeList);
                    JSONArray specialList = new JSONArray();
                    for (Object sp : list(s, "specials")) {
                        if (nodeId.equals(((JSONObject) sp).getString("nodeId"))) {
                            specialList.add(specialRow(s, (JSONObject) sp));
                        }
                    }
                    o.put("specialList", specialList);
                }
                o.put("articleList", page(s, articles, page, "3"));
                o.put("nextPageURL", nextPage(s, articles.size(), page, base));
                return o;
            }
        });

        // Article detail; each fetch counts one read. MyCommontAdapter names the id "contentId".
        s.route("/portal/resources/v1/content.jsp", req -> {
            synchronized (s.data) {
                String contId = req.get("contId").isEmpty() ? req.get("contentId") : req.get("contId");
                JSONObject a = find(list(s, "articles"), "contId", contId);
                if (a == null) {
                    // the life area's column, region and life pages carry articles of their own
                    a = find(s.data.getJSONObject("life").getJSONArray("articles"), "contId", contId);
                }
                if (a == null) {
                    return result("0001", "内容不存在");
                }
                a.put("reads", a.getIntValue("reads") + 1);
                JSONObject o = result(OK, "成功");
                o.put("contId", contId);
                o.put("nodeId", a.getString("nodeId"));
                o.put("channelId", a.getString("nodeId"));
                o.put("name", a.getString("name"));
                o.put("distributeTime", a.getString("distributeTime"));
                o.put("cpId", a.getString("cpId"));
                o.put("cpName", a.getString("cpName"));
                o.put("author", a.getString("author"));
                JSONObject cp = s.data.getJSONObject("mine") == null || s.data.getJSONObject("mine").getJSONArray("cps") == null
                        ? null : find(s.data.getJSONObject("mine").getJSONArray("cps"), "cpId", a.getString("cpId"));
                o.put("headImage", cp == null ? "" : img(s, cp.getString("headImage")));
                o.put("shortDesc", a.getString("shortDesc"));
                o.put("shareURL", contentURL(contId));
                o.put("shareImageURL", img(s, "img:" + a.getString("image")));
                o.put("likes", String.valueOf(a.getIntValue("likes")));
                o.put("reads", String.valueOf(a.getIntValue("reads")));
                o.put("videoURL", a.getString("videoURL") == null ? "" : a.getString("videoURL"));
                o.put("videoImageURL", img(s, a.getString("videoImageURL")));
                o.put("audioURL", a.getString("audioURL") == null ? "" : a.getString("audioURL"));
                o.put("audioName", a.getString("audioName") == null ? "" : a.getString("audioName"));
                o.put("audioDuration", a.getIntValue("audioDuration"));
                o.put("mainBody", img(s, a.getString("mainBody")));
                JSONArray recommend = new JSONArray();
                for (Object other : list(s, "articles")) {
                    JSONObject b = (JSONObject) other;
                    if (recommend.size() < 3 && b != a && b.getString("nodeId").equals(a.getString("nodeId"))) {
                        recommend.add(row(s, b, "3"));
                    }
                }
                o.put("recommendList", recommend);
                JSONArray links = new JSONArray();
                if (a.getJSONArray("links") != null) {
                    for (Object l : a.getJSONArray("links")) {
                        JSONObject b = find(list(s, "articles"), "contId", (String) l);
                        JSONObject sp = find(list(s, "specials"), "specialId", (String) l);
                        if (b != null) {
                            links.add(row(s, b, "3"));
                        } else if (sp != null) {
                            links.add(specialRow(s, sp));
                        }
                    }
                }
                o.put("LinkList", links);
                return o;
            }
        });

        // A topic: its groups ("classifyList"), each with its first articles and a "more" address.
        s.route("/portal/resources/v1/special.jsp", req -> {
            synchronized (s.data) {
                JSONObject sp = find(list(s, "specials"), "specialId", req.get("specialId"));
                if (sp == null) {
                    return result("0001", "专题不存在");
                }
                JSONObject o = specialHead(s, sp);
                o.put("nodeId", sp.getString("nodeId"));
                o.put("systemTime", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()));
                o.put("name", sp.getString("name"));
                o.put("shortDesc", sp.getString("shortDesc"));
                JSONArray classifyList = new JSONArray();
                for (Object c : sp.getJSONArray("classifies")) {
                    JSONObject cl = (JSONObject) c;
                    List<JSONObject> items = classifyArticles(s, cl);
                    JSONObject g = new JSONObject(true);
                    g.put("name", cl.getString("name"));
                    g.put("articleList", page(s, items, 1, "3"));
                    g.put("moreURL", "/portal/resources/v1/specialMore.jsp?specialId=" + sp.getString("specialId")
                            + "&classifyId=" + cl.getString("classifyId"));
                    classifyList.add(g);
                }
                o.put("classifyList", classifyList);
                o.put("nextPageURL", "");
                return o;
            }
        });

        // All articles of one group of a topic, page by page.
        s.route("/portal/resources/v1/specialMore.jsp", req -> {
            synchronized (s.data) {
                JSONObject sp = find(list(s, "specials"), "specialId", req.get("specialId"));
                JSONObject cl = sp == null ? null : find(sp.getJSONArray("classifies"), "classifyId", req.get("classifyId"));
                if (cl == null) {
                    return result("0001", "专题不存在");
                }
                int page = Math.max(1, req.getInt("page", 1));
                List<JSONObject> items = classifyArticles(s, cl);
                JSONObject o = specialHead(s, sp);
                o.put("articleList", page(s, items, page, "3"));
                o.put("nextPageURL", nextPage(s, items.size(), page, "/portal/resources/v1/specialMore.jsp?specialId="
                        + sp.getString("specialId") + "&classifyId=" + cl.getString("classifyId")));
                return o;
            }
        });

        // Articles whose title or summary contains the keyword (case-insensitive), newest first as stored.
        s.route("/portal/resources/v1/search.jsp", req -> {
            synchronized (s.data) {
                String keyword = req.get("keyword").trim().toLowerCase(Locale.ROOT);
                if (keyword.isEmpty()) {
                    return result("0001", "请输入搜索内容");
                }
                List<JSONObject> found = new ArrayList<>();
                for (Object o : list(s, "articles")) {
                    JSONObject a = (JSONObject) o;
                    if (a.getString("name").toLowerCase(Locale.ROOT).contains(keyword)
                            || a.getString("shortDesc").toLowerCase(Locale.ROOT).contains(keyword)) {
                        found.add(a);
                    }
                }
                int page = Math.max(1, req.getInt("page", 1));
                JSONObject o = result(OK, "成功");
                o.put("articleList", page(s, found, page, "15"));
                o.put("nextPageURL", nextPage(s, found.size(), page, "/portal/resources/v1/search.jsp?keyword="
                        + java.net.URLEncoder.encode(req.get("keyword"), "UTF-8")));
                return o;
            }
        });

        // Comments of an item, newest first: rows start..end (inclusive, from 0); "size" is the total.
        s.route("/portal/comment/list", req -> {
            synchronized (s.data) {
                String contId = req.get("contId");
                List<JSONObject> all = new ArrayList<>();
                for (Object o : list(s, "comments")) {
                    if (contId.equals(((JSONObject) o).getString("contId"))) {
                        all.add(0, (JSONObject) o);
                    }
                }
                int start = Math.max(0, req.getInt("start", 0));
                int end = req.getInt("end", start + 9);
                JSONArray comments = new JSONArray();
                for (int i = start; i <= end && i < all.size(); i++) {
                    comments.add(commentRow(s, all.get(i)));
                }
                JSONObject obj = new JSONObject(true);
                obj.put("size", all.size());
                obj.put("comments", comments);
                return PortalServer.res("9007", "成功", obj);
            }
        });

        // A new comment by the signed-in user; it also shows in "我的评论" (data.mine.comments).
        s.route("/portal/comment/comment", req -> {
            synchronized (s.data) {
                JSONObject me = CoreEndpoints.currentUser(s, req);
                if (me == null) {
                    return PortalServer.res(CoreEndpoints.NOT_LOGGED_IN, "请先登录", null);
                }
                String desc = req.get("desc").trim();
                if (desc.isEmpty() || req.get("contId").isEmpty()) {
                    return PortalServer.res("9010", "评论内容不能为空", null);
                }
                JSONObject c = new JSONObject(true);
                c.put("commentId", nextId(s, "c"));
                c.put("contId", req.get("contId"));
                c.put("contName", req.get("contName"));
                c.put("userId", me.getString("userId"));
                c.put("desc", desc);
                c.put("createTime", now());
                c.put("status", "1");
                c.put("admireNum", 0);
                c.put("children", new JSONArray());
                list(s, "comments").add(c);
                VideoEndpoints.commented(s, c, me);
                JSONArray mine = s.data.getJSONObject("mine") == null ? null : s.data.getJSONObject("mine").getJSONArray("comments");
                if (mine != null) {
                    JSONObject a = find(list(s, "articles"), "contId", req.get("contId"));
                    JSONObject m = new JSONObject(true);
                    m.put("userId", me.getString("userId"));
                    m.put("createTime", c.getString("createTime"));
                    m.put("admireNum", "0");
                    m.put("desc", desc);
                    m.put("contName", req.get("contName"));
                    m.put("dataobjid", a == null ? "" : "15");
                    m.put("contId", req.get("contId"));
                    m.put("imageURL", a == null ? "" : img(s, "img:" + a.getString("image")));
                    m.put("nodeId", a == null ? "" : a.getString("nodeId"));
                    mine.add(m);
                }
                return PortalServer.res("9009", "评论成功", null);
            }
        });

        // A reply by the signed-in user to a comment (parentId "0") or to one of its replies.
        s.route("/portal/reply/reply", req -> {
            synchronized (s.data) {
                JSONObject me = CoreEndpoints.currentUser(s, req);
                if (me == null) {
                    return PortalServer.res(CoreEndpoints.NOT_LOGGED_IN, "请先登录", null);
                }
                JSONObject c = find(list(s, "comments"), "commentId", req.get("commentId"));
                if (c == null) {
                    return PortalServer.res("9010", "评论不存在", null);
                }
                String desc = req.get("desc").trim();
                if (desc.isEmpty()) {
                    return PortalServer.res("9010", "回复内容不能为空", null);
                }
                String parentId = req.get("parentId").isEmpty() ? "0" : req.get("parentId");
                if (!"0".equals(parentId) && find(c.getJSONArray("children"), "replyId", parentId) == null) {
                    return PortalServer.res("9010", "回复不存在", null);
                }
                JSONObject r = new JSONObject(true);
                r.put("replyId", nextId(s, "r"));
                r.put("commentId", c.getString("commentId"));
                r.put("userId", me.getString("userId"));
                r.put("parentId", parentId);
                r.put("desc", desc);
                r.put("createTime", now());
                r.put("admireNum", 0);
                c.getJSONArray("children").add(r);
                return PortalServer.res("9009", "回复成功", null);
            }
        });

        // A like, once per device and item. type 1 an item (an article's count is kept here),
        // 2 a comment, 3 a reply; other types (question, answer, step) are recorded as they come,
        // and a step like (type 7) with action "2" is taken back.
        s.route("/portal/admire/admire", req -> {
            synchronized (s.data) {
                String type = req.get("type");
                String typeId = req.get("typeId");
                JSONObject me = CoreEndpoints.currentUser(s, req);
                String who = !req.get("deviceId").isEmpty() ? req.get("deviceId")
                        : me != null ? "user:" + me.getString("userId") : "";
                if (who.isEmpty() || typeId.isEmpty()) {
                    return PortalServer.res("9010", "参数错误", null);
                }
                JSONObject done = null;
                for (Object o : list(s, "admires")) {
                    JSONObject a = (JSONObject) o;
                    if (who.equals(a.getString("deviceId")) && type.equals(a.getString("type")) && typeId.equals(a.getString("typeId"))) {
                        done = a;
                    }
                }
                if ("7".equals(type) && "2".equals(req.get("action"))) {
                    if (done == null) {
                        return PortalServer.res("9010", "尚未点赞", null);
                    }
                    list(s, "admires").remove(done);
                    return PortalServer.res("9009", "已取消", null);
                }
                if (done != null) {
                    return PortalServer.res("9010", "您已经赞过了", null);
                }
                if ("1".equals(type)) {
                    JSONObject a = find(list(s, "articles"), "contId", typeId);
                    if (a != null) {
                        a.put("likes", a.getIntValue("likes") + 1);
                    }
                } else if ("2".equals(type) || "3".equals(type)) {
                    JSONObject target = null;
                    for (Object o : list(s, "comments")) {
                        JSONObject c = (JSONObject) o;
                        target = "2".equals(type) ? (typeId.equals(c.getString("commentId")) ? c : null)
                                : find(c.getJSONArray("children"), "replyId", typeId);
                        if (target != null) {
                            break;
                        }
                    }
                    if (target == null && "2".equals(type)) {
                        return PortalServer.res("9010", "评论不存在", null);
                    }
                    if (target != null) {
                        target.put("admireNum", target.getIntValue("admireNum") + 1);
                    }
                }
                JSONObject rec = new JSONObject(true);
                rec.put("deviceId", who);
                rec.put("type", type);
                rec.put("typeId", typeId);
                rec.put("time", now());
                list(s, "admires").add(rec);
                return PortalServer.res("9009", "点赞成功", null);
            }
        });

        // Visit, comment, favourite, share and like counts (ca 1, 2, 3, 4, 6; 7 a topic share),
        // kept as sent.
        s.route("/portal/logRecord/count", req -> {
            synchronized (s.data) {
                JSONObject rec = new JSONObject(true);
                rec.putAll(req.params);
                rec.put("time", now());
                list(s, "logs").add(rec);
                return PortalServer.res("9009", "成功", null);
            }
        });
    }

    private static List<JSONObject> classifyArticles(PortalServer s, JSONObject classify) {
        List<JSONObject> items = new ArrayList<>();
        for (Object id : classify.getJSONArray("contIds")) {
            JSONObject a = find(list(s, "articles"), "contId", (String) id);
            if (a != null) {
                items.add(a);
            }
        }
        return items;
    }

    /** The share and header fields of a topic page. */
    private static JSONObject specialHead(PortalServer s, JSONObject sp) {
        JSONObject o = result(OK, "成功");
        String image = img(s, "img:" + sp.getString("image"));
        o.put("shareTitle", sp.getString("name"));
        o.put("shareImageURL", image);
        o.put("shareURL", specialURL(sp.getString("specialId")));
        o.put("shareDesc", sp.getString("shortDesc"));
        o.put("imageURL_top", image);
        return o;
    }
}
