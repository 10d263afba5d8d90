/*
 * Drives topic publishing end to end under Robolectric: each test resets the app with
 * AppTestSupport, enters as a new user to reach MainActivity, and then follows the guide page, the
 * editor and the success page one activity at a time. The editor is fed text, bold spans, emotions
 * and pictures picked through the real picker activity. The results are read back over HTTP from
 * the host named by R.string.host. The helpers find views, write real picture files to external
 * storage, answer the picker, and wait for the personal tab's list of own topics. The `host` and
 * `prefs` fields are the only state shared between a test and its helpers.
 */
package com.soltedex.dogblood;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.common.widge.EmojiSpan;
import com.soltedex.dogblood.module.main.MainActivity;
import com.soltedex.dogblood.module.splash.SplashActivity;
import com.soltedex.dogblood.module.tabmodule.personal.entity.MyTopicEntity;
import com.soltedex.dogblood.module.tabmodule.personal.topic.MyTopicFragment;
import com.soltedex.dogblood.module.tabmodule.publish.Activity_PublishComment;
import com.soltedex.dogblood.module.tabmodule.publish.Activity_PublishGuidePage;
import com.soltedex.dogblood.module.tabmodule.publish.Activity_PublishSuccessful;
import com.soltedex.dogblood.module.tabmodule.publish.Entity.ContentEntity;
import com.soltedex.dogblood.server.BackendServer;

