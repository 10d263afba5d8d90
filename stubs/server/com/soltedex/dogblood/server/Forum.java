// Stand-in for the app's backend server: the forum's in-memory data and the work behind each API path.
package com.soltedex.dogblood.server;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Every method named after a path takes the request's fields and returns the reply's data (null for none), or throws
 * {@link Refused} whose message goes back with code 0. Callers hold the instance's lock.
 */
class Forum {

    /** Topics, replies and a user's lists come in pages of this size; an empty page tells the app there is no more. */
    static final int PAGE_SIZE = 10;
    /** Hot replies shown above a topic's replies when the app asks with an empty Size. */
    static final int HOT_REPLY_PREVIEW = 3;
    /** MyTopicEntity.TOPIC_STATUS_*: a new topic waits for review and shows in lists once passed. */
    static final int PENDING = 1, PASSED = 2, UNPASSED = 3;
    private static final String[] STATUS_WORDS = {"", "待审核", "审核通过", "审核未通过"};
    static final List<JSONObject> CATEGORIES = loadCategories();

    static class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String msg) {
            super(msg);
        }
    }

    static class User {
        String id, nickName, avatar = "", mobile = "", deviceNo = "";
        long created, lastLogin;
        /** OpenSiteId -> {OpenId, OpenNickName} */
        final Map<String, String[]> open = new LinkedHashMap<>();
    }

    static class Topic {
        String id, userId, title, html, tags = "";
        int cls, status = PENDING, views, up, down, shares, floors, seenReplies;
        long created, approved, lastReply, lastModify;
        final List<String> pictures = new ArrayList<>();
        final List<String> notes = new ArrayList<>();
    }

    static class Reply {
        String id, topicId, parentId, userId, content;
        int floor, up, down, replies;
        long created;
    }

    /** One sequence for users, topics and replies, so a vote's target id names exactly one thing. */
    private int lastId = 0;
    private final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, Reply> replies = new LinkedHashMap<>();
    /** user -> topic -> time favorited, in the order favorited */
    private final Map<String, LinkedHashMap<String, Long>> favorites = new HashMap<>();
    /** "user:target" -> 1 like / 2 hate */
    private final Map<String, Integer> votes = new HashMap<>();
    /** "user:topic" for the topics a user chose not to see again */
    private final Set<String> hidden = new HashSet<>();
    /** {user, topic, time} */
    private final List<String[]> shares = new ArrayList<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    final List<Map<String, String>> bootLog = new ArrayList<>();
    /** mobile -> code not yet used */
    private final Map<String, String> codes = new HashMap<>();
    /** mobile -> last code sent, as the phone's inbox would show it */
    final Map<String, String> sms = new HashMap<>();
    /** uploaded pictures and avatars, served under files/ */
    final Map<String, byte[]> files = new HashMap<>();

    // ── users ──────────────────────────────────────────────────────────

    Object randUser(Params p) {
        User u = newUser(null, p);
        return userJson(u);
    }

    Object userInfo(Params p) {
        return userJson(user(p.get("UserId")));
    }

    Object updateAvatar(Params p) {
        User u = user(p.get("UserId"));
        byte[] image = decode(p.get("Avatar"));
        if (image.length == 0) throw new Refused("请选择头像图片");
        u.avatar = store(p.base, "avatar_" + u.id + "_" + nextId(), p.get("Ext"), image);
        return u.avatar;
    }

    Object updateNickname(Params p) {
        User u = user(p.get("UserId"));
        if (p.get("NickName").isEmpty()) throw new Refused("昵称不能为空");
        u.nickName = p.get("NickName");
        return null;
    }

    Object sendCode(Params p) {
        String mobile = p.get("Mobile");
        if (!mobile.matches("1\\d{10}")) throw new Refused("请输入正确的手机号码");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        sms.put(mobile, code);
        System.out.println("[SMS] to " + mobile + ": 您的验证码是 " + code + " (" + p.get("Type") + ")");
        return null;
    }

    Object bindMobile(Params p) {
        User u = user(p.get("UserId"));
        String mobile = p.get("Mobile");
        User owner = find(users.values(), x -> x.mobile.equals(mobile));
        if (owner != null && owner != u) throw new Refused("该手机号已绑定其他账号");
        useCode(mobile, p.get("VerifyCode"));
        u.mobile = mobile;
        return null;
    }

    Object login(Params p) {
        String mobile = p.get("Mobile");
        useCode(mobile, p.get("VerifyCode"));
        User u = find(users.values(), x -> x.mobile.equals(mobile));
        if (u == null) {
            u = newUser("用户" + mobile.substring(mobile.length() - 4), p);
            u.mobile = mobile;
        }
        u.lastLogin = now();
        return userJson(u);
    }

    /** Binds the account to the given user, or signs in the user of that account (a new one the first time). */
    Object userOpen(Params p) {
        String site = p.get("OpenSiteId"), openId = p.get("OpenId");
        if (site.isEmpty() || openId.isEmpty()) throw new Refused("第三方账号信息不完整");
        User owner = find(users.values(), x -> x.open.containsKey(site) && x.open.get(site)[0].equals(openId));
        User u;
        if (!p.get("UserId").isEmpty()) {
            u = user(p.get("UserId"));
            if (owner != null && owner != u) throw new Refused("该账号已绑定其他用户");
        } else {
            u = owner != null ? owner : newUser(p.get("OpenNickName").isEmpty() ? null : p.get("OpenNickName"), p);
        }
        u.open.put(site, new String[]{openId, p.get("OpenNickName")});
        u.lastLogin = now();
        return userJson(u);
    }

    Object feedback(Params p) {
        if (p.get("Content").isEmpty()) throw new Refused("请输入反馈内容");
        feedback.add(p.flat());
        return null;
    }

    Object bootLog(Params p) {
        bootLog.add(p.flat());
        return null;
    }

    Object allClass(Params p) {
        return CATEGORIES;
    }

    // ── topics ─────────────────────────────────────────────────────────

    Object publishComment(Params p) {
        User u = user(p.get("UserId"));
        String title = p.get("Title"), html = p.get("Content");
        if (title.isEmpty()) throw new Refused("请输入标题~");
        if (plain(html).isEmpty()) throw new Refused("请输入正文内容~");
        Topic t = new Topic();
        t.id = nextId();
        t.userId = u.id;
        t.title = title;
        t.cls = category(p.get("Class"));
        t.created = t.lastReply = t.lastModify = now();
        String[] exts = p.get("Ext").split(",");
        List<String> pictures = p.all("Pictures[]");
        for (int i = 0; i < pictures.size(); i++) {
            String ext = i < exts.length ? exts[i].trim() : "";
            t.pictures.add(store(p.base, "pic_" + t.id + "_" + (i + 1), ext, decode(pictures.get(i))));
        }
        t.html = placePictures(html, t.pictures);
        topics.put(t.id, t);
        return commentData(t, u.id, p.base);
    }

    Object updateComment(Params p) {
        Topic t = ownTopic(p);
        t.cls = category(p.get("Class"));
        t.tags = String.join(",", splitTags(p.get("Tags")));
        t.lastModify = now();
        return commentData(t, t.userId, p.base);
    }

    Object noteComment(Params p) {
        Topic t = ownTopic(p);
        if (plain(p.get("Note")).isEmpty()) throw new Refused("请输入补充内容~");
        t.notes.add(p.get("Note"));
        t.lastModify = now();
        return commentData(t, t.userId, p.base);
    }

    /** Hottest first: views, then replies, likes, favorites and shares weigh in; ties go to the newer topic. */
    Object hotComments(Params p) {
        return topicPage(p, x -> true, Comparator.comparingInt(this::heat).reversed().thenComparing(NEWEST));
    }

    Object newComments(Params p) {
        return topicPage(p, x -> true, NEWEST);
    }

    Object classComments(Params p) {
        String cls = p.get("Class");
        return topicPage(p, t -> String.valueOf(t.cls).equals(cls), NEWEST);
    }

    Object search(Params p) {
        String key = p.get("Keyword").toLowerCase();
        if (key.isEmpty()) throw new Refused("请输入搜索内容");
        return topicPage(p, t -> t.title.toLowerCase().contains(key) || plain(t.html).toLowerCase().contains(key), NEWEST);
    }

    /** Headlines: the topics with the latest replies first. */
    Object headlineNews(Params p) {
        return topicPage(p, x -> true, Comparator.comparingLong((Topic t) -> t.lastReply).reversed().thenComparing(NEWEST));
    }

    Object commentInfo(Params p) {
        String viewer = p.get("UserId");
        Topic t = topic(p.get("CommentId"), viewer);
        t.views++;
        if (t.userId.equals(viewer)) {
            t.seenReplies = topicReplies(t).size();
        }
        return commentData(t, viewer, p.base);
    }

    Object favorite(Params p) {
        User u = user(p.get("UserId"));
        Topic t = topic(p.get("CommentId"), u.id);
        LinkedHashMap<String, Long> mine = favorites.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
        if (mine.containsKey(t.id)) throw new Refused("您已经收藏过了~");
        mine.put(t.id, now());
        return null;
    }

    Object delFavorite(Params p) {
        User u = user(p.get("UserId"));
        LinkedHashMap<String, Long> mine = favorites.get(u.id);
        if (mine == null || mine.remove(p.get("CommentId")) == null) throw new Refused("您还没有收藏该话题~");
        return null;
    }

    /** The user hides the topic: it is left out of every topic list that user asks for. */
    Object topicLog(Params p) {
        User u = user(p.get("UserId"));
        Topic t = topic(p.get("RefId"), u.id);
        hidden.add(u.id + ":" + t.id);
        return null;
    }

    /** Records a share (RefId from the share report, CommentId from the share-content request) and returns the topic. */
    Object share(Params p) {
        String viewer = p.get("UserId");
        Topic t = topic(p.has("RefId") ? p.get("RefId") : p.get("CommentId"), viewer);
        t.shares++;
        shares.add(new String[]{viewer, t.id, String.valueOf(now())});
        return topicJson(t, viewer, p.base);
    }

    // ── replies and votes ──────────────────────────────────────────────

    Object publishReply(Params p) {
        User u = user(p.get("UserId"));
        Topic t = topic(p.get("CommentId"), u.id);
        if (p.get("Content").isEmpty()) throw new Refused("请输入评论内容~");
        Reply parent = null;
        if (!p.get("ParentId").isEmpty()) {
            parent = replies.get(p.get("ParentId"));
            if (parent == null || !parent.topicId.equals(t.id)) throw new Refused("该评论不存在");
            parent.replies++;
        }
        Reply r = new Reply();
        r.id = nextId();
        r.topicId = t.id;
        r.parentId = parent == null ? "" : parent.id;
        r.userId = u.id;
        r.content = p.get("Content");
        r.floor = ++t.floors;
        r.created = t.lastReply = now();
        replies.put(r.id, r);
        return wrapReply(r, u.id);
    }

    /** Replies of a topic, newest first, optionally only those of one user (the owner filter). */
    Object replyList(Params p) {
        Topic t = topic(p.get("CommentId"), p.get("MyId"));
        List<Reply> list = ownerFilter(topicReplies(t), p.get("UserId"));
        list.sort(Comparator.comparingInt((Reply r) -> Integer.parseInt(r.id)).reversed());
        return page(list, p.page(), PAGE_SIZE).stream().map(r -> wrapReply(r, p.get("MyId"))).collect(Collectors.toList());
    }

    /** Liked replies, most liked first. Size: a number, empty for the preview, anything else for full pages. */
    Object hotReplyList(Params p) {
        Topic t = topic(p.get("CommentId"), p.get("MyId"));
        List<Reply> list = ownerFilter(topicReplies(t), p.get("UserId"));
        list.removeIf(r -> r.up == 0);
        list.sort(Comparator.comparingInt((Reply r) -> r.up).reversed().thenComparing(r -> -Integer.parseInt(r.id)));
        String size = p.get("Size");
        int pageSize = size.isEmpty() ? HOT_REPLY_PREVIEW : size.matches("\\d+") ? Math.max(1, Integer.parseInt(size)) : PAGE_SIZE;
        return page(list, p.page(), pageSize).stream().map(r -> wrapReply(r, p.get("MyId"))).collect(Collectors.toList());
    }

    /**
     * Like (1) or hate (2) a reply or topic, once per user and target. Two field sets reach this path:
     * userId/type/id/action (like or hate) and RefItem/UserId/RefId/Vote (vote).
     */
    Object likeOrHate(Params p) {
        boolean vote = p.has("RefId");
        User u = user(p.get(vote ? "UserId" : "userId"));
        String target = p.get(vote ? "RefId" : "id"), action = p.get(vote ? "Vote" : "action");
        if (!action.equals("1") && !action.equals("2")) throw new Refused("操作类型错误");
        Reply r = replies.get(target);
        Topic t = r == null ? topics.get(target) : null;
        if (r == null && (t == null || t.status != PASSED)) throw new Refused("该内容不存在");
        Integer before = votes.putIfAbsent(u.id + ":" + target, Integer.parseInt(action));
        if (before != null) throw new Refused(before == 1 ? "您已经赞过了~" : "您已经踩过了~");
        boolean like = action.equals("1");
        if (r != null) {
            if (like) r.up++; else r.down++;
        } else {
            if (like) t.up++; else t.down++;
        }
        return null;
    }

    /** Review of a pending topic: passed topics show in the lists. */
    void review(String commentId, boolean passed) {
        Topic t = topics.get(commentId);
        if (t == null) throw new IllegalArgumentException("no topic " + commentId);
        t.status = passed ? PASSED : UNPASSED;
        t.approved = now();
    }

    // ── a user's lists ─────────────────────────────────────────────────

    /** The user's own topics in every review state, newest first. */
    Object userComments(Params p) {
        String uid = p.get("UserId");
        List<Topic> list = topics.values().stream().filter(t -> t.userId.equals(uid)).sorted(NEWEST).collect(Collectors.toList());
        return page(list, p.page(), PAGE_SIZE).stream().map(this::myTopicJson).collect(Collectors.toList());
    }

    /** The user's favorites, last favorited first. */
    Object userFavorites(Params p) {
        List<String> ids = new ArrayList<>(favorites.getOrDefault(p.get("UserId"), new LinkedHashMap<>()).keySet());
        Collections.reverse(ids);
        return page(ids, p.page(), PAGE_SIZE).stream().map(id -> myTopicJson(topics.get(id))).collect(Collectors.toList());
    }

    /** The user's replies, newest first, each on a copy of its topic under ReplyInfo. */
    Object userReplies(Params p) {
        String uid = p.get("UserId");
        List<Reply> list = replies.values().stream().filter(r -> r.userId.equals(uid)).collect(Collectors.toList());
        Collections.reverse(list);
        List<JSONObject> out = new ArrayList<>();
        for (Reply r : page(list, p.page(), PAGE_SIZE)) {
            JSONObject o = topicJson(topics.get(r.topicId), uid, p.base);
            o.put("ReplyInfo", replyJson(r, uid));
            out.add(o);
        }
        return out;
    }

    // ── the topic's web page (Topic.ContentUrl) ───────────────────────

    /** The page the topic detail's WebView posts to (System, Width, CommentId, UserId, FontHeight, DateFont); null if no such topic. */
    String page(Params p) {
        Topic t = topics.get(p.get("CommentId"));
        if (t == null) return null;
        String width = p.get("Width").matches("\\d+") ? p.get("Width") + "px" : "100%";
        String font = p.get("FontHeight").matches("\\d+") ? p.get("FontHeight") : "16";
        String dateFont = p.get("DateFont").matches("\\d+") ? p.get("DateFont") : "14";
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><style>")
                .append("body{margin:0 10px;font-size:").append(font).append("px;color:#333}")
                .append("img{max-width:").append(width).append(";height:auto}")
                .append(".note-time{font-size:").append(dateFont).append("px;color:#999}</style></head><body>")
                .append("<div class=\"content\">").append(t.html).append("</div>");
        for (String note : t.notes) {
            sb.append("<div class=\"note\"><div class=\"note-time\">补充</div>").append(note).append("</div>");
        }
        return sb.append("</body></html>").toString();
    }

    // ── helpers ────────────────────────────────────────────────────────

    private static final Comparator<Topic> NEWEST = Comparator.comparingInt((Topic t) -> Integer.parseInt(t.id)).reversed();

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private User newUser(String nickName, Params p) {
        User u = new User();
        u.id = nextId();
        u.nickName = nickName == null ? "游客" + u.id : nickName;
        u.deviceNo = p.get("DeviceNo");
        u.created = u.lastLogin = now();
        users.put(u.id, u);
        return u;
    }

    private User user(String id) {
        User u = users.get(id);
        if (u == null) throw new Refused("请先登录");
        return u;
    }

    /** A topic the viewer may see: a passed one, or any of the viewer's own. */
    private Topic topic(String id, String viewer) {
        Topic t = topics.get(id);
        if (t == null || (t.status != PASSED && !t.userId.equals(viewer))) throw new Refused("该话题不存在或正在审核中");
        return t;
    }

    private Topic ownTopic(Params p) {
        User u = user(p.get("UserId"));
        Topic t = topic(p.get("CommentId"), u.id);
        if (!t.userId.equals(u.id)) throw new Refused("只能修改自己发表的话题");
        return t;
    }

    private void useCode(String mobile, String code) {
        String sent = codes.get(mobile);
        if (sent == null) throw new Refused("请先获取验证码");
        if (!sent.equals(code)) throw new Refused("验证码错误，请重新输入");
        codes.remove(mobile);
    }

    private static int category(String classId) {
        if (classId.isEmpty()) classId = "7";
        for (JSONObject c : CATEGORIES) {
            if (c.getString("ClassId").equals(classId)) return Integer.parseInt(classId);
        }
        throw new Refused("请选择话题分类");
    }

    private static List<String> splitTags(String tags) {
        List<String> out = new ArrayList<>(Arrays.asList(tags.trim().split("[\\s,，、]+")));
        out.removeIf(String::isEmpty);
        return out;
    }

    private static <T> T find(Iterable<T> items, Predicate<T> test) {
        for (T item : items) {
            if (test.test(item)) return item;
        }
        return null;
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = (page - 1) * size;
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private List<JSONObject> topicPage(Params p, Predicate<Topic> filter, Comparator<Topic> order) {
        String viewer = p.get("UserId");
        List<Topic> list = topics.values().stream()
                .filter(t -> t.status == PASSED && !hidden.contains(viewer + ":" + t.id) && filter.test(t))
                .sorted(order).collect(Collectors.toList());
        return page(list, p.page(), PAGE_SIZE).stream().map(t -> topicJson(t, viewer, p.base)).collect(Collectors.toList());
    }

    private List<Reply> topicReplies(Topic t) {
        return replies.values().stream().filter(r -> r.topicId.equals(t.id)).collect(Collectors.toList());
    }

    private static List<Reply> ownerFilter(List<Reply> list, String userId) {
        if (!userId.isEmpty()) list.removeIf(r -> !r.userId.equals(userId));
        return list;
    }

    private int heat(Topic t) {
        return t.views + 3 * topicReplies(t).size() + 2 * (t.up + favoriteCount(t) + t.shares);
    }

    private int favoriteCount(Topic t) {
        int n = 0;
        for (Map<String, Long> mine : favorites.values()) {
            if (mine.containsKey(t.id)) n++;
        }
        return n;
    }

    /** Decodes Base64 as the app sends it (Android's DEFAULT breaks lines; a '+' may arrive as a space). */
    private static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            throw new Refused("图片数据有误");
        }
    }

    private String store(String base, String name, String ext, byte[] bytes) {
        String file = name + "." + (ext.matches("[A-Za-z0-9]{1,5}") ? ext.toLowerCase() : "jpg");
        files.put(file, bytes);
        return base + "files/" + file;
    }

    /** Points the n-th picture of the HTML at the n-th stored picture; pictures without a tag are added at the end. */
    private static String placePictures(String html, List<String> urls) {
        Matcher m = Pattern.compile("(<img[^>]*?src=\")([^\"]*)(\")", Pattern.CASE_INSENSITIVE).matcher(html);
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (m.find()) {
            String src = i < urls.size() ? urls.get(i) : m.group(2);
            i++;
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + src + m.group(3)));
        }
        m.appendTail(sb);
        for (; i < urls.size(); i++) {
            sb.append("<p><img src=\"").append(urls.get(i)).append("\"></p>");
        }
        return sb.toString();
    }

    /** The HTML's text, as the lists show it. */
    static String plain(String html) {
        String text = html.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]*>", "");
        Matcher m = Pattern.compile("&#(\\d+);").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(m.group(1))))));
        }
        m.appendTail(sb);
        return sb.toString().replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&").trim();
    }

    // ── reply shapes (field names and types as in the app's entity classes) ──

    /** User_Entity */
    private JSONObject userJson(User u) {
        JSONObject o = new JSONObject(true);
        o.put("UserId", u.id);
        o.put("NickName", u.nickName);
        o.put("Mobile", u.mobile);
        o.put("Avatar", u.avatar);
        o.put("ModelId", "1");
        o.put("Status", "1");
        o.put("DeviceNo", u.deviceNo);
        o.put("LastLoginTime", String.valueOf(u.lastLogin));
        o.put("CountComment", String.valueOf(topics.values().stream().filter(t -> t.userId.equals(u.id)).count()));
        o.put("CountReply", String.valueOf(replies.values().stream().filter(r -> r.userId.equals(u.id)).count()));
        o.put("CountShare", String.valueOf(shares.stream().filter(s -> s[0].equals(u.id)).count()));
        List<JSONObject> open = new ArrayList<>();
        for (Map.Entry<String, String[]> e : u.open.entrySet()) {
            JSONObject info = new JSONObject(true);
            info.put("OpenSiteId", e.getKey());
            info.put("OpenId", e.getValue()[0]);
            info.put("OpenNickName", e.getValue()[1]);
            open.add(info);
        }
        o.put("OpenInfo", open);
        return o;
    }

    /** Topic_Attribute_Entity */
    private JSONObject topicJson(Topic t, String viewer, String base) {
        User author = users.get(t.userId);
        JSONObject o = new JSONObject(true);
        o.put("CommentId", t.id);
        o.put("UserId", t.userId);
        o.put("Title", t.title);
        o.put("Content", plain(t.html));
        o.put("NumReplies", topicReplies(t).size());
        o.put("NumUp", t.up);
        o.put("NumDown", t.down);
        o.put("NumShare", t.shares);
        o.put("NumFavorite", favoriteCount(t));
        o.put("TagId", t.tags);
        o.put("NumViews", String.valueOf(t.views));
        o.put("CreateTime", String.valueOf(t.created));
        o.put("LastReplyTime", String.valueOf(t.lastReply));
        o.put("ApproveTime", String.valueOf(t.approved));
        o.put("LastModifyTime", String.valueOf(t.lastModify));
        o.put("Status", t.status);
        o.put("IsHidden", hidden.contains(viewer + ":" + t.id) ? 1 : 0);
        o.put("NickName", author.nickName);
        o.put("UserAvatar", author.avatar);
        o.put("Class", t.cls);
        o.put("Pictures", String.join(",", t.pictures));
        o.put("ContentUrl", base + "web/comment?CommentId=" + t.id);
        o.put("IsFavorited", favorites.getOrDefault(viewer, new LinkedHashMap<>()).containsKey(t.id));
        return o;
    }

    /** Comment_Respose.Comment_Respose_Data */
    private JSONObject commentData(Topic t, String viewer, String base) {
        JSONObject o = new JSONObject(true);
        o.put("Comment", topicJson(t, viewer, base));
        o.put("Commenttags", splitTags(t.tags));
        return o;
    }

    /** MyTopicEntity: ids and times as numbers, NewReplyNum counts replies the author has not opened the topic to see. */
    private JSONObject myTopicJson(Topic t) {
        int count = topicReplies(t).size();
        JSONObject o = new JSONObject(true);
        o.put("CommentId", Integer.parseInt(t.id));
        o.put("UserId", Integer.parseInt(t.userId));
        o.put("Title", t.title);
        o.put("NumViews", t.views);
        o.put("Class", t.cls);
        o.put("NumReplies", count);
        o.put("CreateTime", t.created);
        o.put("ApproveTime", t.approved);
        o.put("Status", t.status);
        o.put("StatusWord", STATUS_WORDS[t.status]);
        o.put("NewReplyNum", Math.max(0, count - t.seenReplies));
        return o;
    }

    /** Topic_Discussion_Entity; ToUserId/ToUserNickName name the author of the reply answered, if any. */
    private JSONObject replyJson(Reply r, String myId) {
        User author = users.get(r.userId);
        Reply parent = replies.get(r.parentId);
        Integer mine = votes.get(myId + ":" + r.id);
        JSONObject o = new JSONObject(true);
        o.put("CommentId", r.topicId);
        o.put("ReplyId", r.id);
        o.put("ParentId", r.parentId);
        o.put("UserId", r.userId);
        o.put("UserAvatar", author.avatar);
        o.put("NickName", author.nickName);
        o.put("ToUserId", parent == null ? "" : parent.userId);
        o.put("ToUserNickName", parent == null ? "" : users.get(parent.userId).nickName);
        o.put("Content", r.content);
        o.put("NumUp", r.up);
        o.put("NumDown", r.down);
        o.put("NumReplies", r.replies);
        o.put("FloorNo", r.floor);
        o.put("CreateTime", String.valueOf(r.created));
        o.put("LastModifyTime", String.valueOf(r.created));
        o.put("IsNumUp", mine != null && mine == 1);
        o.put("MyFancy", mine == null ? 0 : mine);
        return o;
    }

    /** An entry of Topic_DiscussionList_Response / the data of Topic_Discussion_Response. */
    private JSONObject wrapReply(Reply r, String myId) {
        JSONObject o = new JSONObject(true);
        o.put("CommentReply", replyJson(r, myId));
        return o;
    }

    /** Table_Category rows from categories.txt: "ClassId Name" a line, in display order. */
    private static List<JSONObject> loadCategories() {
        List<JSONObject> out = new ArrayList<>();
        try (InputStream in = Forum.class.getResourceAsStream("categories.txt")) {
            if (in == null) throw new IllegalStateException("categories.txt is not on the class path");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] parts = line.split("\\s+", 2);
                JSONObject c = new JSONObject(true);
                c.put("ClassId", parts[0]);
                c.put("Parent", 0);
                c.put("Name", parts[1]);
                c.put("Classpic", "");
                c.put("Type", 1);
                c.put("Pos", out.size() + 1);
                out.add(c);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
