/*
 * Drives the app's personal tab and another user's center under Robolectric against the test
 * BackendServer, setting up data through the app's own API classes before any screen opens. call()
 * turns each API request into a blocking step by catching its reply on a main-looper Handler, and
 * publish() builds on it to create topics whose returned ids later tie rows, favorites, replies
 * and started intents together. rows(), row() and rowOf() find the fragments' pull-to-refresh
 * lists and read rows through their adapters, counting the header row at position 0. Each test
 * logs in first, because the published topics and lists belong to whoever is logged in.
 */
package com.soltedex.dogblood;

import static com.soltedex.dogblood.AccountTest.app;
import static com.soltedex.dogblood.AccountTest.loginWith;
import static com.soltedex.dogblood.AccountTest.open;
import static com.soltedex.dogblood.AccountTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.*;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltedex.dogblood.module.common.Entity.User_Entity;
import com.soltedex.dogblood.module.main.MainActivity;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_Comment_Detail;
import com.soltedex.dogblood.module.tabmodule.hot.api.HotTopicApi;
import com.soltedex.dogblood.module.tabmodule.personal.Activity_Its_Center;
import com.soltedex.dogblood.module.tabmodule.personal.Fragment_Topic_Reply;
import com.soltedex.dogblood.module.tabmodule.personal.topic.MyTopicFragment;
import com.soltedex.dogblood.module.tabmodule.publish.Activity_PublishComment;
import com.soltedex.dogblood.module.tabmodule.publish.Activity_PublishGuidePage;
import com.soltedex.dogblood.module.tabmodule.publish.Activity_PublishSuccessful;
import com.soltedex.dogblood.module.tabmodule.publish.Entity.ContentEntity;
import com.soltedex.dogblood.module.tabmodule.publish.comment.CommentPoster;
import com.soltedex.dogblood.server.BackendServer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The personal tab and another user's center. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTabTest {

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
    }

    @After
    public void tearDown() {
        AppTestSupport.settle();
    }

    /** Runs one of the app's API calls and returns the object of its success message. */
    private static Object call(int okWhat, Consumer<Handler> request) {
        // A one-element array, because the anonymous Handler can only write to effectively final
        // locals.
        final Message[] got = new Message[1];
        request.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles the dispatched message once handleMessage
                // returns, which would clear what and obj before the assertion reads them.
                got[0] = Message.obtain(msg);
            }
        });
        AppTestSupport.waitUntil("reply " + okWhat, () -> got[0] != null);
        // The message's obj goes into the failure text, so a wrong what code shows the payload
        // that came with it.
        assertEquals("reply " + got[0].obj, okWhat, got[0].what);
        return got[0].obj;
    }

    /** Publishes a topic as the logged-in user, its body as the editor sends it. */
    private static String publish(String title) {
        ContentEntity c = new ContentEntity();
        c.title = title;
        c.content = "&#36825;&#26159;&#19968;&#20010;&#35805;&#39064;";
        c.imageType = "";
        c.imageContents = new ArrayList<>();
        // String.valueOf turns the reply object into the id that approve, favorite, reply and the
        // CommentId extras all use.
        return String.valueOf(call(2004, h -> new CommentPoster(app(), h).postContent(c)));
    }

    /** Waits until the list (0: own replies, else MyTopicFragment's type) shows the rows, header row counted. */
    private static ListView rows(FragmentActivity a, int type, int count) {
        final ListView[] found = new ListView[1];
        AppTestSupport.waitUntil(count + " rows", () -> {
            for (Fragment f : AppTestSupport.fragments(a.getSupportFragmentManager())) {
                // Without parentheses the ternary still splits as intended: type 0 matches only
                // the reply fragment, any other type needs a MyTopicFragment whose argument equals
                // it.
                boolean match = type == 0 ? f instanceof Fragment_Topic_Reply : f instanceof MyTopicFragment
                        && f.getArguments().getInt(MyTopicFragment.EXTRA_TOPIC_TYPE) == type;
                // The two fragment layouts give their pull-to-refresh list different ids, so the
                // id follows the type.
                View v = match && f.getView() != null ? f.getView().findViewById(type == 0 ? R.id.lv_ptrlv : R.id.lv_lv) : null;
                if (v != null) {
                    found[0] = ((PullToRefreshListView) v).getRefreshableView();
                }
            }
            // The count must be exact, so a list still holding an older, longer page keeps the
            // wait going; if several fragments match, the last one looked at is kept.
            return found[0] != null && found[0].getCount() == count;
        });
        return found[0];
    }

    /**
     * A fresh view is bound with no convertView, so it reflects what the adapter binds for that
     * position rather than what is on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The list position (header row counted) of the row whose view shows the text. */
    private static int rowOf(ListView list, int id, String text) {
        // Starts at 1 to skip the header row.
        for (int i = 1; i < list.getCount(); i++) {
            if (text.equals(text(row(list, i), id))) {
                return i;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    private static void assertStarted(Class<?> type, String commentId) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be asserted only once.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(commentId, next.getStringExtra("CommentId"));
    }

    @Test
    public void personalTabShowsHeaderOwnTopicsFavoritesAndReplies() {
        User_Entity me = loginWith(R.id.login_youke_tv);
        String open = publish("通过的话题");
        BackendServer.approve(open);
        // The user favorites their own approved topic, which gives the collected list its single
        // data row.
        call(2006, h -> new HotTopicApi(app(), h).favoriteComment(open, me.UserId));
        call(2004, h -> new HotTopicApi(app(), h).replyToComment(open, "好文", null));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View screen = main.getWindow().getDecorView();
        // the host's tab widget holds no indicator views here, so the tab is chosen as its tap would
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Two rows are the header plus the approved topic; the pending one is published only after
        // this.
        rows(main, MyTopicFragment.TYPE_PUBLISHED, 2);
        String pendingId = publish("待审的话题");
        // Opening the publish-success screen with the new id comes before the pause and resume
        // that bring the personal tab back with fresh data.
        Robolectric.buildActivity(Activity_PublishSuccessful.class,
                new Intent(app(), Activity_PublishSuccessful.class).putExtra("CommentId", pendingId)).setup();
        controller.pause().resume();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The header has to count both topics and the one reply before the lists are checked.
        AppTestSupport.waitUntil("header", () -> main.findViewById(R.id.personal_main_desc) != null
                && "2个话题，1次回复，0个分享".equals(text(screen, R.id.personal_main_desc)));
        assertEquals(me.NickName, text(screen, R.id.personal_main_name));

        ListView published = rows(main, MyTopicFragment.TYPE_PUBLISHED, 3);
        int pending = rowOf(published, R.id.topic_title_tv, "待审的话题");
        assertEquals("待审核", text(row(published, pending), R.id.topic_state_tv));
        // A pending topic opens nothing and only shows a toast.
        published.performItemClick(null, pending, pending);
        assertEquals("正在审核中", ShadowToast.getTextOfLatestToast());
        int passed = rowOf(published, R.id.topic_title_tv, "通过的话题");
        published.performItemClick(null, passed, passed);
        assertStarted(Activity_Comment_Detail.class, open);
        View passedRow = row(published, passed);
        View state = passedRow.findViewById(R.id.topic_state_tv);
        assertEquals("补充", text(passedRow, R.id.topic_state_tv));
        state.performClick();
        // Peeked rather than taken, so assertStarted below can still take the same intent and
        // check its class and CommentId.
        Intent supplement = shadowOf(app()).peekNextStartedActivity();
        assertTrue(supplement.getBooleanExtra("IsAdd", false));
        assertStarted(Activity_PublishComment.class, open);
        // the row recycled for the pending topic keeps neither the add icon nor its click
        published.getAdapter().getView(pending, passedRow, published);
        assertNull(((TextView) state).getCompoundDrawables()[0]);
        state.performClick();
        // Null here also proves that the earlier clicks left no extra started activity behind.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Header plus the one favorite; its cancel control shows because the list belongs to the
        // logged-in user.
        ListView favorites = rows(main, MyTopicFragment.TYPE_COLLECTED, 2);
        View cancel = row(favorites, 1).findViewById(R.id.collect_cancel_tv);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // Only the header row is left once the cancel is done.
        AppTestSupport.waitUntil("cancelled", () -> favorites.getCount() == 1);
        assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());

        ((ViewPager) main.findViewById(R.id.personal_main_TabPageIndicator_ViewPager)).setCurrentItem(2);
        // Type 0 selects the reply fragment, reached by moving the pager to its third page.
        ListView replies = rows(main, 0, 2);
        assertEquals("回复：好文", text(row(replies, 1), R.id.reply_item_reply));
        replies.performItemClick(null, 1, 1);
        assertStarted(Activity_Comment_Detail.class, open);
        main.findViewById(R.id.person_publish_topic_ll).performClick();
        assertEquals(Activity_PublishGuidePage.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // A different login; the same list objects must reload rather than be replaced, so the old
        // published and replies references stay valid.
        User_Entity other = loginWith(R.id.login_qq_tv);
        controller.pause().resume();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AppTestSupport.waitUntil("lists of the new user", () -> published.getCount() == 1
                && replies.getCount() == 1 && other.NickName.equals(text(screen, R.id.personal_main_name)));
        // With only the header left the list shows its empty view and the publish tip.
        assertTrue(published.getEmptyView().isShown());
        assertEquals(main.getString(R.string.my_publish_empty_tip), text(published.getEmptyView(), R.id.empty_tip_tv));
    }

    @Test
    public void userCenterShowsThatUsersHeaderAndFavoritesWithoutCancel() {
        // The author publishes and favorites from their own account before the guest takes over.
        User_Entity author = loginWith(R.id.login_qq_tv);
        String topic = publish("别人的话题");
        BackendServer.approve(topic);
        call(2006, h -> new HotTopicApi(app(), h).favoriteComment(topic, author.UserId));
        loginWith(R.id.login_youke_tv);

        MainActivity main = open(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The headline list loads asynchronously, so its header view is waited for before the
        // click.
        AppTestSupport.waitUntil("headlines", () -> main.findViewById(R.id.headline_adapter_header) != null);
        main.findViewById(R.id.headline_adapter_header).performClick();
        Activity_Its_Center center = AppTestSupport.follow(Activity_Its_Center.class);
        View screen = center.getWindow().getDecorView();
        AppTestSupport.waitUntil("header", () -> author.NickName.equals(text(screen, R.id.personal_main_name)));
        // The counts are the author's: one topic and none of the guest's activity.
        assertEquals("1个话题，0次回复，0个分享", text(screen, R.id.personal_main_desc));
        ListView favorites = rows(center, MyTopicFragment.TYPE_COLLECTED, 2);
        assertEquals("别人的话题", text(row(favorites, 1), R.id.collect_title_tv));
        // In another user's center the favorite is listed but its cancel control is hidden.
        assertEquals(View.GONE, row(favorites, 1).findViewById(R.id.collect_cancel_tv).getVisibility());
    }

    @Test
    public void aPageOfRepliesThatFailedToLoadComesWithTheNextPull() {
        loginWith(R.id.login_youke_tv);
        String topic = publish("回复很多的话题");
        BackendServer.approve(topic);
        // Eleven replies, one more than the ten data rows the first page shows below.
        for (int i = 1; i <= 11; i++) {
            call(2004, h -> new HotTopicApi(app(), h).replyToComment(topic, "回复", null));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        rows(main, MyTopicFragment.TYPE_PUBLISHED, 2);
        ((ViewPager) main.findViewById(R.id.personal_main_TabPageIndicator_ViewPager)).setCurrentItem(2);
        // Eleven rows are the header plus the first page of ten replies.
        ListView replies = rows(main, 0, 11);
        BackendServer.stop();
        // The finally restarts the server on its old port even if the wait fails, so later steps
        // and tests reach it again.
        try {
            AppTestSupport.pullUp(replies);
            AppTestSupport.waitUntil("network error", () -> "网络连接异常或超时，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BackendServer.start(BackendServer.port());
        }
        AppTestSupport.pullUp(replies);
        // Twelve rows mean the page that failed is requested again instead of being skipped.
        AppTestSupport.waitUntil("page 2", () -> replies.getCount() == 12);
    }

    @Test
    public void personalTabComesBackWhenTheMainScreenIsRecreatedOnAnotherTab() {
        loginWith(R.id.login_youke_tv);
        publish("我的话题");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((FragmentTabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        rows(controller.get(), MyTopicFragment.TYPE_PUBLISHED, 2);
        ((FragmentTabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // The activity is recreated while another tab is current, so the personal tab's fragments
        // come back from saved state rather than from a fresh tap.
        controller.recreate();
        ((FragmentTabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Finding the rows is not enough; the list must also be shown inside the restored pager.
        assertTrue("the page is in the pager, not blank", rows(controller.get(), MyTopicFragment.TYPE_PUBLISHED, 2).isShown());
    }
}
