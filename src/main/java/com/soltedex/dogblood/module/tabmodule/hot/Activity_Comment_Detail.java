/*
 * Shows one comment in full: it loads the comment body, renders its content page in a WebView
 * inside a list header, and lists its replies in a pull-to-refresh list, with a separate
 * hot-replies list in the same header. Every HotTopicApi result comes back as a Message on the
 * shared handler, and its what code picks the action. Code 2003, the comment itself, sets comment,
 * requests the first discussion page and hot replies, and builds the header. initData uses the
 * presenter created in initView, so initView must run first. State shared across callbacks
 * includes pageIndex, onlyFloorOwner, firstLoad, pageLoaded and the clickedEntity/isHotReply pair
 * set by like clicks.
 */
package com.soltedex.dogblood.module.tabmodule.hot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.adapter.AdapterViewHolder;
import com.base.adapter.MultiLayoutSupport;
import com.base.adapter.QuickAdapter;
import com.base.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.AppPaths;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.common.util.FormatUtil;
import com.soltedex.dogblood.common.widge.EmojiManager;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.common.Entity.Topic_Attribute_Entity;
import com.soltedex.dogblood.module.common.Entity.Topic_Discussion_Entity;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.main.Dialog_Share;
import com.soltedex.dogblood.module.tabmodule.hot.api.HotTopicApi;
import com.soltedex.dogblood.module.tabmodule.hot.response.Topic_DiscussionList_Response;
import com.soltedex.dogblood.module.tabmodule.publish.Response.Comment_Respose;
import com.soltedex.dogblood.module.thirdparty.ShareHelper;
import com.soltedex.dogblood.module.widget.NewListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class Activity_Comment_Detail extends BaseActivity{
	@ViewInject(R.id.GoBack_ImageButton)
	private ImageView goback;
	@ViewInject(R.id.top_title_txt)
	private TextView top_title_txt;
	@ViewInject(R.id.top_share_img)
	private ImageView top_share_img;
	@ViewInject(R.id.pull_refresh_scrollview_comment)
	private PullToRefreshListView pull_refresh_scrollview;

	@ViewInject(R.id.comment_detail_share_layout)
	private LinearLayout shareLayout;
	@ViewInject(R.id.comment_detail_pinglun_layout)
	private LinearLayout replyLayout;
	@ViewInject(R.id.comment_detail_collect_layout)
	private LinearLayout collectLayout;
	
	private View headView;
	/**
	 * Read from the intent extra "CommentId" in initData and sent with every load request for this
	 * screen.
	 */
	private String CommentId;
	private HotTopicApi presenter;
	
	private TextView bottom_reply_text;
	private ShareHelper shareHelper;
	private TextView hot_reply_more;
	private TextView comment_detail_replynum;
	/**
	 * One-based discussion page. Pull-down resets it to 1 and pull-up adds one. An empty later
	 * page steps it back by one, so the next pull-up asks for the same page again. On page 1,
	 * showTopicList replaces the list instead of appending.
	 */
	private int pageIndex = 1;
	/**
	 * Set by whichever adapter received the like click, so refreshLikeCount knows which list to
	 * redraw.
	 */
	private boolean isHotReply;
	private View commont_detail_nodata;
	private HotReplyAdapter hotReplyAdapter;
	private Context context;
	private TopicAdapter topicAdapter;
	/**
	 * When true, discussion requests pass comment.UserId so that only the comment author's replies
	 * come back.
	 */
	private boolean onlyFloorOwner;
	/**
	 * Placeholder row with IsSpace set. It is always put back as the first list item whenever page
	 * 1 reloads.
	 */
	private Topic_Discussion_Entity spaceItem;
	private EmojiManager textFormatter;
	/**
	 * The reply whose like request is pending; the 1007 result updates this entity.
	 */
	private Topic_Discussion_Entity clickedEntity;
	private NewListView hot_reply_list;
	/**
	 * Stays null until the 2003 result arrives. Click handlers and adapters read it without
	 * checking.
	 */
	private Topic_Attribute_Entity comment;
	private LinearLayout comment_detail_hot_replymore;
	private PopupWindow popupWindow;
	private String imgUrl;
	
	/**
	 * Receives every presenter result, because HotTopicApi is built with this handler. Each
	 * message first ends the pull-to-refresh animation.
	 */
	private Handler handler =new  Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Before the header page has loaded, the loading dialog from initData is left open;
			// onPageFinished closes it instead.
			if(pageLoaded){
				UiHelper.dismissLoading(context);
			}
			pull_refresh_scrollview.onRefreshComplete();
			switch (msg.what) {
			case 1005:
				// Code 1005 carries one discussion page; each item's CommentReply is unwrapped
				// into the list that is shown.
				ArrayList<Topic_DiscussionList_Response.Topic_DiscussionList_Data> tempData=(ArrayList<Topic_DiscussionList_Response.Topic_DiscussionList_Data>) msg.obj;
				ArrayList<Topic_Discussion_Entity> topicList= new ArrayList<Topic_Discussion_Entity>();
				for (int i = 0; i < tempData.size(); i++) {
					Topic_Discussion_Entity entity= tempData.get(i).CommentReply;
					topicList.add(entity);
				}
				// A non-empty page is shown. Page 1 is also shown when empty, so that the list
				// resets. An empty later page undoes the pageIndex increment and shows a "no more"
				// toast, except during the first load.
				if ((tempData != null && tempData.size() != 0) || pageIndex == 1) {
					if (!isFinishing()) {
						// If the comment has not arrived yet, the same data is posted again every
						// 100 ms until it has, or until the activity is finishing.
						if (comment != null) {
							showTopicList(topicList);
						} else {
							// 评论主体未加载完，稍后再显示
							Message retryMsg = new Message();
							retryMsg.what = 1005;
							retryMsg.obj = tempData;
							handler.sendMessageDelayed(retryMsg, 100);
						}
					}
				} else if (!firstLoad) {
					pageIndex--;
					ToastUtil.show((Activity) context, "没有更多了~");
				}
				// The first discussion result of any kind ends firstLoad, which later lets empty
				// pages show the "no more" toast.
				if (firstLoad) {
					firstLoad = false;
				}
				break;
			// Code -1002 is a server error, and its text is in msg.obj. If the header page never
			// loaded, the screen has nothing to show and closes.
			case -1002://加载页面错误
            	ToastUtil.show((Activity) context,msg.obj.toString());
            	if(!pageLoaded){//页面没有加载出来
                    finish();
            	}else if(firstLoad){
                    firstLoad = false;
            	}
            	break;
            // Code -1001 is a network failure. It follows the same rule: the activity closes only
            // if the header page never finished loading.
            case -1001://加载网络错误
            	ToastUtil.show((Activity) context,"网络连接异常或超时，请稍后再试！");
        		if(!pageLoaded){
                    finish();
        		}else if(firstLoad){
                    firstLoad = false;
        		}
        		break;
			// Code 2003 is the comment detail. It requests discussions for the current page
			// without the author filter and the first hot-reply page. It then stores the comment
			// and builds the header, which the 1005 and 1006 retries wait for.
			case 2003:
				presenter.loadDiscussions(CommentId, "",pageIndex+"");
				presenter.loadHotReplies(CommentId, "", "1","");
				Comment_Respose.Comment_Respose_Data commentData = (Comment_Respose.Comment_Respose_Data)msg.obj;
				comment = commentData.Comment;
				initHeaderView();
				break;
			// Codes 2006 and 2007 confirm favorite and unfavorite. updateCollectState writes the
			// new state back into comment.
			case 2006:
				updateCollectState(true);
				ToastUtil.show((Activity) context, "收藏成功！");
				break;
			case 2007:
				updateCollectState(false);
				ToastUtil.show((Activity) context, "取消收藏成功！");
				break;
			// Code 1006 carries hot replies. hot_reply_list exists only after initHeaderView, so
			// until then the message is re-posted every 100 ms while the activity is alive.
			case 1006:
				ArrayList<Topic_DiscussionList_Response.Topic_DiscussionList_Data> hotData=(ArrayList<Topic_DiscussionList_Response.Topic_DiscussionList_Data>) msg.obj;
				ArrayList<Topic_Discussion_Entity> hotReplyList= new ArrayList<Topic_Discussion_Entity>();
				for (int i = 0; i < hotData.size(); i++) {
					Topic_Discussion_Entity entity= hotData.get(i).CommentReply;
					hotReplyList.add(entity);
				}
				if(hot_reply_list!=null){
					showHotReplies(hotReplyList);
				}else{
					if(!isFinishing()){
						Message hotRetryMsg = new Message();
						hotRetryMsg.what = 1006;
						hotRetryMsg.obj = hotData;
						handler.sendMessageDelayed(hotRetryMsg,100);
					}
				}
				
				break;
			// Code 1007 confirms a like; the count is updated locally instead of reloading.
			case 1007:
				ToastUtil.show((Activity) context, "点赞成功！");
				refreshLikeCount();
				break;
			default:
				break;
			}
		}  
	};

	/**
	 * True until the first discussion result or error arrives; while set, an empty page gives no
	 * "no more" toast.
	 */
	private boolean firstLoad = true;// 首次加载
	private TextView only_owner;
    /**
     * Set only by the WebView's onPageFinished. While false, a load error closes the activity and
     * the handler leaves the loading dialog open.
     */
    private boolean pageLoaded = false;//页面加载成功

	private View rootView;

	/**
	 * Looked up with the same id as comment_detail_hot_replymore, so hiding the hot section and
	 * the "more" click act on one layout.
	 */
	private LinearLayout hot_reply_container;
 
	@Override
	protected int getLayoutId() {
		return R.layout.activity_comment_detail;
	}

	@Override
	protected void initView() {
		// Injection must come before any use of the bound views, and context must be set before
		// EmojiManager.init and the popup setup use it.
		ViewUtils.inject(this);
		context = this;
		EmojiManager.init(context);
		textFormatter = EmojiManager.getInstance();
		initPopupWindow();
		goback.setVisibility(View.VISIBLE);
		top_title_txt.setVisibility(View.VISIBLE);
		top_share_img.setVisibility(View.VISIBLE);
		presenter = new HotTopicApi(context,handler);
		shareHelper = new ShareHelper(this);
		pull_refresh_scrollview.setOnItemClickListener(itemClickListener);
		// Both pull directions send the author filter only when owner-only mode is on and the
		// comment is already loaded.
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				// Page 1 makes showTopicList clear the list and re-add the spacer before the new
				// rows.
				presenter.loadDiscussions(CommentId, comment!=null&&onlyFloorOwner?comment.UserId:"", pageIndex+"");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				presenter.loadDiscussions(CommentId, comment!=null&&onlyFloorOwner?comment.UserId:"", pageIndex+"");
			}
		});
	}

	@Override
	protected void initData() {
		// Starts the flow: the 2003 response builds everything else. The list is seeded with the
		// spacer alone, which creates topicAdapter before any reply arrives.
		CommentId = getIntent().getStringExtra("CommentId");
		UiHelper.showLoading(this);
		presenter.loadCommentDetail(CommentId);
		ArrayList<Topic_Discussion_Entity> ls = new ArrayList<Topic_Discussion_Entity>();
		spaceItem = new Topic_Discussion_Entity();
		spaceItem.IsSpace = true;
		ls.add(spaceItem);
		showTopicList(ls);
		// Registered here and unregistered in onDestroy. The receiver reacts to a new discussion
		// being sent for this comment.
		registerReceiver(broadcastReceiver, new IntentFilter("com.soltedex.dogblood.module.tabmodule.hot.Activity_Discussion_send"));
	
	}

	/**
	 * Updates the like locally after 1007. For example, a reply at 4 likes becomes 5 and is marked
	 * liked, and the owning adapter redraws it with the orange count and the filled icon.
	 * clickedEntity must already have been set by a like click.
	 */
	private void refreshLikeCount() {
		clickedEntity.NumUp ++;
		clickedEntity.IsNumUp = true;
		if(isHotReply){
			if(hotReplyAdapter!=null)
			hotReplyAdapter.notifyDataSetChanged();
		}else{
			if(topicAdapter!=null)
			topicAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 讨论区列表
	 * @param tempData
	 */
	public void showTopicList(ArrayList<Topic_Discussion_Entity> tempData) {

		// The no-data view and owner toggle belong to the header, so they are null until
		// initHeaderView and are checked first. The list passed from initData holds only the
		// spacer, which already counts as non-empty here.
		if (tempData != null && !tempData.isEmpty()) {
			if(commont_detail_nodata!=null)
				commont_detail_nodata.setVisibility(View.GONE);
			if (only_owner != null) {
				only_owner.setVisibility(View.VISIBLE);
			}
		}
		// The first call, from initData, creates the adapter. Every later call updates the
		// existing one.
		if (topicAdapter == null) {
			// Two row kinds: the spacer uses type 0 and its own layout, replies use type 1.
			// getViewTypeCount must stay at 2 to cover both values.
			MultiLayoutSupport<Topic_Discussion_Entity> type = new MultiLayoutSupport<Topic_Discussion_Entity>() {

				@Override
				public int getLayoutId(int position, Topic_Discussion_Entity entity) {
					return entity.IsSpace ? R.layout.taolun_adapter_lever_space : R.layout.topic_discussion_list_item;
				}

				// viewtype总类
				@Override
				public int getViewTypeCount() {
					return 2;
				}

				// 对应position的viewtype
				@Override
				public int getItemViewType(int position, Topic_Discussion_Entity entity) {
					return entity.IsSpace ? 0 : 1;
				}
			};

			topicAdapter = new TopicAdapter(context, tempData, type);
			pull_refresh_scrollview.setAdapter(topicAdapter);
		} else {
			// Page 1 replaces the rows: clear, put the spacer back, then add. A pull-down
			// therefore gives [spacer, page 1 rows], and a pull-up to page 2 appends after those.
			if (pageIndex == 1) {
				topicAdapter.clear();
				topicAdapter.add(spaceItem);
			}
			topicAdapter.addAll(tempData);
		}
		
		
	
	}
/** 热门回复*/
	private void showHotReplies(ArrayList<Topic_Discussion_Entity> hotReplyList) {
		// Hot replies are never paged; each call replaces the whole list. An empty list hides the
		// section, which is how owner-only mode hides it.
		if(hotReplyAdapter == null){
			hotReplyAdapter = new HotReplyAdapter(context, R.layout.topic_discussion_list_item,hotReplyList);
		
			hot_reply_list.setAdapter(hotReplyAdapter);
		}else{
			hotReplyAdapter.clear();
			hotReplyAdapter.addAll(hotReplyList);
		}
		if(hotReplyList.size()>0){
			hot_reply_container.setVisibility(View.VISIBLE);
		}else{
			hot_reply_container.setVisibility(View.GONE);
		}
		
	}
	
	
/** 头部评论主体及评论信息*/
	protected void initHeaderView() {
		
		// Runs once per 2003 result. It stores header views in fields that other code updates
		// later, such as the two reply counts refreshed by the broadcast receiver.
		headView = getLayoutInflater().inflate(R.layout.comment_detail_head, null);
		TextView comment_detail_title = headView.findViewById(R.id.comment_detail_title);
		TextView comment_detail_publishtime = headView.findViewById(R.id.comment_detail_publishtime);
		comment_detail_replynum = headView.findViewById(R.id.comment_detail_replynum);
		bottom_reply_text = headView.findViewById(R.id.comment_detail_bottom_reply);
		only_owner = headView.findViewById(R.id.comment_detail_only_owner);
		commont_detail_nodata = headView.findViewById(R.id.commont_detail_nodata);
		
		WebView bookdetail_shuping_web = headView.findViewById(R.id.bookdetail_shuping_web);
        // The WebView runs JavaScript with DOM storage and an app cache of 1024*1024*8 = 8,388,608
        // bytes in AppPaths.HTML_CACHE_DIR. When the cache is full, the quota is raised to twice
        // the space requested.
        bookdetail_shuping_web.getSettings().setJavaScriptEnabled(true);
        bookdetail_shuping_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }
        });
        bookdetail_shuping_web.getSettings().setDomStorageEnabled(true);
        bookdetail_shuping_web.getSettings().setAppCacheMaxSize(1024*1024*8);
        String appCachePath = AppPaths.HTML_CACHE_DIR;
        bookdetail_shuping_web.getSettings().setAppCachePath(appCachePath);
        bookdetail_shuping_web.getSettings().setAllowFileAccess(true);
        bookdetail_shuping_web.getSettings().setAppCacheEnabled(true);
        bookdetail_shuping_web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		hot_reply_list = headView.findViewById(R.id.comment_detail_hot_replylist);
		hot_reply_container = headView.findViewById(R.id.comment_detail_hot_replymore);
		hot_reply_more = headView.findViewById(R.id.hot_more_txt);
		comment_detail_hot_replymore = headView.findViewById(R.id.comment_detail_hot_replymore);
		
		//收藏初始状态
		updateCollectState(comment.IsFavorited);
		
		
		comment_detail_title.setText(comment.Title);
		comment_detail_publishtime.setText(FormatUtil.formatTimestamp(comment.CreateTime));
		// The reply count appears in two places, and the broadcast receiver keeps both in step.
		comment_detail_replynum.setText(comment.NumReplies+"条评论");
		bottom_reply_text.setText("评论 "+comment.NumReplies);
		DisplayMetrics dm = this.getResources().getDisplayMetrics();  
		try {
			if (bookdetail_shuping_web != null) {
				// Page width in dp, less a 20 dp margin. For example, 1080 px at density 3 gives
				// 360 - 20 = 340.
				int screenWidth = (int) (dm.widthPixels/dm.density-20);
	             
				WebSettings webSettings = bookdetail_shuping_web.getSettings();
				webSettings.setJavaScriptEnabled(true);
				bookdetail_shuping_web.setHorizontalScrollBarEnabled(false);
                int fontSize = FormatUtil.spToDp(context,16);
                int dateFontSize = FormatUtil.spToDp(context,14);
				String url = comment.ContentUrl;
				// Sent as a form-style POST body of six key=value pairs joined with "&", encoded
				// as UTF-8 bytes below.
				String postData = "System=android"+"&Width="+screenWidth+"&CommentId="+comment.CommentId+"&UserId="+
				AppPreferences.getInstance(context).getUserId()+"&FontHeight="+fontSize+"&DateFont="+dateFontSize;
				if (bookdetail_shuping_web != null) {
					// Finishing the page marks the screen as loaded and closes the dialog opened
					// in initData. From then on, load errors no longer close the activity.
					bookdetail_shuping_web.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							UiHelper.dismissLoading(context);
							pageLoaded = true;
						}
					});
					bookdetail_shuping_web.postUrl(url,EncodingUtils.getBytes(postData, "UTF-8"));
				}
			}
		} catch (Exception e) {
		}
		pull_refresh_scrollview.getRefreshableView().addHeaderView(headView);
		
		
		// The button's label holds the mode. Both branches clear both adapters and reload page 1;
		// clearing also removes the spacer, which showTopicList puts back on page 1. Owner mode
		// filters by comment.UserId and hides hot replies with an empty list. Leaving it reloads
		// both lists unfiltered.
		only_owner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(only_owner.getText().toString().equals("只看楼主")){
					only_owner.setText("取消只看楼主");
					UiHelper.showLoading(context);
					pageIndex = 1;
					onlyFloorOwner = true;
					if(topicAdapter!=null) topicAdapter.clear();
					if(hotReplyAdapter!=null) hotReplyAdapter.clear();
					presenter.loadDiscussions(CommentId, comment.UserId, pageIndex+"");
					showHotReplies(new ArrayList<Topic_Discussion_Entity>());
				}else{
					only_owner.setText("只看楼主");
					UiHelper.showLoading(context);
					pageIndex = 1;
					onlyFloorOwner = false;
					if(topicAdapter!=null) topicAdapter.clear();
					if(hotReplyAdapter!=null) hotReplyAdapter.clear();
					presenter.loadDiscussions(CommentId, "", pageIndex+"");
					presenter.loadHotReplies(CommentId, "", "1","");
				}
				
			}
		});
		// Opens the full hot-reply screen with the comment id, the author id and the current reply
		// count.
		comment_detail_hot_replymore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JumpLogic.jumpToMoreHotReply(context, comment.CommentId, comment.UserId,comment.NumReplies+"");
				
			}
		});
		// This list has no header rows, so the click position is the adapter index.
		hot_reply_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				JumpLogic.jumpToDiscussionDetail(context, hotReplyAdapter.getItem(position));
			}
		});
		
	}

		  /**
		   * Binds reply rows for the main list. Spacer rows use a different layout and are left
		   * untouched.
		   */
		  private class TopicAdapter extends QuickAdapter<Topic_Discussion_Entity> {

				protected TopicAdapter(Context context, List<Topic_Discussion_Entity> mList, MultiLayoutSupport<Topic_Discussion_Entity> support) {
					super(context, mList, support);
				}

				@Override
				protected void convert(AdapterViewHolder holder, final Topic_Discussion_Entity entity) {
					if (holder.layoutId != R.layout.topic_discussion_list_item) {
						return;
					}
					holder.setImageUrl(R.id.DiscussionUserAvatar, entity.UserAvatar)
				    .setText(R.id.DiscussionUserName, entity.NickName)
					.setText(R.id.DiscussionCreateTime, FormatUtil.formatShortTimestamp(entity.CreateTime))
					.setText(R.id.Discussion_likenum_txt,entity.NumUp+"");
					
					ImageView discussionUserAvatar = (ImageView) holder.getView(R.id.DiscussionUserAvatar);//头像
					discussionUserAvatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							JumpLogic.jumpToUserCenter(context, entity.UserId);
						}
					});
					
					//根据是否是楼主决定展示楼主的标签
					boolean isFloor = TextUtils.isEmpty(entity.UserId) ? false : entity.UserId.equals(comment.UserId);
					holder.setVisible(R.id.isFloor, isFloor);
					entity.IsFloor = isFloor;
					//回复是否有评论对象
					if (TextUtils.isEmpty(entity.ToUserNickName)) {
						TextView tv = (TextView) holder.getView(R.id.DiscussionContents);
						tv.setText(textFormatter.replaceEmojisWithTextSpans(entity.Content));
					} else {
						TextView tv = (TextView) holder.getView(R.id.DiscussionContents);
						// The prefix "回复" is 2 characters long, so the color span runs from index
						// 2 through the first full-width colon. For example, "回复Tom：hi" colors
						// "Tom：", indices 2 to 5.
						String text = "回复"+entity.ToUserNickName+"："+entity.Content;
						SpannableStringBuilder style = new SpannableStringBuilder(text);        
						style.setSpan(new ForegroundColorSpan(Color.parseColor("#517eae")),2, text.indexOf("：")+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
						// The plain styled text is replaced at once by the emoji-formatted version
						// on the next line.
						tv.setText(style); 
						tv.setText(textFormatter.replaceEmojisWithTextSpans(style));
					}
					//点赞
					TextView likenum = (TextView) holder.getView(R.id.Discussion_likenum_txt);
					// A liked reply gets orange text and the filled icon; otherwise the text is
					// gray and the icon is outlined.
					likenum.setTextColor(entity.IsNumUp ? Color.parseColor("#e35601") : Color.parseColor("#999999"));
					likenum.setCompoundDrawables(UiHelper.getDrawableWithBounds(context, entity.IsNumUp ? R.drawable.sys_liked_small : R.drawable.sys_like_small), null, null, null);
					// A second like only shows a toast. Otherwise the entity and the main list are
					// recorded for refreshLikeCount, and the vote is sent; its result arrives as
					// 1007.
					likenum.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (entity.IsNumUp) {
								ToastUtil.show((Activity) context, "您已经赞过了~");
							} else {
								UiHelper.showLoading(context);
								isHotReply = false;
								clickedEntity = entity;
								presenter.submitVote(context, "1", entity.ReplyId, "1");
							}
						}
					});
				}
			}

		  /**
		   * Binds hot-reply rows with a single layout. The binding matches TopicAdapter, plus
		   * hiding the divider on the last row.
		   */
		  private class HotReplyAdapter extends QuickAdapter<Topic_Discussion_Entity> {
			  
				protected HotReplyAdapter(Context context,int layoutId, List<Topic_Discussion_Entity> mList) {
					super(context,layoutId, mList);
				}

				@Override
				protected void convert(AdapterViewHolder holder, final Topic_Discussion_Entity entity) {
					holder.setImageUrl(R.id.DiscussionUserAvatar, entity.UserAvatar)
				    .setText(R.id.DiscussionUserName, entity.NickName)
					.setText(R.id.DiscussionCreateTime, FormatUtil.formatShortTimestamp(entity.CreateTime))
					.setText(R.id.Discussion_likenum_txt,entity.NumUp+"");
					
					ImageView discussionUserAvatar = (ImageView) holder.getView(R.id.DiscussionUserAvatar);//头像
					discussionUserAvatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							JumpLogic.jumpToUserCenter(context, entity.UserId);
						}
					});
					
					//根据是否是楼主决定展示楼主的标签
					boolean isFloor = TextUtils.isEmpty(entity.UserId) ? false : entity.UserId.equals(comment.UserId);
					holder.setVisible(R.id.isFloor, isFloor);
					entity.IsFloor = isFloor;
					//回复是否有评论对象
					if (TextUtils.isEmpty(entity.ToUserNickName)) {
						TextView tv = (TextView) holder.getView(R.id.DiscussionContents);
						tv.setText(textFormatter.replaceEmojisWithTextSpans(entity.Content));
					} else {
						TextView tv = (TextView) holder.getView(R.id.DiscussionContents);
						String text = "回复"+entity.ToUserNickName+"："+entity.Content;
						SpannableStringBuilder style = new SpannableStringBuilder(text);        
						style.setSpan(new ForegroundColorSpan(Color.parseColor("#517eae")),2, text.indexOf("：")+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
						tv.setText(style); 
						tv.setText(textFormatter.replaceEmojisWithTextSpans(style));
					}
					//处理最后一条回复底部没有分割线
					if (holder.getPosition() == getCount() - 1) {
						holder.setVisible(R.id.item_bottom_line, false);
					} else {
						holder.setVisible(R.id.item_bottom_line, true);
					}
					//点赞
					TextView likenum = (TextView) holder.getView(R.id.Discussion_likenum_txt);
					likenum.setTextColor(entity.IsNumUp ? Color.parseColor("#e35601") : Color.parseColor("#999999"));
					likenum.setCompoundDrawables(UiHelper.getDrawableWithBounds(context, entity.IsNumUp ? R.drawable.sys_liked_small : R.drawable.sys_like_small), null, null, null);
					likenum.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//点比赞则弹出一个toast显示您已经赞过了
							if (entity.IsNumUp) {
								ToastUtil.show((Activity) context, "您已经赞过了~");
							} else {
								//点赞逻辑在HandleMessage
								UiHelper.showLoading(context);
								isHotReply = true;
								clickedEntity = entity;
								presenter.submitVote(context, "1", entity.ReplyId, "1");
							}
							
						}
					});
				}
			}
	/**
	 * xUtils connects these ids to this method during ViewUtils.inject in initView.
	 */
	@OnClick({R.id.GoBack_ImageButton,R.id.top_share_img,R.id.comment_detail_share_layout,R.id.comment_detail_pinglun_layout,R.id.comment_detail_collect_layout})
	public void onClick(View v) {
		switch (v.getId()) {
		// There is no break here, so after the press highlight the code falls into the top-bar
		// share case and both buttons share the same way.
		case R.id.comment_detail_share_layout:
			shareLayout.getChildAt(0).setPressed(true);
		case R.id.top_share_img:
			try {
				if (comment != null) {
					String sharedTitle = comment.Title;
					String sharedContent = comment.Content;
					shareHelper.share(sharedTitle, sharedContent, comment.CommentId, pull_refresh_scrollview.getRefreshableView(), true,comment.Title);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Opens the reply composer for this comment with no image.
		case R.id.comment_detail_pinglun_layout:
			replyLayout.getChildAt(0).setPressed(true);
			JumpLogic.jumpToDiscussionSend(context, comment.CommentId, null);
			break;
		case R.id.comment_detail_collect_layout://点击收藏按钮
			collectLayout.getChildAt(0).setPressed(true);
			UiHelper.showLoading(context);
			// The current IsFavorited value decides the request. The 2006 or 2007 result flips it,
			// so the next tap does the opposite.
			if(comment.IsFavorited){//已经收藏，则进行取消收藏操作
				presenter.unfavoriteComment(comment.CommentId, AppPreferences.getInstance(context).getUserId());
			}else{
				presenter.favoriteComment(comment.CommentId, AppPreferences.getInstance(context).getUserId());
			}
			break;
		case R.id.GoBack_ImageButton:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Writes the state into comment and restyles the first child of collectLayout, which must be a
	 * TextView.
	 */
	private void updateCollectState(boolean collectState) {
		comment.IsFavorited = collectState;
		TextView collectText = (TextView) collectLayout.getChildAt(0);
		if(collectState){
			collectText.setText("已收藏");
			collectText.setCompoundDrawables(UiHelper.getDrawableWithBounds(this, R.drawable.comment_detail_collect_loved), null, null, null);
			collectText.setTextColor(Color.parseColor("#ff800f"));
		}else{
			collectText.setText("收藏");
			collectText.setCompoundDrawables(UiHelper.getDrawableWithBounds(this, R.drawable.comment_detail_collect_effect), null, null, null);
			collectText.setTextColor(Color.parseColor("#868686"));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
	/**
	 * When a new discussion is sent, this raises the reply count shown in the header by one and
	 * reloads page 1, keeping owner-only mode. Intents arriving before the comment loads are
	 * ignored. After 500 ms, if the extra Type is 1, a share dialog opens with the reply text.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String receiverAction = intent.getAction();
			if (!receiverAction.equals("com.soltedex.dogblood.module.tabmodule.hot.Activity_Discussion_send") || comment == null) return ;
			comment.NumReplies++;
			comment_detail_replynum.setText(comment.NumReplies+"条评论");
			bottom_reply_text.setText("评论 "+comment.NumReplies);
			pageIndex = 1;
			presenter.loadDiscussions(CommentId, onlyFloorOwner?comment.UserId:"", pageIndex+"");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(intent!=null && intent.getIntExtra("Type", 0)==1){
						String replyContent = intent.getStringExtra("ReplyContent");
						Dialog_Share.newInstance(comment.Title, replyContent, comment.CommentId,pull_refresh_scrollview.getRefreshableView()).show(getSupportFragmentManager(), "show_share");
					}
				}
			},500);
		}
	};
	
	/** 点击话题列表条目事件*/
	public AdapterView.OnItemClickListener itemClickListener =  new AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count the rows added ahead of the adapter's items, so 2 is subtracted
		// to reach the topicAdapter index. For example, position 5 opens item 3.
		JumpLogic.jumpToDiscussionDetail(context,topicAdapter.getItem(position - 2));

	}
};

/**
 * The white background is set just before showing. The window opens at the bottom of the screen,
 * anchored to rootView.
 */
public void showPopupWindow() {
	popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
	popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
}


/**
 * Builds the popup once, from initView. The fourth constructor argument makes it focusable, and
 * the interceptor returns false, so touches are handled normally.
 */
private void initPopupWindow(){
	rootView = LayoutInflater.from(this).inflate(
			R.layout.popwindow_image_zoom, null);
	popupWindow = new PopupWindow(rootView, LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT, true);
	popupWindow.setTouchable(true);
	popupWindow.setOutsideTouchable(true);
	popupWindow.setTouchInterceptor(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	});
	rootView.findViewById(R.id.saveImage).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the reply composer for this comment with imgUrl attached, then closes the
			// popup. comment must already be loaded.
			JumpLogic.jumpToDiscussionSend(context, comment.CommentId,imgUrl);
			popupWindow.dismiss();
		}
	});
	rootView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
		}
	});
	
}

/**
 * Passes the result to the UMeng SSO handler registered for this request code, if there is one, so
 * that a login started for sharing can complete.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	/** SSO授权回调 */
	UMSocialService mController = shareHelper.getSocialService();
	UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
	if(ssoHandler != null){
	   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}
	
}
	
}
