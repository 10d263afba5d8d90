/*
 * Tests the topic detail, more-hot-replies, reply detail and send-reply screens against
 * BackendServer. All data is made through the app's own request classes. api() runs each request
 * with a private handler and waits for its single message. Each guest() call yields a new guest,
 * so authors, voters and viewers are different users. The tests open screens through JumpLogic
 * from a throwaway host activity and follow them. PostingWebView records what the detail posts, so
 * loaded() can finish the page by hand.
 */
package com.soltedex.dogblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.common.util.FormatUtil;
import com.soltedex.dogblood.common.widge.EmojiManager;
import com.soltedex.dogblood.common.widge.EmojiSpan;
import com.soltedex.dogblood.module.common.Entity.Topic_Attribute_Entity;
import com.soltedex.dogblood.module.common.Entity.Topic_Discussion_Entity;
import com.soltedex.dogblood.module.common.Entity.User_Entity;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_Comment_Detail;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_Discussion_detail;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_Discussion_send;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_More_HotReply;
import com.soltedex.dogblood.module.tabmodule.hot.api.HotTopicApi;
import com.soltedex.dogblood.module.tabmodule.hot.response.Topic_Discussion_Response;
import com.soltedex.dogblood.module.tabmodule.personal.api.PersonalApi;
import com.soltedex.dogblood.module.tabmodule.personal.login.Activity_Login_Main;
import com.soltedex.dogblood.module.tabmodule.publish.Entity.ContentEntity;
import com.soltedex.dogblood.module.tabmodule.publish.Response.Comment_Respose;
import com.soltedex.dogblood.module.tabmodule.publish.comment.CommentPoster;
import com.soltedex.dogblood.server.BackendServer;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Topic detail, more hot replies, reply detail, send reply; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TopicDetailTest.PostingWebView.class)
public class TopicDetailTest {

