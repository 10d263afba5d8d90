/*
 * Tests HttpCallbacks against an HttpServer on a free localhost port: a JSON reply parsed into a
 * response class with nested items, a refused connection reported as a failure, and a resumed
 * download that either appends a partial answer or starts over. The callbacks record what they see
 * in seen, tagging any call that is not on the main thread, and waitUntil idles the looper until
 * the expected entries are there.
 */
package com.soltedex.dogblood;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.soltedex.dogblood.module.tabmodule.hot.response.Topic_DiscussionList_Response;
import com.soltedex.dogblood.net.HttpCallbacks;
import com.soltedex.dogblood.net.NetState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request layer every API class rests on, against a tiny local listener. */
@RunWith(RobolectricTestRunner.class)
public class HttpCallbacksTest {

    private HttpServer http;
    private String base;
    /** What the callbacks saw, each with whether it ran on the main thread. */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back into base.
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/list", ex -> reply(ex, 200, "{\"code\":1,\"msg\":\"\",\"data\":"
                + "[{\"CommentReply\":{\"CommentId\":\"7\",\"NickName\":\"甲\"}}]}"));
        // /part answers a range request with the rest of "abcdef"; /whole ignores it, as the server stand-in does
        http.createContext("/part", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // A header such as bytes=3- keeps only its digits, so from is 3 and the reply is 206
            // with def; with no header the reply is 200 with all six letters.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            reply(ex, from == 0 ? 200 : 206, "abcdef".substring(from));
        });
        http.createContext("/whole", ex -> reply(ex, 200, "abcdef"));
        http.start();
        base = "http://localhost:" + http.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        AppTestSupport.settle();
        http.stop(0);
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The request body is read to its end before the reply is sent.
        ex.getRequestBody().readAllBytes();
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void see(String what) {
        // An empty suffix stands for the main thread, so a callback delivered on a pool thread
        // shows up in the assertion text.
        seen.add(what + (Looper.getMainLooper().isCurrentThread() ? "" : " off the main thread"));
    }

    private void request(String url) {
        HttpCallbacks.getInstance().request(url, Topic_DiscussionList_Response.class,
                new RequestParams(HttpRequest.HttpMethod.POST), new HttpCallbacks.Callback<Topic_DiscussionList_Response>() {
                    @Override
                    public void onStart() {
                        see("start");
                    }

                    @Override
                    public void onSuccess(Topic_DiscussionList_Response result) {
                        see("reply " + result.data.get(0).CommentReply.NickName);
                    }

                    @Override
                    public void onFailure(NetState state) {
                        see("failure " + state.kind);
                    }
                });
        // Two entries are expected: onStart, then exactly one of onSuccess or onFailure.
        AppTestSupport.waitUntil("the reply", () -> seen.size() == 2);
    }

    @Test
    public void replyIsParsedIntoInnerClassListOnTheMainThread() {
        request(base + "list");
        assertEquals("[start, reply 甲]", seen.toString());
    }

    @Test
    public void refusedConnectionIsAFailureOnTheMainThread() throws Exception {
        // The port comes from a socket that is closed again, so nothing listens there and the
        // connection is refused.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        request("http://localhost:" + closed + "/list");
        assertEquals("[start, failure CONNECTION]", seen.toString());
    }

    @Test
    public void downloadContinuesOnPartialAnswerAndStartsOverOnFullAnswer() throws Exception {
        // In both rounds the file starts as abc, 3 bytes. /part sends def, which must be appended;
        // /whole sends all six bytes, and the file must be written over; both end as abcdef.
        for (String path : new String[] {"part", "whole"}) {
            final File file = File.createTempFile("download", ".apk");
            Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
            seen.clear();
            HttpCallbacks.getInstance().download(base + path, file.getPath(), true, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> info) {
                    // onSuccess reports the target path, which must be the file that was passed
                    // in.
                    see(info.result.getPath());
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    see("failure " + msg);
                }
            });
            AppTestSupport.waitUntil("the download", () -> !seen.isEmpty());
            assertEquals("[" + file.getPath() + "]", seen.toString());
            assertEquals("abcdef", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }
}
