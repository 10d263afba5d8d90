/*
 * Runs a search screen with a text box, a list of past search words kept in a local SQLite table
 * through xUtils DbUtils, and a result area filled by Fragment_Hot. initData shows the keyboard
 * and posts a history load to mainHandler. That load creates dbUtils, which saveHistory,
 * deleteHistory and clearAllHistory all use afterwards, so it must run before any of them.
 * Searching from the button or the keyboard's search key saves the word, switches to STATE_SEARCH
 * and replaces the result fragment. Tapping a history entry searches it again, and a long press
 * deletes every row holding that word.
 */
package com.soltedex.dogblood.module.tabmodule.hot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.base.adapter.CommonAdapter;
import com.base.adapter.ViewHolder;
import com.base.util.AppLogger;
import com.base.util.ToastUtils;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.common.Table.Table_SearchHistory;
import com.soltedex.dogblood.module.common.base.CommonLogic;
import com.soltedex.dogblood.module.widget.LiteratureHotWordsView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 文集搜索
 * */
public class Activity_LiteratureSearch extends BaseActivity {

    private LiteratureHotWordsView hotWordsView;
    private ListView historyListView;
    private CommonAdapter<Table_SearchHistory> historyAdapter;
    private CommonLogic searchWordLoader;
    private Button clearHistoryButton;
    /**
     * Assigned only in loadHistoryFromDb, which makes a new DbUtils on each call; saving, deleting
     * and clearing history all read it.
     */
    DbUtils dbUtils;
    private Context context;
    private View hotWordsRootView;
    private View historyRootView;
    private View listRootView;
    EditText searchEdit;
    private TextView searchActionText;
    private ImageButton clearSearchButton;
    String keyword;
    /**
     * Reset to 1 before every new search and then passed to showSearchResult.
     */
    int page = 1;