    /** The host's web view: records the page a view posts to (Robolectric's loads nothing). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both fields stay null until the view posts; after that they hold the last url and form
         * body.
         */
        String url;
        byte[] data;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            this.url = url;
            this.data = data;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
    }

    @After
    public void tearDown() {
        AppTestSupport.settle();
    }

    @Test
    public void topicDetailPagesRepliesVotesFavoritesSharesAndOpensTheRest() {
        // The first guest publishes and replies as the owner. The second guest writes a reply,
        // votes on it so it becomes hot, and adds ten more. The third guest is the viewer, which
        // makes 12 replies.
        guest();
        String topic = publish("第一个话题");
        reply(topic, "楼主自己说", null);
        guest();
        vote(reply(topic, "热门的评论", null));
        for (int i = 0; i < 10; i++) reply(topic, "评论" + i, null);
        String viewer = guest().UserId;
        Topic_Attribute_Entity onServer = comment(topic);

        Activity_Comment_Detail detail = openTopic(topic);
        // The shown time is the server's CreateTime run through FormatUtil.
        assertEquals(FormatUtil.formatTimestamp(onServer.CreateTime), text(detail, R.id.comment_detail_publishtime));
        assertEquals("12条评论", text(detail, R.id.comment_detail_replynum));
        LinearLayout collect = detail.findViewById(R.id.comment_detail_collect_layout);
        assertEquals("收藏", text(collect.getChildAt(0)));
        WebView web = detail.findViewById(R.id.bookdetail_shuping_web);
        PostingWebView page = Shadow.extract(web);
        assertEquals(onServer.ContentUrl, page.url);
        // The posted form carries the topic and the viewer as inner fields, with "&" on both
        // sides.
        assertTrue(new String(page.data).contains("&CommentId=" + topic + "&UserId=" + viewer + "&"));
        loaded(detail);
        // Finishing the page dismisses the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        PullToRefreshListView pull = detail.findViewById(R.id.pull_refresh_scrollview_comment);
        ListView list = replies(detail);
        // The list counts include rows that are not replies, so the tests look rows up by content
        // through position().
        AppTestSupport.waitUntil("page 1", () -> list.getCount() == 13);
        ListView hot = detail.findViewById(R.id.comment_detail_hot_replylist);
        // Only the one voted reply is hot.
        AppTestSupport.waitUntil("hot replies", () -> hot.getCount() == 1);
        assertEquals("热门的评论", ((Topic_Discussion_Entity) hot.getItemAtPosition(0)).Content);
        // Pulling up loads page 2, after which the owner's reply must be found.
        AppTestSupport.pullUp(pull.getRefreshableView());
        AppTestSupport.waitUntil("page 2", () -> list.getCount() == 15);
        position(list, "楼主自己说");

        row(list, "评论9").findViewById(R.id.Discussion_likenum_txt).performClick();
        toast("点赞成功！");
        // The row is fetched again after the vote instead of reusing the earlier view.
        TextView likes = row(list, "评论9").findViewById(R.id.Discussion_likenum_txt);
        assertEquals("1", text(likes));
        assertEquals(R.drawable.sys_liked_small, icon(likes));
        likes.performClick();
        // A second like is refused with a toast.
        assertEquals("您已经赞过了~", ShadowToast.getTextOfLatestToast());

        collect.performClick();
        toast("收藏成功！");
        assertEquals("已收藏", text(collect.getChildAt(0)));
        // Each toggle is checked against the server's IsFavorited flag as well as the label.
        assertTrue(comment(topic).IsFavorited);
        collect.performClick();
        toast("取消收藏成功！");
        assertEquals("收藏", text(collect.getChildAt(0)));
        assertFalse(comment(topic).IsFavorited);

        detail.findViewById(R.id.top_share_img).performClick();
        // Chooser item 0 shares with the "QQ: " prefix and the topic's content.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        toast("分享成功");
        assertEquals("QQ: " + onServer.Content, lastShared());
        // The share count reaches the server asynchronously, hence the wait.
        AppTestSupport.waitUntil("share recorded", () -> comment(topic).NumShare == 1);

        detail.findViewById(R.id.comment_detail_pinglun_layout).performClick();
        assertEquals(topic, started(Activity_Discussion_send.class).getStringExtra("CommentId"));
        int at = position(list, "评论9");
        list.performItemClick(row(list, "评论9"), at, at);
        assertEquals("评论9", ((Topic_Discussion_Entity) started(Activity_Discussion_detail.class)
                .getSerializableExtra("Discussion")).Content);
        ((View) hot.getParent()).performClick();
        assertEquals("12", started(Activity_More_HotReply.class).getStringExtra("ReplyNum"));
    }

    @Test
    public void networkFailureBeforeThePageLoadsClosesTheDetail() {
        guest();
        String topic = publish("断网的话题");
        JumpLogic.jumpToCommentDetail(host(), topic);
        // The server stops after the jump but before the detail is built, so the detail's first
        // request fails and the screen closes with the network toast.
        BackendServer.stop();
        Activity_Comment_Detail detail = AppTestSupport.follow(Activity_Comment_Detail.class);
        AppTestSupport.waitUntil("closed", detail::isFinishing);
        assertEquals("网络连接异常或超时，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreHotRepliesPageTogglesOwnerVotesAndReplies() {
        guest();
        String topic = publish("热评很多的话题");
        // The owner's reply plus ten by the second guest, each voted once by its author, gives 11
        // hot replies. The preview shows 3.
        vote(reply(topic, "楼主的热评", null));
        guest();
        for (int i = 0; i < 10; i++) vote(reply(topic, "热评" + i, null));
        guest();
        Activity_Comment_Detail detail = openTopic(topic);
        ListView hot = detail.findViewById(R.id.comment_detail_hot_replylist);
        AppTestSupport.waitUntil("hot preview", () -> hot.getCount() == 3);
        ((View) hot.getParent()).performClick();

        Activity_More_HotReply more = AppTestSupport.follow(Activity_More_HotReply.class);
        assertEquals("11", text(more, R.id.hot_replynum));
        PullToRefreshListView pull = more.findViewById(R.id.pull_refresh_scrollview_comment);
        ListView list = replies(more);
        AppTestSupport.waitUntil("page 1", () -> list.getCount() == 11);
        AppTestSupport.pullUp(pull.getRefreshableView());
        AppTestSupport.waitUntil("page 2", () -> list.getCount() == 12);
        assertEquals(View.VISIBLE, row(list, "楼主的热评").findViewById(R.id.isFloor).getVisibility());

        // The toast count shows that the vote's answer arrived, whatever its text. The count
        // becomes 2: the author's vote plus this viewer's.
        int toasts = ShadowToast.shownToastCount();
        row(list, "热评9").findViewById(R.id.Discussion_likenum_txt).performClick();
        AppTestSupport.waitUntil("vote", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("2", text(row(list, "热评9"), R.id.Discussion_likenum_txt));
        row(list, "热评9").findViewById(R.id.Discussion_likenum_txt).performClick();
        toast("您已经赞过了~");

        View owner = more.findViewById(R.id.hot_reply_only_owner);
        owner.performClick();
        // The owner filter leaves two list items, one of them the owner's reply.
        AppTestSupport.waitUntil("owner only", () -> list.getCount() == 2);
        position(list, "楼主的热评");
        owner.performClick();
        AppTestSupport.waitUntil("all again", () -> list.getCount() == 11);

        // On this page the top text button opens the send screen for the topic.
        more.findViewById(R.id.top_share_txt).performClick();
        assertEquals(topic, started(Activity_Discussion_send.class).getStringExtra("CommentId"));
    }

    @Test
    public void replyDetailLikesAndSendsAReplyToTheReply() {
        guest();
        String topic = publish("回复详情的话题");
        User_Entity author = guest();
        reply(topic, "被回复的评论", null);
        guest();
        Activity_Comment_Detail detail = openTopic(topic);
        loaded(detail);
        ListView list = replies(detail);
        AppTestSupport.waitUntil("rows", () -> list.getCount() == 4);
        int at = position(list, "被回复的评论");
        list.performItemClick(row(list, "被回复的评论"), at, at);

        Activity_Discussion_detail reply = AppTestSupport.follow(Activity_Discussion_detail.class);
        // The title names the replied author; the content is shown with a trailing space.
        assertEquals("回复" + author.NickName, text(reply, R.id.top_title_txt));
        assertEquals("被回复的评论 ", text(reply, R.id.CommentContents));
        TextView like = reply.findViewById(R.id.bookreview_likenum_txt);
        TextView hate = reply.findViewById(R.id.bookreview_hatetxt);
        like.performClick();
        toast("点赞成功");
        assertEquals("1", text(like));
        assertEquals(R.drawable.sys_liked_small, icon(like));
        // After one like, both a second like and a hate are refused with the same toast, and the
        // counts stay 1 and 0.
        like.performClick();
        assertEquals("您已经赞过~", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(like));
        hate.performClick();
        assertEquals("您已经赞过~", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(hate));
        assertEquals(R.drawable.sys_hate_small, icon(hate));

        ((EditText) reply.findViewById(R.id.taolun_edittext)).setText("回复这条评论");
        // Sending closes the screen. The detail reloads to 5 rows and "2条评论", because the reply to
        // the reply counts as a topic reply with the author named in front of it.
        reply.findViewById(R.id.taolun_send_img).performClick();
        AppTestSupport.waitUntil("closed", reply::isFinishing);
        assertEquals("发表回复成功~", ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitUntil("reloaded", () -> list.getCount() == 5);
        assertEquals("2条评论", text(detail, R.id.comment_detail_replynum));
        assertEquals("回复" + author.NickName + "：回复这条评论", text(row(list, "回复这条评论"), R.id.DiscussionContents));
    }

    @Test
    public void sentReplyWithEmotionsIsCountedAndOffersItsShare() {
        guest();
        String topic = publish("发表评论的话题");
        guest();
        Activity_Comment_Detail detail = openTopic(topic);
        loaded(detail);
        detail.findViewById(R.id.comment_detail_pinglun_layout).performClick();

        Activity_Discussion_send send = AppTestSupport.follow(Activity_Discussion_send.class);
        send.findViewById(R.id.emotion_img).performClick();
        View panel = send.findViewById(R.id.emotion_fl);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ShadowLooper.idleMainLooper();
        GridView keys = (GridView) ((ViewPager) send.findViewById(R.id.emotion_vp)).getChildAt(0);
        // After taps on keys 0, 9, 20 and 19, the field holds only the first and tenth codes,
        // without a trailing space. The panel is closed and the soft keyboard is up.
        for (int key : new int[] {0, 9, 20, 19}) keys.performItemClick(keys.getChildAt(key), key, key);
        EditText content = send.findViewById(R.id.discussion_send_content);
        assertEquals("[EM01_1] [EM01_10]", content.getText().toString());
        assertEquals(2, content.getText().getSpans(0, content.length(), EmojiSpan.class).length);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(shadowOf((InputMethodManager) send.getSystemService(Activity.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // The text goes in front of the emotions, so the shared content starts with it.
        content.getText().insert(0, "好看");
        send.findViewById(R.id.top_share_txt).performClick();
        AppTestSupport.waitUntil("sent", send::isFinishing);
        assertEquals("发表评论成功~", ShadowToast.getTextOfLatestToast());

        ListView list = replies(detail);
        AppTestSupport.waitUntil("reloaded", () -> list.getCount() == 4);
        assertEquals("1条评论", text(detail, R.id.comment_detail_replynum));
        // The share offer appears after a delay; 500 ms of looper time lets it show.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("好看[EM01_1] [EM01_10]", text(offer.getWindow().getDecorView(), R.id.share_content));
        offer.findViewById(R.id.share_btn).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        toast("分享成功");
        // The WeChat share (chooser item 1) turns the emotion codes into words.
        assertEquals("WEIXIN: 好看表情1 表情10", lastShared());
    }

    // ── the rules these screens rest on ──

    @Test
    public void aReplyTakesOneOpinionPerUserAndAsksForLoginWithoutOne() {
        guest();
        String topic = publish("投票的话题");
        guest();
        // The second guest writes the reply and the third guest votes on it and then opens the
        // detail. That viewer's own vote shows as the liked icon and blocks another opinion, on
        // the list and on the reply page alike.
        Topic_Discussion_Entity liked = reply(topic, "大家来评", null);
        guest();
        vote(liked);
        Activity_Comment_Detail detail = openTopic(topic);
        ListView list = replies(detail);
        AppTestSupport.waitUntil("rows", () -> list.getCount() == 4);
        TextView likes = row(list, "大家来评").findViewById(R.id.Discussion_likenum_txt);
        assertEquals(R.drawable.sys_liked_small, icon(likes));
        likes.performClick();
        assertEquals("您已经赞过了~", ShadowToast.getTextOfLatestToast());
        int at = position(list, "大家来评");
        list.performItemClick(row(list, "大家来评"), at, at);
        Activity_Discussion_detail mine = AppTestSupport.follow(Activity_Discussion_detail.class);
        mine.findViewById(R.id.bookreview_hatetxt).performClick();
        assertEquals("您已经赞过~", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(mine, R.id.bookreview_hatetxt));

        // A fourth guest may still like the reply, which raises the count to 2.
        guest();
        Activity_Comment_Detail second = openTopic(topic);
        loaded(second);
        ListView rows = replies(second);
        AppTestSupport.waitUntil("rows", () -> rows.getCount() == 4);
        row(rows, "大家来评").findViewById(R.id.Discussion_likenum_txt).performClick();
        toast("点赞成功！");
        assertEquals("2", text(row(rows, "大家来评"), R.id.Discussion_likenum_txt));

        // Without a logged-in user, a like starts the login screen instead.
        AppPreferences.getInstance(app).clearLoginUser();
        JumpLogic.jumpToDiscussionDetail(host(), liked);
        AppTestSupport.follow(Activity_Discussion_detail.class).findViewById(R.id.bookreview_likenum_txt).performClick();
        started(Activity_Login_Main.class);
    }

    @Test
    public void ownerFilterHoldsOnRefreshAndGivesBackTheHotReplies() {
        guest();
        String topic = publish("只看楼主的话题");
        reply(topic, "楼主的回复", null);
        guest();
        vote(reply(topic, "路人的回复", null));
        guest();
        Activity_Comment_Detail detail = openTopic(topic);
        loaded(detail);
        PullToRefreshListView pull = detail.findViewById(R.id.pull_refresh_scrollview_comment);
        ListView list = replies(detail);
        ListView hot = detail.findViewById(R.id.comment_detail_hot_replylist);
        // Five list items, one of them hot.
        AppTestSupport.waitUntil("rows", () -> list.getCount() == 5 && hot.getCount() == 1);

        TextView owner = detail.findViewById(R.id.comment_detail_only_owner);
        owner.performClick();
        assertEquals("取消只看楼主", text(owner));
        AppTestSupport.waitUntil("owner only", () -> list.getCount() == 4);
        assertEquals(View.VISIBLE, row(list, "楼主的回复").findViewById(R.id.isFloor).getVisibility());
        // While the owner filter is on, the whole hot block is hidden.
        assertEquals(View.GONE, ((View) hot.getParent()).getVisibility());
        // A refresh keeps the filter: the count stays at 4.
        pull.setRefreshing();
        AppTestSupport.waitUntil("refreshed", () -> !pull.isRefreshing());
        assertEquals(4, list.getCount());

        owner.performClick();
        // Turning the filter off brings back all rows and the hot block.
        AppTestSupport.waitUntil("all again", () -> list.getCount() == 5 && hot.getCount() == 1);
        assertEquals(View.VISIBLE, ((View) hot.getParent()).getVisibility());
    }

    @Test
    public void aReplyToAReplyNamesItsAuthorInColourAndKeepsItsEmotions() {
        guest();
        String topic = publish("楼中楼的话题");
        User_Entity author = guest();
        Topic_Discussion_Entity first = reply(topic, "第一条", null);
        guest();
        // Passing the first reply's ReplyId makes this a reply to that reply.
        reply(topic, "[EM01_2]同意", first.ReplyId);
        guest();
        Activity_Comment_Detail detail = openTopic(topic);
        ListView list = replies(detail);
        AppTestSupport.waitUntil("rows", () -> list.getCount() == 5);
        Spanned shown = (Spanned) ((TextView) row(list, "[EM01_2]同意").findViewById(R.id.DiscussionContents)).getText();
        String named = "回复" + author.NickName + "：";
        assertEquals(named + "[EM01_2]同意", shown.toString());
        // The colour span runs from index 2, right after "回复", to the end of the "回复<nick>："
        // prefix. The emotion span starts where the prefix ends.
        ForegroundColorSpan colour = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xff517eae, colour.getForegroundColor());
        assertEquals(2, shown.getSpanStart(colour));
        assertEquals(named.length(), shown.getSpanEnd(colour));
        EmojiSpan emotion = shown.getSpans(0, shown.length(), EmojiSpan.class)[0];
        assertEquals(named.length(), shown.getSpanStart(emotion));
    }

    @Test
    public void emotionCodesMatchOnlyWholeKnownTags() {
        EmojiManager.init(host());
        // In "a[EM01_1][EM01_10][EM01_80]" the first span ends at 1+8 = 9 and the second at 9+9 =
        // 18. "[EM01_10]" is not taken as "[EM01_1" followed by "0]", and "[EM01_80]" gets no
        // span.
        Spanned text = EmojiManager.getInstance().replaceEmojisWithTextSpans("a[EM01_1][EM01_10][EM01_80]");
        EmojiSpan[] spans = text.getSpans(0, text.length(), EmojiSpan.class);
        assertEquals(2, spans.length);
        assertEquals("[EM01_1]", spans[0].getSource());
        assertEquals(9, text.getSpanEnd(spans[0]));
        assertEquals("[EM01_10]", spans[1].getSource());
        assertEquals(18, text.getSpanEnd(spans[1]));
    }

    // ── helpers: screens ──

    private static Activity host() {
        // A bare Activity, used only as a context for JumpLogic and EmojiManager.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the topic as a list tap does, and waits for its header. */
    private static Activity_Comment_Detail openTopic(String topic) {
        JumpLogic.jumpToCommentDetail(host(), topic);
        Activity_Comment_Detail detail = AppTestSupport.follow(Activity_Comment_Detail.class);
        // The header view may not exist yet, so the helper polls until it is found.
        AppTestSupport.waitUntil("topic", () -> detail.findViewById(R.id.comment_detail_title) != null);
        return detail;
    }

    /** The host's part: the topic's web page has finished loading. */
    private static void loaded(Activity detail) {
        WebView web = detail.findViewById(R.id.bookdetail_shuping_web);
        // Fires onPageFinished on the client the detail installed, with the url it posted.
        shadowOf(web).getWebViewClient().onPageFinished(web, ((PostingWebView) Shadow.extract(web)).url);
    }

    private Intent started(Class<?> type) {
        // Takes the next started intent off the queue and checks its class.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static int position(ListView list, String content) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Topic_Discussion_Entity && content.equals(((Topic_Discussion_Entity) item).Content)) return i;
        }
        // Fails the test when no reply has that content.
        throw new AssertionError("no row " + content);
    }

    /** The list's row that shows the reply, scrolled into view. */
    private static View row(ListView list, String content) {
        int i = position(list, content);
        // setSelection scrolls the row into view, and the idle lays it out. The child index is
        // relative to the first visible position.
        list.setSelection(i);
        ShadowLooper.idleMainLooper();
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static ListView replies(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_scrollview_comment)).getRefreshableView();
    }

    /** Waits for the toast. */
    private static void toast(String text) {
        AppTestSupport.waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int icon(TextView view) {
        // The resource id of the left compound drawable.
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static String lastShared() {
        // The newest entry in UMSocialService.SHARED.
        List<String> shared = UMSocialService.SHARED;
        return shared.get(shared.size() - 1);
    }

    // ── helpers: data made through the app's own request classes ──

    private User_Entity guest() {
        // Each call makes a new guest; the tests use it to change who acts next.
        return (User_Entity) api(1001, h -> new PersonalApi(app, h).loadUserInfo());
    }

    /** Publishes as the current user (the body as the editor sends it) and passes the review. */
    private String publish(String title) {
        ContentEntity content = new ContentEntity();
        content.title = title;
        // The body is held as numeric HTML entities, in the form the editor sends.
        content.content = "&#35805;&#39064;&#27491;&#25991;&#20869;&#23481;";
        // An empty type string and an empty list: no pictures.
        content.imageType = "";
        content.imageContents = new ArrayList<>();
        String id = (String) api(2004, h -> new CommentPoster(app, h).postContent(content));
        // Approval makes the topic visible to the detail screen.
        BackendServer.approve(id);
        return id;
    }

    /**
     * parent is null for a reply to the topic, or a ReplyId for a reply to a reply.
     */
    private Topic_Discussion_Entity reply(String topic, String text, String parent) {
        return ((Topic_Discussion_Response.Topic_Discussion_ResponseData) api(2004,
                h -> new HotTopicApi(app, h).replyToComment(topic, text, parent))).CommentReply;
    }

    private void vote(Topic_Discussion_Entity reply) {
        api(1007, h -> new HotTopicApi(app, h).submitVote(app, "1", reply.ReplyId, "1"));
    }

    private Topic_Attribute_Entity comment(String topic) {
        return ((Comment_Respose.Comment_Respose_Data) api(2003, h -> new HotTopicApi(app, h).loadCommentDetail(topic))).Comment;
    }

    /** Runs one request with a handler of its own; it must answer with one message only, of the given code. */
    private static Object api(int what, Consumer<Handler> call) {
        List<Message> got = new ArrayList<>();
        // The handler runs on the main looper, which waitUntil drives.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied, because the original is recycled once handleMessage
                // returns.
                got.add(Message.obtain(msg));
            }
        };
        call.accept(handler);
        AppTestSupport.waitUntil("reply " + what, () -> !got.isEmpty());
        assertEquals("reply " + got.get(0).obj, what, got.get(0).what);
        // The second check sees only the messages that had arrived by then.
        assertEquals("messages", 1, got.size());
        return got.get(0).obj;
    }
}