import io.github.mthli.knife.KnifeText;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Publishing a topic (guide, editor, success page) and its supplement, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Shared preferences handle. The tests read the user id and the two drafts from it:
     * getSysContent holds a new topic and getAddContent holds a supplement.
     */
    private AppPreferences prefs;
    /**
     * Set by openEditor on its first call. JUnit makes a new instance for every test method, so
     * each test starts main at most once for its editors.
     */
    private MainActivity host;

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
        // Taken after freshStart, so the drafts read through it belong to this test alone.
        prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AppTestSupport.settle();
    }

    @Test
    public void publishFromMainScreenWithBoldEmotionAndPicture() throws IOException {
        ActivityController<MainActivity> main = startMain();
        // The toolbar add button starts the guide page. Main is paused and stopped as it would be
        // when covered, so the later restart().resume() replays a real return to it.
        main.get().findViewById(R.id.toolbar_add_ib).performClick();
        main.pause().stop();
        // follow takes the next activity the app started, of the given class. The guide's OK
        // button starts the editor.
        AppTestSupport.follow(Activity_PublishGuidePage.class).findViewById(R.id.publish_guide_ok).performClick();
        Activity_PublishComment editor = AppTestSupport.follow(Activity_PublishComment.class);
        ((EditText) editor.findViewById(R.id.publish_title_et)).setText("第一帖");
        // The counters update as the text is set: a three-character title reads as "3".
        assertEquals("标题3字", text(editor, R.id.publish_title_char_num));
        KnifeText body = editor.findViewById(R.id.publish_content_kt);
        body.requestFocus();
        body.setText("你好世界呀");
        assertEquals("正文5字", text(editor, R.id.publish_content_char_num));
        // Bold over the selection 0..2 gives the first span. With the cursor collapsed at the end,
        // a tap, the appended character and a second tap give the second span, which covers only
        // that character. Two StyleSpans are expected in total.
        body.setSelection(0, 2);
        editor.findViewById(R.id.publish_bold).performClick();
        body.setSelection(body.length());
        editor.findViewById(R.id.publish_bold).performClick();
        body.getText().append("啊");
        editor.findViewById(R.id.publish_bold).performClick();
        assertEquals(2, body.getText().getSpans(0, body.length(), StyleSpan.class).length);
        editor.findViewById(R.id.publish_emotion).performClick();
        // Idling 400 ms of looper time lets the emotion panel's delayed work run before its grid
        // is looked up.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // Position 4 of the first grid inserts the fifth emotion, whose code is followed by a
        // space and covered by one EmojiSpan.
        findFirst(editor.findViewById(R.id.emotion_fl), GridView.class).performItemClick(null, 4, 4);
        assertTrue(body.getText().toString().endsWith("[EM01_5] "));
        assertEquals(1, body.getText().getSpans(0, body.length(), EmojiSpan.class).length);
        editor.findViewById(R.id.publish_emotion).performClick();
        // A 64-pixel gradient JPEG, far below the 500 KB limit, so it is uploaded byte for byte.
        String jpg = picture("cat.jpg", 64, false);
        editor.findViewById(R.id.publish_insert_img).performClick();
        pick(editor, jpg);
        ImageSpan[] spans = body.getText().getSpans(0, body.length(), ImageSpan.class);
        // The newest ImageSpan carries the picked path as its source, so the picture went in after
        // the text.
        assertEquals(jpg, spans[spans.length - 1].getSource());

        editor.findViewById(R.id.publish_submit).performClick();
        // Submitting shows a progress popup first, which starts at 0%.
        PopupWindow progress = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(progress.isShowing());
        assertEquals("正在发送中0%...", text(progress.getContentView(), R.id.progress));
        // The success page is started only once the upload has ended, and by then the popup is
        // dismissed.
        Activity_PublishSuccessful success = AppTestSupport.follow(Activity_PublishSuccessful.class);
        assertFalse(progress.isShowing());
        // The new topic's id reaches the success page as the CommentId extra. It is used to fetch
        // the page and the uploaded file.
        String id = success.getIntent().getStringExtra("CommentId");
        String page = get("web/comment?CommentId=" + id);
        // The server page holds the bold runs as <b> tags and the emotion as its code text. It
        // links the first picture as pic_<id>_1.jpg, so picture numbering starts at 1.
        assertTrue(page, page.contains("<b>你好</b>世界呀<b>啊</b>[EM01_5]") && page.contains("files/pic_" + id + "_1.jpg"));
        assertArrayEquals(Files.readAllBytes(new File(jpg).toPath()), getBytes("files/pic_" + id + "_1.jpg"));

        // Class button 3 and the space-separated tags are sent when OK is tapped. The server then
        // reports Class 3 and exactly two tags.
        success.findViewById(R.id.publish_success_class3).performClick();
        ((EditText) success.findViewById(R.id.publish_success_tags)).setText("猫 狗");
        success.findViewById(R.id.publish_success_ok).performClick();
        AppTestSupport.waitUntil("tags sent", success::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JSONObject topic = JSON.parseObject(get("baseinfo/comment?CommentId=" + id + "&UserId=" + prefs.getUserId()))
                .getJSONObject("data");
        assertEquals(3, topic.getJSONObject("Comment").getIntValue("Class"));
        assertEquals("[\"猫\",\"狗\"]", topic.getJSONArray("Commenttags").toJSONString());
        // Back on main, tab 2 (the personal tab) is current and the new topic is the first own
        // topic.
        main.restart().resume();
        assertEquals(2, ((TabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTab());
        MyTopicEntity first = firstOwnTopic(main.get());
        assertEquals(Integer.parseInt(id), first.CommentId);
        assertEquals("第一帖", first.Title);
    }

    @Test
    public void supplementFromPersonalTabIsAppendedToTheApprovedTopic() throws IOException {
        ActivityController<MainActivity> main = startMain();
        // What a tap on the "我" tab does (the host keeps no tab views in the TabWidget).
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Lets the personal tab's fragment attach before its publish entry is clicked.
        ShadowLooper.idleMainLooper();
        main.get().findViewById(R.id.person_publish_topic_ll).performClick();
        main.pause().stop();
        AppTestSupport.follow(Activity_PublishGuidePage.class).findViewById(R.id.publish_guide_ok).performClick();
        Activity_PublishComment editor = AppTestSupport.follow(Activity_PublishComment.class);
        ((EditText) editor.findViewById(R.id.publish_title_et)).setText("求助");
        ((EditText) editor.findViewById(R.id.publish_content_kt)).setText("今天遇到一件怪事");
        editor.findViewById(R.id.publish_submit).performClick();
        String id = AppTestSupport.follow(Activity_PublishSuccessful.class).getIntent().getStringExtra("CommentId");
        // After approval the own-topic list reports Status 2, and the row's state label turns into
        // the supplement action.
        BackendServer.approve(id);
        main.restart().resume();
        assertEquals(2, firstOwnTopic(main.get()).Status);

        TextView state = ownTopicRow(main.get()).findViewById(R.id.topic_state_tv);
        assertEquals("补充", state.getText().toString());
        // The state label opens the editor in supplement mode, where the title field is gone.
        state.performClick();
        Activity_PublishComment note = AppTestSupport.follow(Activity_PublishComment.class);
        assertEquals(View.GONE, note.findViewById(R.id.publish_title_et).getVisibility());
        ((EditText) note.findViewById(R.id.publish_content_kt)).setText("后来查明是猫");
        note.onBackPressed();
        // The negative button of the leave dialog saves the supplement draft and closes the
        // editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(prefs.getAddContent());
        state.performClick();
        note = AppTestSupport.follow(Activity_PublishComment.class);
        // A reopened supplement editor restores the draft after its 500 ms delay.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("后来查明是猫", text(note, R.id.publish_content_kt).trim());
        note.findViewById(R.id.publish_submit).performClick();
        AppTestSupport.waitUntil("supplement sent", note::isFinishing);
        assertEquals("补充成功~", ShadowToast.getTextOfLatestToast());
        // A sent supplement clears its draft.
        assertNull(prefs.getAddContent());
        // fromHtml drops the tags. The (?s) regex then checks the order across line breaks:
        // original body, then the supplement marker, then the new text.
        String page = Html.fromHtml(get("web/comment?CommentId=" + id)).toString();
        assertTrue(page, page.matches("(?s).*今天遇到一件怪事.*补充.*后来查明是猫.*"));
    }

    @Test
    public void submitChecksTitleBodyAndAtLeastFiveDecodedCharacters() throws IOException {
        Activity_PublishComment editor = openEditor(false, null);
        EditText title = editor.findViewById(R.id.publish_title_et);
        EditText body = editor.findViewById(R.id.publish_content_kt);
        // The title is checked first: with a body but no title, the title toast is shown.
        body.setText("正文");
        editor.findViewById(R.id.publish_submit).performClick();
        assertEquals("请输入标题~", ShadowToast.getTextOfLatestToast());
        title.setText("标题");
        body.setText("");
        editor.findViewById(R.id.publish_submit).performClick();
        assertEquals("请输入正文内容~", ShadowToast.getTextOfLatestToast());
        // Plain ASCII is not counted: only characters the HTML holds as &#n; entities are.
        body.setText("abcdefgh 四个汉字");
        // Only the four Chinese characters count, and four is below five. So the toast is shown,
        // no activity starts and the editor stays open.
        editor.findViewById(R.id.publish_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("正文至少需要输入五个中文字符~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
        // A repeated character counts each time it appears; one beyond 16 bits (an emoji) is sent whole.
        body.setText("哈哈哈哈哈\uD83D\uDE00");
        editor.findViewById(R.id.publish_submit).performClick();
        String id = AppTestSupport.follow(Activity_PublishSuccessful.class).getIntent().getStringExtra("CommentId");
        // The emoji comes back from the server as the same surrogate pair.
        assertTrue(get("web/comment?CommentId=" + id).contains("哈哈哈哈哈\uD83D\uDE00"));
    }

    @Test
    public void aRecreatedEditorKeepsOnlyTheEmotionPanelItMade() {
        startMain();
        // setup then recreate: the fragment manager restores the old emotion fragment while the
        // new instance adds its own.
        ActivityController<Activity_PublishComment> controller = Robolectric.buildActivity(Activity_PublishComment.class).setup();
        controller.recreate();
        Activity_PublishComment editor = controller.get();
        KnifeText body = editor.findViewById(R.id.publish_content_kt);
        body.requestFocus();
        editor.findViewById(R.id.publish_emotion).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // The working panel is the new instance's: its grid inserts the code.
        findFirst(editor.findViewById(R.id.emotion_fl), GridView.class).performItemClick(null, 4, 4);
        assertTrue(body.getText().toString().endsWith("[EM01_5] "));
        body.setText("");
        // Back with an empty body takes the panel away, as on a first start; the restored one, with no listener, stays gone.
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.emotion_fl));
    }

    @Test
    public void leavingSavesTheDraftOfItsModeAndReopeningRestoresIt() throws IOException {
        Activity_PublishComment editor = openEditor(false, null);
        // With an empty body the back button closes at once, without a dialog.
        editor.findViewById(R.id.GoBack__ImageButton).performClick();
        assertTrue("an empty body leaves at once", editor.isFinishing());

        editor = openEditor(false, null);
        ((EditText) editor.findViewById(R.id.publish_title_et)).setText("草稿标题");
        KnifeText body = editor.findViewById(R.id.publish_content_kt);
        body.requestFocus();
        body.setText("草稿里的正文");
        body.setSelection(body.length());
        // 450×450 random noise barely compresses, so the PNG exceeds 1024×500 bytes. The 16-pixel
        // gradient stays below that; the assert checks both sizes.
        String big = picture("big.png", 450, true);
        String small = picture("small.png", 16, false);
        assertTrue(new File(big).length() > 1024 * 500 && new File(small).length() <= 1024 * 500);
        // Each picture needs its own insert tap, because pick consumes the picker request that the
        // tap started.
        for (String path : new String[] {big, small}) {
            editor.findViewById(R.id.publish_insert_img).performClick();
            pick(editor, path);
        }
        editor.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button keeps the editor open; the negative one saves and leaves.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());

        // Over 500 KB a picture is re-encoded as JPEG; under it the file is sent as it is, typed by its extension.
        ContentEntity draft = prefs.getSysContent();
        // Types are listed in insertion order, separated by commas: the big picture was
        // re-encoded, so it is "jpg", and the small one keeps "png".
        assertEquals("jpg,png", draft.imageType);
        byte[] reencoded = Base64.decode(draft.imageContents.get(0), Base64.DEFAULT);
        // The re-encoded data starts with the JPEG start-of-image marker FF D8.
        assertEquals((byte) 0xFF, reencoded[0]);
        assertEquals((byte) 0xD8, reencoded[1]);
        assertArrayEquals(Files.readAllBytes(new File(small).toPath()),
                Base64.decode(draft.imageContents.get(1), Base64.DEFAULT));

        // The supplement keeps a draft of its own.
        Activity_PublishComment note = openEditor(true, "5");
        assertEquals("", ((EditText) note.findViewById(R.id.publish_content_kt)).getText().toString());
        ((EditText) note.findViewById(R.id.publish_content_kt)).setText("补充草稿");
        note.findViewById(R.id.GoBack__ImageButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(prefs.getAddContent());
        // Saving the supplement draft leaves the topic draft untouched.
        assertEquals("草稿标题", prefs.getSysContent().title);

        editor = openEditor(false, null);
        body = editor.findViewById(R.id.publish_content_kt);
        assertEquals("草稿标题", ((EditText) editor.findViewById(R.id.publish_title_et)).getText().toString());
        assertTrue(body.getText().toString().startsWith("草稿里的正文"));
        assertEquals(2, body.buildEditData().size());
        // The restored draft refers to the original big file path, not the re-encoded data.
        assertEquals(big, body.buildEditData().get(0).imagePath);
        editor.findViewById(R.id.publish_submit).performClick();
        AppTestSupport.follow(Activity_PublishSuccessful.class);
        // Publishing clears only the topic draft; the supplement draft stays.
        assertNull(prefs.getSysContent());
        assertNotNull(prefs.getAddContent());
    }

    // ── helpers ────────────────────────────────────────────────────────

    private static ActivityController<MainActivity> startMain() {
        // The app itself starts main after the login. The loop polls for that intent and builds
        // MainActivity from that exact intent, so its extras are kept.
        AppTestSupport.enterAsNewUser();
        Intent[] next = new Intent[1];
        AppTestSupport.waitUntil("main screen",
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    /** The editor as JumpLogic opens it, after a guest login; the draft restore (500 ms) has run. */
    private Activity_PublishComment openEditor(boolean isAdd, String commentId) {
        if (host == null) {
            host = startMain().get();
        }
        // isAdd selects supplement mode. commentId names the topic being supplemented and is null
        // for a new topic.
        JumpLogic.jumpToPublishComment(host, commentId, isAdd);
        Activity_PublishComment editor = AppTestSupport.follow(Activity_PublishComment.class);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return editor;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The "发表的" list of the personal tab, once its reload after the publish has arrived. */
    private static ListView ownTopics(MainActivity main) {
        // 300 ms of looper time lets the reload that follows a return to main begin before
        // polling.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ListView[] list = new ListView[1];
        AppTestSupport.waitUntil("own topics", () -> {
            for (Fragment f : AppTestSupport.fragments(main.getSupportFragmentManager())) {
                // The argument value 1 singles out the published list among the MyTopicFragment
                // instances.
                if (f instanceof MyTopicFragment && f.getArguments().getInt(MyTopicFragment.EXTRA_TOPIC_TYPE) == 1) {
                    // While loading, the state layout holds the list out of the view tree.
                    PullToRefreshListView view = f.getView().findViewById(R.id.lv_lv);
                    list[0] = view == null ? null : view.getRefreshableView();
                }
            }
            // Position 0 is not a topic, so a count above 1 means at least one topic has arrived.
            return list[0] != null && list[0].getCount() > 1;
        });
        return list[0];
    }

    private static MyTopicEntity firstOwnTopic(MainActivity main) {
        return (MyTopicEntity) ownTopics(main).getItemAtPosition(1);
    }

    private static View ownTopicRow(MainActivity main) {
        ListView list = ownTopics(main);
        // The idle lays the rows out. Child 1 is then the first topic, because the list is at its
        // top.
        ShadowLooper.idleMainLooper();
        return list.getChildAt(1);
    }

    /** A real picture file (made by the JDK's ImageIO) on the external storage, where the picker looks. */
    private static String picture(String name, int size, boolean noise) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        File file = new File(dir, name);
        // RGB without alpha, so the same image can be written by both the JPEG and the PNG writer.
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // Seeded with the size, so the noise is the same on every run.
        Random random = new Random(size);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // The gradient adds 3 to red per column and 3 to green per row. For size 64 the
                // largest step is 63×3 = 189, which stays within its byte.
                image.setRGB(x, y, noise ? random.nextInt(0x1000000) : x * 0x030000 + y * 0x0300);
            }
        }
        // The format comes from the extension: "cat.jpg" gives "jpg".
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
        return file.getAbsolutePath();
    }

    /** Picks the file in the picker the editor started, and hands the picker's result back to the editor. */
    private static void pick(Activity editor, String path) {
        // Taking the started intent also removes it from the queue, so the next insert tap starts
        // from a clean queue.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), request.getComponent().getClassName());
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request).setup().get();
        ListView list = findFirst(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by the file name at the end of the path.
            if (path.endsWith("/" + list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // The tap must have finished the picker, so its result code and intent are set.
        assertTrue(picker.isFinishing());
        // Delivers the picker's result to the editor as a real return would.
        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Depth-first search, root first. Returns null when nothing in the tree matches.
     */
    private static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = findFirst(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static byte[] getBytes(String path) throws IOException {
        // The base URL is the app's R.string.host resource, with the path appended.
        try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.host) + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String get(String path) throws IOException {
        // The server's pages are decoded as UTF-8.
        return new String(getBytes(path), StandardCharsets.UTF_8);
    }
}
