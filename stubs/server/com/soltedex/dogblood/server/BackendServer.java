// Stand-in for the app's backend server: a plain JDK HTTP server answering the app's API paths from in-memory data.
package com.soltedex.dogblood.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers POST (or GET) requests with form-encoded UTF-8 fields at the paths of the app's ApiUrls with
 * {"code":1,"msg":"","data":...}, or {"code":0,"msg":"why"} on refusal. Also serves uploaded files, the release APK
 * and the patch under files/, and each topic's web page at web/comment.
 * <p>
 * Start with {@link #start(int)} (or run {@link #main}); the port setting is the system property server.port
 * (default 18080). Release and patch settings are the static fields below, read from system properties at start
 * and on {@link #reset()}.
 */
public class BackendServer {

    /** Release offered by patch/upgrade; a code above the app's version makes its update check fire. */
    public static volatile int releaseVersionCode;
    public static volatile String releaseVersionName;
    public static volatile String releaseNotes;
    public static volatile boolean releaseForce;
    /** Patch file offered by patch/android (with its MD5), or null for none. */
    public static volatile byte[] patch;

    private static final Map<String, BiFunction<Forum, Params, Object>> ROUTES = new HashMap<>();
    private static volatile Forum forum = new Forum();
    private static BackendServer running;

    static {
        ROUTES.put("androidsys/likeorhateaction", Forum::likeOrHate);
        ROUTES.put("log/bootuplog", Forum::bootLog);
        ROUTES.put("patch/upgrade", (f, p) -> release(p));
        ROUTES.put("patch/android", (f, p) -> patchInfo(p));
        ROUTES.put("operate/publishcomment", Forum::publishComment);
        ROUTES.put("operate/updatecomment", Forum::updateComment);
        ROUTES.put("operate/notecomment", Forum::noteComment);
        ROUTES.put("baseinfo/allclass", Forum::allClass);
        ROUTES.put("operate/randuser", Forum::randUser);
        ROUTES.put("operate/updateavatar", Forum::updateAvatar);
        ROUTES.put("operate/updatenickname", Forum::updateNickname);
        ROUTES.put("operate/sendcode", Forum::sendCode);
        ROUTES.put("operate/bindmobile", Forum::bindMobile);
        ROUTES.put("operate/useropen", Forum::userOpen);
        ROUTES.put("operate/login", Forum::login);
        ROUTES.put("baseinfo/user", Forum::userInfo);
        ROUTES.put("operate/feedback", Forum::feedback);
        ROUTES.put("list/hotcomment", Forum::hotComments);
        ROUTES.put("list/newcomment", Forum::newComments);
        ROUTES.put("list/classcomment", Forum::classComments);
        ROUTES.put("list/search", Forum::search);
        ROUTES.put("list/headlinenews", Forum::headlineNews);
        ROUTES.put("baseinfo/comment", Forum::commentInfo);
        ROUTES.put("list/replylist", Forum::replyList);
        ROUTES.put("list/hotreplylist", Forum::hotReplyList);
        ROUTES.put("operate/publishreply", Forum::publishReply);
        ROUTES.put("operate/favorite", Forum::favorite);
        ROUTES.put("operate/delfavorite", Forum::delFavorite);
        ROUTES.put("operate/topiclog", Forum::topicLog);
        ROUTES.put("operate/share", Forum::share);
        ROUTES.put("user/comment", Forum::userComments);
        ROUTES.put("user/favorite", Forum::userFavorites);
        ROUTES.put("user/commentforreply", Forum::userReplies);
        defaults();
    }

    private final HttpServer http;
    private final ExecutorService pool;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on the port, or returns the one already running. */
    public static synchronized BackendServer start(int port) {
        if (running == null) {
            try {
                running = new BackendServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException("cannot listen on port " + port, e);
            }
        }
        return running;
    }

    public static BackendServer start() {
        return start(port());
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** Clears all data and puts the release and patch settings back to their system-property defaults. */
    public static synchronized void reset() {
        forum = new Forum();
        defaults();
    }

    public static int port() {
        return Integer.getInteger("server.port", 18080);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) {
        BackendServer server = start(port());
        System.out.println("Backend stand-in listening on http://localhost:" + server.getPort() + "/");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            stop();
        }
    }

    // ── test hooks ─────────────────────────────────────────────────────

    /** Passes the review of a published topic, so that it shows in the lists. */
    public static void approve(String commentId) {
        review(commentId, true);
    }

    /** Fails the review of a published topic. */
    public static void reject(String commentId) {
        review(commentId, false);
    }

    private static void review(String commentId, boolean passed) {
        Forum f = forum;
        synchronized (f) {
            f.review(commentId, passed);
        }
    }

    /** The last verification code texted to the number, or null if none was. */
    public static String lastCode(String mobile) {
        Forum f = forum;
        synchronized (f) {
            return f.sms.get(mobile);
        }
    }

    /** Feedback received, each with all its request fields. */
    public static List<Map<String, String>> feedback() {
        Forum f = forum;
        synchronized (f) {
            return new ArrayList<>(f.feedback);
        }
    }

    /** Boot logs received, each with all its request fields. */
    public static List<Map<String, String>> bootLog() {
        Forum f = forum;
        synchronized (f) {
            return new ArrayList<>(f.bootLog);
        }
    }

    /** The data every reply is made from: while a test holds its lock, replies wait. */
    public static Object data() {
        return forum;
    }

    // ── release and patch ──────────────────────────────────────────────

    private static void defaults() {
        releaseVersionCode = Integer.getInteger("server.release.versionCode", 1);
        releaseVersionName = System.getProperty("server.release.versionName", "1.0.0");
        releaseNotes = System.getProperty("server.release.notes", "修复了一些已知问题");
        releaseForce = Boolean.getBoolean("server.release.force");
        String patchFile = System.getProperty("server.patch.file");
        try {
            patch = patchFile == null ? null : Files.readAllBytes(Paths.get(patchFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Update_Attribute_Entity */
    private static Object release(Params p) {
        byte[] apk = apk();
        JSONObject o = new JSONObject(true);
        o.put("VersionCode", releaseVersionCode);
        o.put("VersionName", releaseVersionName);
        o.put("AppUrl", p.base + "files/" + apkName());
        o.put("AppSize", apk.length);
        o.put("UpdateContent", releaseNotes);
        o.put("IsForceUpdate", releaseForce);
        return o;
    }

    /** Patch_Attribute_Entity, or no data when there is no patch. */
    private static Object patchInfo(Params p) {
        byte[] bytes = patch;
        if (bytes == null) return null;
        JSONObject o = new JSONObject(true);
        o.put("FilePath", p.base + "files/" + patchName(bytes));
        o.put("FileMD5", md5(bytes));
        return o;
    }

    private static String apkName() {
        return "dogblood_V" + releaseVersionName + "_" + releaseVersionCode + ".apk";
    }

    private static String patchName(byte[] bytes) {
        return "patch_" + md5(bytes) + ".apatch";
    }

    /** The release's APK: a zip that names its version (stand-in; no real build is shipped). */
    private static byte[] apk() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("assets/release.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("versionCode=" + releaseVersionCode + "\nversionName=" + releaseVersionName + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** Lower-case hex, as the app's Md5Util computes it. */
    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ── HTTP ───────────────────────────────────────────────────────────

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Params p = Params.read(ex);
            Forum f = forum;
            if (path.startsWith("files/")) {
                byte[] body = file(f, path.substring("files/".length()));
                send(ex, body == null ? 404 : 200, contentType(path), body == null ? "not found".getBytes() : body);
            } else if (path.equals("web/comment")) {
                String html;
                synchronized (f) {
                    html = f.page(p);
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<html><body>该话题不存在</body></html>" : html).getBytes(StandardCharsets.UTF_8));
            } else {
                BiFunction<Forum, Params, Object> route = ROUTES.get(path);
                JSONObject reply = new JSONObject(true);
                if (route == null) {
                    reply.put("code", 0);
                    reply.put("msg", "未知接口：" + path);
                } else {
                    try {
                        Object data;
                        synchronized (f) {
                            data = route.apply(f, p);
                        }
                        reply.put("code", 1);
                        reply.put("msg", "");
                        reply.put("data", data);
                    } catch (Forum.Refused e) {
                        reply.put("code", 0);
                        reply.put("msg", e.getMessage());
                    }
                }
                send(ex, route == null ? 404 : 200, "application/json; charset=utf-8",
                        JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    "{\"code\":0,\"msg\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] file(Forum f, String name) {
        byte[] patchBytes = patch;
        if (name.equals(apkName())) return apk();
        if (patchBytes != null && name.equals(patchName(patchBytes))) return patchBytes;
        synchronized (f) {
            return f.files.get(name);
        }
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
                return "image/" + ext;
            case "apk":
                return "application/vnd.android.package-archive";
            default:
                return "application/octet-stream";
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
