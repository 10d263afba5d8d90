/*
 * Drives the topic lists of the app through Robolectric against a running BackendServer: the hot
 * tab's two pages, the headline tab with its banner, the category screen and the search screen
 * with its history. Each test first creates users and topics through the app's own code: guest
 * logs in through the splash, publish posts and approves a topic, and open adds a view. It then
 * builds the screens and checks row order, row content, clicks, pulls, swipes and error views.
 * Most helpers poll with waitUntil, because loads finish asynchronously on the main looper. Tests
 * that stop the server restart it on the same port in a finally block, so later steps and tests
 * can still reach it.
 */
package com.soltedex.dogblood;

import static com.soltedex.dogblood.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.common.Entity.Topic_Attribute_Entity;
import com.soltedex.dogblood.module.common.Table.Table_SearchHistory;
import com.soltedex.dogblood.module.main.MainActivity;
import com.soltedex.dogblood.module.splash.SplashActivity;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_Category;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_LiteratureSearch;
import com.soltedex.dogblood.module.tabmodule.hot.Fragment_Hot;
import com.soltedex.dogblood.module.tabmodule.hot.api.HotTopicApi;
import com.soltedex.dogblood.module.tabmodule.publish.Entity.ContentEntity;
import com.soltedex.dogblood.module.tabmodule.publish.comment.CommentPoster;
import com.soltedex.dogblood.server.BackendServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicListsTest {

    /**
     * The Robolectric application context, shared by the helpers for preferences, the posting and
     * detail APIs, and the shadow queue of started activity intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
    }

    @After
    public void tearDown() {
        AppTestSupport.settle();
    }

    // ── the lists ──────────────────────────────────────────────────────

    @Test
    public void hotTabListsTopicsAndOpensTopicCategoryAndUser() {
        // Two guests take part: other owns a1 and a2, and the second guest owns b1, so a header
        // tap on b1 shows one's own topic and a header tap on a1 shows someone else's.
        String other = guest();
        String a1 = publish("第1个新话题", "1");
        String a2 = publish("第二个新话题", null);
        guest();
        String b1 = publish("我发表的话题", null);
        open(a1);
        ActivityController<MainActivity> main = main();
        ListView newest = hotList(main.get(), 0);
        // The newest page lists topics newest first: b1, then a2, then a1.
        assertEquals(List.of(b1, a2, a1), ids(newest));
        // row skips the one header row, so index 2 is a1, the third topic in the list.
        View row = row(newest, 2);
        assertEquals("情感", text(row, R.id.hot_adapter_class));
        assertEquals("第1个新话题", text(row, R.id.hot_adapter_title));
        assertEquals("1", text(row, R.id.hot_adapter_numbers));
        CharSequence reply = ((TextView) row.findViewById(R.id.hot_adapter_reply)).getText();
        // publish writes the title as numeric HTML entities followed by the bracketed emoticon
        // token, so the row shows the decoded title with the token after it, and the token carries
        // one ImageSpan.
        assertEquals("第1个新话题[EM01_1]", reply.toString());
        assertEquals(1, ((Spanned) reply).getSpans(0, reply.length(), ImageSpan.class).length);
        // On the second page a1 comes first, being the only topic opened once; b1 and a2 follow in
        // that order.
        assertEquals(List.of(a1, b1, a2), ids(hotList(main.get(), 1)));

        // performItemClick counts the header row, so position 2 is item 1, which is a2 and not a1.
        newest.performItemClick(null, 2, 0);
        assertEquals(a2, nextStarted("Activity_Comment_Detail").getStringExtra("CommentId"));
        row(newest, 0).findViewById(R.id.hot_adapter_header).performClick();
        // The header of b1 belongs to the logged-in guest, so tapping it starts no screen.
        assertNull(shadowOf((android.app.Application) app).getNextStartedActivity());
        row.findViewById(R.id.hot_adapter_header).performClick();
        assertEquals(other, nextStarted("Activity_Its_Center").getStringExtra("UserId"));
        row.findViewById(R.id.hot_adapter_class).performClick();
        // Tapping the class label opens Activity_Category, titled with that class and listing only
        // a1, the one topic filed in class "1".
        Activity_Category category = AppTestSupport.follow(Activity_Category.class);
        assertEquals("情感", ((TextView) category.findViewById(R.id.toolbar_title_tv)).getText().toString());
        ListView inClass = list(category);
        assertEquals(List.of(a1), ids(inClass));
        // the class id "1" travels where a search keyword would: only a search highlights it
        assertEquals(0, marks(((TextView) row(inClass, 0).findViewById(R.id.hot_adapter_title)).getText()));
    }

    @Test
    public void headlineTabListsTopicsUnderTheBannerAndOpensThem() {
        String other = guest();
        String a1 = publish("第一个头条话题", null);
        guest();
        String b1 = publish("第二个头条话题", null);
        ActivityController<MainActivity> main = main();
        // The test starts from a fresh guest: b1 belongs to it and a1 belongs to other.
        FragmentTabHost tabs = (FragmentTabHost) main.get().findViewById(android.R.id.tabhost);
        // Robolectric's TabHost keeps the tab indicators out of the TabWidget: a tab tap is its setCurrentTab.
        tabs.setCurrentTab(1);
        ListView list = headlineList(main.get());
        // Two header rows, the banner among them, sit above the topics; ids and row skip both.
        assertEquals(2, list.getHeaderViewsCount());
        assertEquals(List.of(b1, a1), ids(list));
        // Position 3 minus the 2 headers is item 1, which is a1 in the order b1, a1.
        list.performItemClick(null, 3, 0);
        assertEquals(a1, nextStarted("Activity_Comment_Detail").getStringExtra("CommentId"));
        // row(list, 1) asks the adapter for position 3, a1's row, whose author is other.
        row(list, 1).findViewById(R.id.headline_adapter_header).performClick();
        assertEquals(other, nextStarted("Activity_Its_Center").getStringExtra("UserId"));
    }

    @Test
    public void headlinePageThatFailedToLoadComesWithTheNextPull() {
        guest();
        // Eleven topics exceed one page: the first load shows 10 and the eleventh comes only with
        // the next pull-up.
        for (int i = 1; i <= 11; i++) {
            publish("第" + i + "个头条分页话题", null);
        }
        ActivityController<MainActivity> main = main();
        ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ListView list = headlineList(main.get());
        assertEquals(10, ids(list).size());
        // With the server down the pull-up fails and shows the network-error toast; the page it
        // missed must still load on the next pull.
        BackendServer.stop();
        try {
            AppTestSupport.pullUp(list);
            waitUntil("network error", () -> "网络连接异常或超时，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BackendServer.start(BackendServer.port());
        }
        AppTestSupport.pullUp(list);
        waitUntil("page 2", () -> ids(list).size() == 11);
    }

    @Test
    public void aRecycledBannerShowsAndOpensTheBannerOfItsNewPosition() {
        // Two banners of type 1 with an empty cover; only their links differ, so the started
        // intent shows which banner was opened.
        List<com.soltedex.dogblood.module.common.Entity.Recommend_Attribute_Entity> banners = new ArrayList<>();
        for (String link : new String[] {"a.example", "b.example"}) {
            com.soltedex.dogblood.module.common.Entity.Recommend_Attribute_Entity banner =
                    new com.soltedex.dogblood.module.common.Entity.Recommend_Attribute_Entity();
            banner.RecommendType = 1;
            banner.RecommendCover = "";
            banner.RecommendLink = link;
            banners.add(banner);
        }
        // A plain Activity and a bare FrameLayout are enough for the adapter to inflate pages
        // outside any ViewPager.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.soltedex.dogblood.module.tabmodule.headline.adapter.Recommond_BannerAdapter adapter =
                new com.soltedex.dogblood.module.tabmodule.headline.adapter.Recommond_BannerAdapter(activity, banners);
        android.widget.FrameLayout pager = new android.widget.FrameLayout(activity);
        // position 3 (banner 1) is handed the view that position 0 (banner 0) gave back
        adapter.destroyItem(pager, 0, adapter.instantiateItem(pager, 0));
        ((View) adapter.instantiateItem(pager, 3)).performClick();
        assertEquals("http://b.example", shadowOf((android.app.Application) app).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchShowsHighlightedResultsAndSearchesAgainFromHistory() {
        guest();
        // Only the first title holds the keyword, so the search must return just hit.
        String hit = publish("今天天气不错呀", null);
        publish("明天要下雨了", null);
        ActivityController<MainActivity> main = main();
        main.get().findViewById(R.id.toolbar_search_ib).performClick();
        Activity_LiteratureSearch search = AppTestSupport.follow(Activity_LiteratureSearch.class);
        EditText box = (EditText) search.findViewById(R.id.SearchInfo__EditText);
        box.setText("天气");
        // The IME search action starts the search as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = list(search);
        assertEquals(List.of(hit), ids(results));
        CharSequence title = ((TextView) row(results, 0).findViewById(R.id.hot_adapter_title)).getText();
        assertEquals(1, marks(title));
        // The keyword starts at index 2 of the seven-character title, so the single colour span
        // starts at 2; the range 0 to 9 covers the whole title.
        assertEquals(2, ((Spanned) title).getSpanStart(((Spanned) title).getSpans(0, 9, ForegroundColorSpan.class)[0]));
        assertEquals(List.of("天气"), history(search));

        // Clearing the box brings back the history list; tapping its word fills the box and runs
        // the search again, showing the result list.
        search.findViewById(R.id.ClearSearchInfo__ImageButton).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.HistorySearchWordsRootView).getVisibility());
        ListView words = (ListView) search.findViewById(R.id.HistorySearchWords__ListView);
        words.performItemClick(null, 0, 0);
        assertEquals("天气", box.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.PullToRefreshListViewRootView).getVisibility());
        assertEquals(List.of(hit), ids(list(search)));
    }

    // ── rules ──────────────────────────────────────────────────────────

    @Test
    public void hotListPagesToTheEndHidesASwipedTopicAndRefreshesAfterTenMinutes() throws Exception {
        guest();
        List<String> topics = new ArrayList<String>();
        // Adding each id at index 0 keeps topics newest first, the order of the newest page; its
        // 10 entries fill exactly one page.
        for (int i = 1; i <= 10; i++) {
            topics.add(0, publish("第" + i + "个分页话题", null));
        }
        ActivityController<MainActivity> main = main();
        ListView newest = hotList(main.get(), 0);
        assertEquals(topics, ids(newest));
        topics.add(0, publish("下拉刷新前的新话题", null));
        // After the pull-down the newest topic leads, and the page still holds 10 rows, so the
        // oldest topic drops off to page 2.
        pull(newest, 1);
        waitUntil("new topic", () -> ids(newest).get(0).equals(topics.get(0)));
        assertEquals(topics.subList(0, 10), ids(newest));
        // The list is scrolled to its last row before the pull-up loads more.
        scrollToEnd(newest);
        BackendServer.stop();
        try {
            pull(newest, -1);
            waitUntil("failed page 2", () -> "网络连接异常或超时，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BackendServer.start(BackendServer.port());
        }
        pull(newest, -1);
        // getCount is 12 while ids yields 11, so the one extra row is the header that ids skips.
        waitUntil("page 2", () -> newest.getCount() == 12);
        assertEquals(topics, ids(newest));
        // Eleven topics are all loaded, so another pull-up only shows the end-of-list toast.
        pull(newest, -1);
        waitUntil("end of list", () -> "没有更多了~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, ids(newest).size());

        // A left swipe over the first row hides that topic and shows the filter toast; the list
        // keeps the other ten.
        swipe(newest, 0);
        assertEquals("已为您过滤该信息~", ShadowToast.getTextOfLatestToast());
        assertEquals(topics.subList(1, 11), ids(newest));
        // The toast is reset so the wait below can tell that the refresh shows no new toast.
        ShadowToast.reset();
        pull(newest, 1);
        // After the refresh the hidden topic stays out: the page again holds 10 rows, starting
        // from topics[1].
        waitUntil("refresh", () -> ShadowToast.getTextOfLatestToast() == null && ids(newest).size() == 10 && ids(newest).get(0).equals(topics.get(1)));
        assertEquals(topics.subList(1, 11), ids(newest));

        String late = publish("十分钟后的话题", null);
        Fragment page = ((FragmentPagerAdapter) ((android.support.v4.view.ViewPager) main.get().findViewById(R.id.viewPager_vp)).getAdapter()).getItem(0);
        Field last = Fragment_Hot.class.getDeclaredField("lastRefreshTime");
        last.setAccessible(true);
        // Setting the private lastRefreshTime to 10 minutes and 1 ms ago, 600001 ms, makes the
        // refresh due when the screen resumes.
        last.setLong(page, System.currentTimeMillis() - 10 * 60 * 1000 - 1);
        // Pausing and resuming the activity makes the page check its refresh time; idling the
        // looper for 300 ms lets the load it starts run.
        main.pause().resume();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        waitUntil("auto refresh", () -> ids(newest).get(0).equals(late));
    }

    @Test
    public void eachMainScreenLoadsHotPagesOfItsOwnThatFollowTheHotTab() {
        guest();
        String first = publish("第一个主界面的话题", null);
        ActivityController<MainActivity> main = main();
        assertEquals(List.of(first), ids(hotList(main.get(), 0)));
        // The first main screen is destroyed before the second topic is published, so the second
        // screen can show that topic only by loading on its own.
        main.pause().stop().destroy();
        String second = publish("第二个主界面的话题", null);
        ActivityController<MainActivity> again = main();
        assertEquals(List.of(second, first), ids(hotList(again.get(), 0)));
        Fragment page = ((FragmentPagerAdapter) ((android.support.v4.view.ViewPager) again.get().findViewById(R.id.viewPager_vp)).getAdapter()).getItem(0);
        // The hot page counts as resumed only while the hot tab is shown; switching to tab 1
        // pauses it.
        assertTrue(page.isResumed());
        ((FragmentTabHost) again.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        assertFalse("a page outlives the hot tab", page.isResumed());
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorViewWhoseRetryLoads() {
        guest();
        String topic = publish("出错后重试的话题", null);
        BackendServer.stop();
        // Both are declared before try so they stay in scope after finally; main() runs while the
        // server is down, so every first load fails.
        ActivityController<MainActivity> main;
        FragmentTabHost tabs;
        try {
            main = main();
            // The two hot pages each show an error view; after switching to the headline tab only
            // its own error view is found.
            waitUntil("error views of 最新 and 最热", () -> errorViews(main.get()).size() == 2);
            tabs = (FragmentTabHost) main.get().findViewById(android.R.id.tabhost);
            tabs.setCurrentTab(1);
            waitUntil("error view of 头条", () -> errorViews(main.get()).size() == 1);
        } finally {
            BackendServer.start(BackendServer.port());
        }
        // The headline retry runs with the server back up, and its list then shows the topic.
        errorViews(main.get()).get(0).performClick();
        assertEquals(List.of(topic), ids(headlineList(main.get())));
        // Back on tab 0, the error views of both hot pages are found again, and each retry loads
        // its own page.
        tabs.setCurrentTab(0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, errorViews(main.get()).size());
        for (View retry : errorViews(main.get())) {
            retry.performClick();
        }
        assertEquals(List.of(topic), ids(hotList(main.get(), 0)));
        assertEquals(List.of(topic), ids(hotList(main.get(), 1)));
    }

    @Test
    public void searchHistoryListsEachWordOnceNewestFirstAndDeletes() {
        guest();
        publish("今天天气不错呀", null);
        Activity_LiteratureSearch search = Robolectric.buildActivity(Activity_LiteratureSearch.class).setup().get();
        EditText box = (EditText) search.findViewById(R.id.SearchInfo__EditText);
        View go = search.findViewById(R.id.search_action_text);
        // An empty box only shows the empty-input toast and records no history word.
        go.performClick();
        assertEquals("搜索内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), history(search));

        box.setText("下雨");
        go.performClick();
        // A word that finds nothing shows the empty view and hides the result list.
        waitUntil("empty view", () -> search.findViewById(R.id.hot_fragment_empty) != null
                && search.findViewById(R.id.hot_fragment_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.hot_fragment_listvie).getVisibility());
        box.setText("天气");
        go.performClick();
        // One topic matches; getCount holds one more row than the results.
        assertEquals(1, list(search).getCount() - 1);
        box.setText("下雨");
        go.performClick();
        // once a word, newest first; SQLite's GROUP BY takes a repeated word's InsertTime from its first row
        assertEquals(List.of("天气", "下雨"), history(search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.ClearHistortRecord__Button).getVisibility());

        search.findViewById(R.id.ClearSearchInfo__ImageButton).performClick();
        ListView words = (ListView) search.findViewById(R.id.HistorySearchWords__ListView);
        ShadowLooper.idleMainLooper();
        View first = words.getChildAt(0);
        // The touch is aimed at the centre of the first history row, which holds the newest word.
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        words.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the press for twice the long-press timeout lets the long press fire before the
        // release.
        ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        words.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("下雨"), history(search));
        // the long press only deletes: its release searches nothing
        assertEquals("", box.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.HistorySearchWordsRootView).getVisibility());
        // The clear button empties the history and hides itself once nothing is left.
        search.findViewById(R.id.ClearHistortRecord__Button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), history(search));
        assertEquals(View.GONE, search.findViewById(R.id.ClearHistortRecord__Button).getVisibility());
        // A new search screen also shows an empty history, so the clearing has lasted beyond the
        // first screen.
        Activity_LiteratureSearch again = Robolectric.buildActivity(Activity_LiteratureSearch.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), history(again));
    }

    // ── helpers ────────────────────────────────────────────────────────

    /** A new guest, logged in through the launcher's splash as on a first start. */
    private String guest() {
        // Clearing the stored login user makes the splash create a new guest, so each call returns
        // a different user id.
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.clearLoginUser();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // The splash logs in asynchronously; the user id is read only once a login user is stored.
        waitUntil("guest user", () -> prefs.getLoginUser() != null);
        return prefs.getUserId();
    }

    /** Publishes a topic as the user logged in (in class classId, if given) and passes its review. */
    private String publish(String title, String classId) {
        // A one-slot array lets the handler hand its reply out to the waits below.
        final Message[] reply = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles the original after
                // handleMessage returns.
                reply[0] = Message.obtain(msg);
            }
        };
        CommentPoster poster = new CommentPoster(app, handler);
        ContentEntity content = new ContentEntity();
        content.title = title;
        StringBuilder body = new StringBuilder("<p>");
        // Each character of the title is written as a numeric HTML entity, so the list must decode
        // the body to show the title.
        for (char c : title.toCharArray()) {
            body.append("&#").append((int) c).append(';');
        }
        content.content = body.append("[EM01_1]</p>").toString();
        content.imageType = "";
        content.imageContents = new ArrayList<String>();
        poster.postContent(content);
        waitUntil("publish", () -> reply[0] != null);
        // Both posting steps must answer with what 2004; obj of the first answer holds the new
        // topic's id.
        assertEquals(2004, reply[0].what);
        String id = (String) reply[0].obj;
        if (classId != null) {
            reply[0] = null;
            poster.submitCommentTags(id, "", classId);
            waitUntil("class", () -> reply[0] != null);
            assertEquals(2004, reply[0].what);
        }
        // The topic is approved only after it is posted and, when a class is given, filed in that
        // class.
        BackendServer.approve(id);
        return id;
    }

    /** Opens the topic's detail through the app's API, as the topic screen does (one view more). */
    private void open(String commentId) {
        final boolean[] done = new boolean[1];
        new HotTopicApi(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // done turns true only on what 2003; any other reply keeps the wait going until
                // waitUntil gives up.
                done[0] = msg.what == 2003;
            }
        }).loadCommentDetail(commentId);
        waitUntil("topic detail", () -> done[0]);
    }

    /** The main screen, as a user sees it after start. */
    private ActivityController<MainActivity> main() {
        // Emptying the started-intent queue first means nextStarted sees only intents the new main
        // screen starts.
        drainStarted();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void drainStarted() {
        // Each getNextStartedActivity call removes one intent, so the loop ends once the queue is
        // empty.
        while (shadowOf((android.app.Application) app).getNextStartedActivity() != null) {
            // drop the intents of earlier screens
        }
    }

    private Intent nextStarted(String simpleName) {
        Intent next = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        // The suffix check matches the class by its simple name, in whatever package it lives.
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("." + simpleName));
        return next;
    }

    /** Page i (0 最新, 1 最热) of the hot tab's strip, once its first load has shown. */
    private ListView hotList(MainActivity main, int page) {
        View pager = main.findViewById(R.id.viewPager_vp);
        // getItem is asked for page 0 or 1 of the hot tab's pager; loaded then waits until that
        // fragment's view holds a list with an adapter.
        Fragment f = ((FragmentPagerAdapter) ((android.support.v4.view.ViewPager) pager).getAdapter()).getItem(page);
        return loaded(f.getView());
    }

    private ListView headlineList(MainActivity main) {
        final ListView[] list = new ListView[1];
        waitUntil("headline list", () -> {
            View pull = main.findViewById(R.id.headline_fragment_listview);
            list[0] = pull == null ? null : ((PullToRefreshListView) pull).getRefreshableView();
            // The wait ends only when at least one topic row exists beyond the two header rows.
            return list[0] != null && list[0].getAdapter() != null
                    && list[0].getCount() > list[0].getHeaderViewsCount();
        });
        return list[0];
    }

    /** The words of the search history list, top first. */
    private List<String> history(Activity search) {
        ListView words = (ListView) search.findViewById(R.id.HistorySearchWords__ListView);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < words.getCount(); i++) {
            // Every history row holds a Table_SearchHistory, so the cast holds for every position.
            out.add(((Table_SearchHistory) words.getItemAtPosition(i)).getWord());
        }
        return out;
    }

    private ListView list(Activity activity) {
        return loaded(activity.getWindow().getDecorView());
    }

    private ListView loaded(View root) {
        final ListView[] list = new ListView[1];
        waitUntil("list", () -> {
            // All these screens use the same list id, so one lookup serves the hot pages, the
            // category screen and the search screen.
            list[0] = (ListView) root.findViewById(R.id.hot_fragment_listvie);
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    private List<String> ids(ListView list) {
        List<String> ids = new ArrayList<String>();
        // Header rows are skipped, so the result holds topic ids only, top first.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            ids.add(((Topic_Attribute_Entity) list.getItemAtPosition(i)).CommentId);
        }
        return ids;
    }

    /** The row view of item i (not counting header rows). */
    private View row(ListView list, int i) {
        // Building the row with no convertView gives a fresh view that can be read and clicked
        // without scrolling the list.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** A vertical drag over the list: down (dir 1) pulls to refresh, up (dir -1) loads more. */
    private static void pull(ListView list, int dir) {
        if (dir < 0) {
            // For a pull-up the last row is selected first, so the drag starts at the end of the
            // list.
            list.setSelection(list.getCount() - 1);
        }
        ShadowLooper.idleMainLooper();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        // For a list 800 high, y is 400: dir 1 drags from 200 to 600, and dir -1 from 600 to 200.
        touch(list, x, y - dir * 200, x, y + dir * 200);
    }

    /** Scrolls the list as a finger drag does, half a list a step, until its last row shows. */
    private static void scrollToEnd(ListView list) {
        // At most 20 steps are tried; the assert then fails if the last row is still not shown.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
    }

    /** A leftward swipe over item i's row. */
    private static void swipe(ListView list, int i) {
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        // Selecting position 0 first makes row i visible; its child index is i plus the header
        // rows minus the first visible position.
        View row = list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        // The drag runs across the row's centre from 10 pixels inside the right edge to 10 pixels
        // from the left edge.
        touch(list, list.getWidth() - 10, y, 10, y);
    }

    private static void touch(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // All three events share down time t; the move comes 50 ms later and the release at 100
        // ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The state layout's error views now shown on the main screen. */
    private List<View> errorViews(Activity activity) {
        ArrayList<View> found = new ArrayList<View>();
        // Every view under the decor view whose text equals the load-error string counts, on any
        // page still attached.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.base_state_load_error),
                View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static int marks(CharSequence text) {
        // Counts the ForegroundColorSpans on the text, the highlights a search adds; plain text
        // counts as 0.
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class).length : 0;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