    // 搜索与返回数据展示状态
    private byte viewState;
    /**
     * True while the result list is shown; viewState changes only through setViewState.
     */
    private boolean isSearchMode() {
        return viewState == STATE_SEARCH;
    }
    /**
     * setViewState compares against these two values; any other byte is stored in viewState but
     * changes no view.
     */
    private final byte STATE_SEARCH = 1;
    private final byte STATE_HISTORY = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.literature_search_activity;
    }

    /**
     * Wires the toolbar back arrow, the clear-text button, the search action text and the keyboard
     * search key, then adds a watcher that restyles the search action as the text changes.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void initViews() {
        findViewById(R.id.toolbar_back_iv).setOnClickListener(clickListener);
        searchEdit = findViewById(R.id.SearchInfo__EditText);
        clearSearchButton = findViewById(R.id.ClearSearchInfo__ImageButton);
        clearSearchButton.setOnClickListener(clickListener);

        searchEdit.setOnEditorActionListener(editorActionListener);
        hotWordsView = findViewById(R.id.LiteratureHotWordsView);
        historyListView = findViewById(R.id.HistorySearchWords__ListView);
        clearHistoryButton = findViewById(R.id.ClearHistortRecord__Button);
        clearHistoryButton.setOnClickListener(clearButtonListener);
        searchActionText = findViewById(R.id.search_action_text);
        searchActionText.setOnClickListener(clickListener);

        // CommonLogic reports back through messageHandler, which shows a toast for message code
        // -1002 and ignores every other code.
        searchWordLoader = new CommonLogic(this, messageHandler);

        // 三种布局
        hotWordsRootView = findViewById(R.id.HotWordsRootView);
        historyRootView = findViewById(R.id.HistorySearchWordsRootView);
        listRootView = findViewById(R.id.PullToRefreshListViewRootView);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace is trimmed here, so typing "  " hides the clear button and shows the
                // dim style. The search action at the click handler checks the untrimmed text, so
                // that same "  " still runs a search.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearSearchButton.setVisibility(View.GONE);
                    searchActionText.setBackgroundResource(R.drawable.search_btn_bg);
                    searchActionText.setTextColor(getResources().getColor(R.color.pullToRefreshTextColor));
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    searchActionText.setBackgroundResource(R.drawable.selector_search_action);
                    searchActionText.setTextColor(getResources().getColor(R.color.sys_color_white));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    @Override
    protected void initData() {
        // messageHandler casts context to Activity for its toasts, so a message handled before
        // this line would find it null.
        context = this;
        focusSearchInput();//初始化将焦点放在EditText上并弹起键盘
        // Only posts the load to mainHandler, so the database read runs after initData and the
        // current lifecycle callback return.
        startLoading();// 获取搜索历史信息
    }

    private void focusSearchInput() {
        showKeyboard();
    }


    /**
     * 返回按钮以及清除搜索信息按钮的点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_back_iv:
                    finish();
                    break;
                case R.id.ClearSearchInfo__ImageButton:
                    // Does nothing when the box is already empty. Otherwise it empties the box and
                    // goes back to STATE_HISTORY.
                    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                        searchEdit.setText("");
                        keyword = "";
                        setViewState(STATE_HISTORY);
                    }
                    break;
                case R.id.search_action_text: {
                    String actionText = searchEdit.getText().toString();
                    // An empty box shows a toast and returns before the keyboard is hidden or any
                    // state changes.
                    if (TextUtils.isEmpty(actionText)) {
                        ToastUtils.show(Activity_LiteratureSearch.this, "搜索内容不能为空!");
                        return;
                    }
                    hideKeyboard(v);// 隐藏键盘
                    // Saving first puts the new word at the top of the history list, which is
                    // sorted newest first, before that list is hidden.
                    saveHistory(new Table_SearchHistory(actionText));
                    setViewState(STATE_SEARCH);
                    page = 1;
                    showSearchResult(actionText, page);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Each call puts a new Fragment_Hot in search mode into the result container. The previous
     * results fragment is replaced rather than reused.
     */
    private void showSearchResult(String actionText, int page) {
        Fragment_Hot hotFragment = Fragment_Hot.newInstance(Fragment_Hot.TYPE_SEARCH, actionText);
        getSupportFragmentManager().beginTransaction().replace(R.id.PullToRefreshListViewRootView, hotFragment).commit();
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is handled. An empty box returns true so the key is consumed,
            // while a completed search falls through and returns false.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 判断是否为搜索键则执行搜索
                String actionText = searchEdit.getText().toString();
                if (TextUtils.isEmpty(actionText)) {
                    ToastUtils.show(Activity_LiteratureSearch.this, "搜索内容不能为空!");
                    return true;
                }
                hideKeyboard(v);// 隐藏键盘
                // 在这里执行搜索
                saveHistory(new Table_SearchHistory(actionText));
                setViewState(STATE_SEARCH);// search
                page = 1;
                showSearchResult(actionText, page);
            }
            return false;
        }
    };
    private void startLoading() {
        postLoadHistory();
    }

    /**
     * Created with no Looper argument while the activity is constructed, so the posted history
     * tasks run on the main thread, as does their database work.
     */
    private Handler mainHandler = new Handler();
    private Runnable loadHistoryTask = new Runnable() {

        @Override
        public void run() {
            loadHistoryFromDb();
        }
    };
    private Runnable clearHistoryTask = new Runnable() {

        @Override
        public void run() {
            clearAllHistory();
        }
    };

    private void postLoadHistory() {
        mainHandler.post(loadHistoryTask);//发送之前的搜索历史记录
    }

    private void loadHistoryFromDb() {//从数据库发送搜索的历史
        dbUtils = DbUtils.create(this);
        try {
            List<Table_SearchHistory> historyList = new ArrayList<Table_SearchHistory>();
            // group by word gives one list entry per word, even though saveHistory inserts a new
            // row on every search. For example, searching "a" twice stores two rows but shows "a"
            // once.
            List<DbModel> dbModelList = dbUtils.findDbModelAll(new SqlInfo("select * from Table_SearchHistory group by word order by InsertTime desc"));   //执行查询
            if (dbModelList != null && dbModelList.size() > 0) {
                for (int i = 0; i < dbModelList.size(); i++) {
                    DbModel dbModel = dbModelList.get(i);
                    // Reads the columns id, word and InsertTime from each DbModel to rebuild a
                    // Table_SearchHistory.
                    Table_SearchHistory history = new Table_SearchHistory(dbModel.getInt("id"), dbModel.getString("word"), dbModel.getLong("InsertTime"));
                    historyList.add(history);
                }
            }
            // On a DbException this line is skipped, so the list and the clear button keep their
            // previous state.
            updateHistory(historyList);
            if (null != historyList && historyList.size() > 0) {
                clearHistoryButton.setVisibility(View.VISIBLE);
            } else {
                clearHistoryButton.setVisibility(View.GONE);
            }
        } catch (DbException e) {
            e.printStackTrace();
            AppLogger.error("读取失败");
        }
    }

    private void clearAllHistory() {
        try {
            // If the delete fails, the exception is only printed, and the button and list below
            // are still cleared.
            dbUtils.deleteAll(Table_SearchHistory.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        clearHistoryButton.setVisibility(View.GONE);
        // historyAdapter must already exist. The clear button is only made visible after a history
        // load has created it.
        historyAdapter.clear();
    }

    private void updateHistory(List<Table_SearchHistory> historyList) {
        bindHistoryAdapter(historyList);
    }

    /**
     * The first call creates the adapter around historyList and attaches the tap and long-press
     * listeners once. Later calls only swap the data with replaceAll.
     */
    private void bindHistoryAdapter(List<Table_SearchHistory> historyList) {
        if (null != historyAdapter) {
            historyAdapter.clear();
        }
        if (historyAdapter == null) {
            historyAdapter = new CommonAdapter<Table_SearchHistory>(this, R.layout.world_history_word_record_item, historyList) {

                @Override
                protected void convert(ViewHolder holder, Table_SearchHistory item) {
                    holder.setText(R.id.HistoryWord__TextView, item.getWord());
                }
            };
            historyListView.setAdapter(historyAdapter);
            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Guards against a position beyond the adapter's current count before reading
                    // the item.
                    if (historyAdapter != null && position < historyAdapter.getCount()) {
                        setViewState(STATE_SEARCH);// hide history
                        page = 1;
                        hideKeyboard(searchEdit);
                        Table_SearchHistory his = historyAdapter.getItem(position);
                        String keywords = his.getWord();
                        // Setting the text fires the TextWatcher, which shows the clear button and
                        // the active style. A tapped word is searched but not saved again.
                        searchEdit.setText(keywords);
                        showSearchResult(keywords, page);
                    }
                }
            });
            historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Deletes by word rather than by id, so every stored row with that word goes,
                    // matching the single grouped entry the list shows.
                    Table_SearchHistory his = (Table_SearchHistory) parent.getAdapter().getItem(position);
                    deleteHistory(his);
                    return true;
                }
            });
        } else {
            historyAdapter.replaceAll(historyList);
        }
    }

    /**
     * Inserts a row, then reloads the whole list so the grouping and ordering are redone. It needs
     * dbUtils and historyAdapter from an earlier load, and on a DbException the reload is skipped.
     */
    private void saveHistory(Table_SearchHistory searchHistory) {
        try {
            dbUtils.save(searchHistory);
            loadHistoryFromDb();
            if (historyAdapter.getCount() > 0) {
                clearHistoryButton.setVisibility(View.VISIBLE);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener clearButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mainHandler.post(clearHistoryTask);
        }
    };


    /**
     * The item is removed from the adapter at once, then the rows are deleted by word, and then
     * loadHistoryFromDb reloads the list from the table.
     */
    private void deleteHistory(Table_SearchHistory searchHistory) {
        try {
            historyAdapter.remove(searchHistory);
            SqlInfo sql = new SqlInfo("delete from Table_SearchHistory where word=?", searchHistory.getWord());
            dbUtils.execNonQuery(sql);
            loadHistoryFromDb();
            if (historyAdapter.getCount() > 0) {
                clearHistoryButton.setVisibility(View.VISIBLE);
            } else {
                clearHistoryButton.setVisibility(View.GONE);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * A Runnable that carries one history row, which setHistory must supply before it runs.
     */
    abstract class SearchHistoryTask implements Runnable {
        protected Table_SearchHistory history;

        public void setHistory(Table_SearchHistory history) {
            this.history = history;
        }
    }

    /**
     * Saves the row set through setHistory. onDestroy removes it from mainHandler along with the
     * other tasks.
     */
    private SearchHistoryTask saveHistoryTask = new SearchHistoryTask() {
        @Override
        public void run() {
            try {
                dbUtils.save(history);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Deletes the row set through setHistory by entity rather than by word.
     */
    private SearchHistoryTask deleteHistoryTask = new SearchHistoryTask() {

        @Override
        public void run() {
            try {
                dbUtils.delete(history);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending callbacks keeps a posted load or clear from touching views and the
        // database after the activity is destroyed.
        mainHandler.removeCallbacks(loadHistoryTask);
        mainHandler.removeCallbacks(saveHistoryTask);
        mainHandler.removeCallbacks(deleteHistoryTask);
        mainHandler.removeCallbacks(clearHistoryTask);
    }

    private InputMethodManager inputMethodManager;

    /**
     * Fetches the InputMethodManager on first use and caches it. The window token of the given
     * view decides which window's keyboard is hidden.
     */
    private void hideKeyboard(View view) {
        if (null == inputMethodManager)
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//收起键盘
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Focuses the search box, then shows the keyboard after 998 ms from a java.util.Timer thread.
     * The delay gives the window time to take focus, since showSoftInput can be ignored for a view
     * whose window has no focus yet.
     */
    private void showKeyboard() {
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.setFocusable(true);
        searchEdit.requestFocus();
        searchEdit.performClick();
        final java.util.Timer timer = new java.util.Timer();
        timer.schedule(new java.util.TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) searchEdit.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEdit, 0);
                // Cancelling the one-shot timer lets its background thread end once the task has
                // run.
                timer.cancel();
            }
        }, 998);
    }

    /**
     * 消息管理
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1002:
                    ToastUtils.show((Activity) context, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * STATE_SEARCH shows the result list and hides the history and hot-word areas. STATE_HISTORY
     * shows the history and hides the result list.
     */
    private void setViewState(byte state) {
        // Stored before any view changes, so isSearchMode reflects the last requested state.
        viewState = state;
        if (state == STATE_SEARCH) {
            if (historyRootView.getVisibility() == View.VISIBLE) {
                historyRootView.setVisibility(View.GONE);
            }
            if (hotWordsRootView.getVisibility() == View.VISIBLE) {
                hotWordsRootView.setVisibility(View.GONE);
            }
            // This container holds the Fragment_Hot that showSearchResult puts there.
            if (listRootView.getVisibility() == View.GONE) {
                listRootView.setVisibility(View.VISIBLE);
            }
        } else if (state == STATE_HISTORY) {
            // Visibility is changed only when it differs from the target, so repeated calls with
            // the same state leave the views as they are.
            if (historyRootView.getVisibility() == View.GONE) {
                historyRootView.setVisibility(View.VISIBLE);
            }
            if (hotWordsRootView.getVisibility() == View.GONE) {
                hotWordsRootView.setVisibility(View.GONE);
            }
            if (listRootView.getVisibility() == View.VISIBLE) {
                listRootView.setVisibility(View.GONE);
            }
        }
    }
}
