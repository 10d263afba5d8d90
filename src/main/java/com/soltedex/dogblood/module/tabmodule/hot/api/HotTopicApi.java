/*
 * Builds POST form requests for topic lists, comment details, replies, votes, favorites, view
 * logging and personal listings, and turns each outcome into a numeric message code. Each public
 * method fills a RequestParams body, often adding the user id from getSettings, and hands it to
 * getNetClient().request with a response class and an anonymous callback. On success the callback
 * runs checkResponse and posts the typed payload with sendWhatWithObj or sendWhat under a code
 * fixed per call. Every call except markRefViewed reports transport failure with sendNetworkError.
 * Two private helpers share one callback: five topic list loaders all post 2002, and two personal
 * listings both post 3001.
 */
package com.soltedex.dogblood.module.tabmodule.hot.api;

import android.content.Context;
import android.os.Handler;

import com.soltedex.dogblood.common.ApiUrls;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.common.Response.BaseResponse;
import com.soltedex.dogblood.module.common.base.BaseLogic;
import com.soltedex.dogblood.module.tabmodule.hot.response.Get_Share_Comment_Response;
import com.soltedex.dogblood.module.tabmodule.hot.response.TopicList_Response;
import com.soltedex.dogblood.module.tabmodule.hot.response.Topic_DiscussionList_Response;
import com.soltedex.dogblood.module.tabmodule.hot.response.Topic_Discussion_Response;
import com.soltedex.dogblood.module.tabmodule.personal.response.MyPublishedResponse;
import com.soltedex.dogblood.module.tabmodule.personal.response.Personal_Reply_Response;
import com.soltedex.dogblood.module.tabmodule.publish.Response.Comment_Respose;
import com.soltedex.dogblood.net.HttpCallbacks;
import com.soltedex.dogblood.net.NetState;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class HotTopicApi extends BaseLogic {
    /**
     * Context and handler go only to BaseLogic; this class keeps no fields of its own, so each
     * request is described entirely by its parameters and its callback.
     */
    public HotTopicApi(Context context, Handler handler) {
        super(context, handler);
    }

    // ── TopicList queries ──────────────────────────────────────────────

    public void loadHottestTopics(int page) {
        // Page is turned into text by string concatenation, so page 3 is sent as "3", and the id
        // from getSettings rides along with it as UserId.
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("Page", "" + page);
        params.addBodyParameter("UserId", getSettings().getUserId());
        sendTopicListRequest(ApiUrls.HOT_COMMENT_LIST_URL, params);
    }

    /**
     * Same request shape as loadHottestTopics against another endpoint. The result also arrives as
     * 2002.
     */
    public void loadNewestTopics(int page) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("Page", "" + page);
        params.addBodyParameter("UserId", getSettings().getUserId());
        sendTopicListRequest(ApiUrls.NEW_COMMENT_LIST_URL, params);
    }

    /**
     * Class is sent exactly as given and selects topics by that id.
     */
    public void loadTopicsByClass(int page, String classId) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("UserId", getSettings().getUserId());
        params.addBodyParameter("Page", "" + page);
        params.addBodyParameter("Class", classId);
        sendTopicListRequest(ApiUrls.CLASS_COMMENT_LIST_URL, params);
    }

    /**
     * Keyword is sent exactly as given, with no trimming or empty check, and results share code
     * 2002 with the other topic list loaders.
     */
    public void searchTopics(int page, String keyword) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("UserId", getSettings().getUserId());
        params.addBodyParameter("Page", "" + page);
        params.addBodyParameter("Keyword", keyword);
        sendTopicListRequest(ApiUrls.SEARCH_URL, params);
    }

    /**
     * Headline lists use the same UserId and Page pair and the same 2002 result, so a screen that
     * switches between list sources must track which loader it last called.
     */
    public void loadHeadlineTopics(int page) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("UserId", getSettings().getUserId());
        params.addBodyParameter("Page", "" + page);
        sendTopicListRequest(ApiUrls.HEADLINE_NEWS_URL, params);
    }

    /**
     * Deserializes into TopicList_Response and posts its data list under 2002 for all five list
     * loaders, so the code alone does not tell which endpoint answered.
     */
    private void sendTopicListRequest(String url, RequestParams params) {
        getNetClient().request(url, TopicList_Response.class, params,
                new HttpCallbacks.Callback<TopicList_Response>() {
                    @Override
                    public void onSuccess(TopicList_Response response) {
                        // When checkResponse rejects the response, this callback posts nothing
                        // further on its own.
                        if (checkResponse(response)) {
                            if (response.data == null) sendCodeError(response.msg);
                            sendWhatWithObj(2002, response.data);
                        }
                    }

                    @Override
                    public void onFailure(NetState netState) {
                        // The NetState argument is dropped; every failure is reported the same way
                        // whatever its cause.
                        sendNetworkError();
                    }

                    // Nothing happens when a request starts; the same empty onStart appears in
                    // every callback in this class.
                    @Override
                    public void onStart() {
                    }
                });
    }

    // ── Comment detail & replies ───────────────────────────────────────

    public void loadCommentDetail(String commentId) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("CommentId", commentId);
        params.addBodyParameter("UserId", getSettings().getUserId());
        // Sends both the comment id and the id from getSettings, and expects a Comment_Respose
        // back.
        getNetClient().request(ApiUrls.COMMENT_INFO_URL, Comment_Respose.class, params,
                new HttpCallbacks.Callback<Comment_Respose>() {
                    @Override
                    public void onSuccess(Comment_Respose response) {
                        if (checkResponse(response)) {
                            // A missing data object produces sendCodeError with the server message
                            // instead of a post, so within this callback 2003 is sent only with
                            // non-null data.
                            if (response.data == null) sendCodeError(response.msg);
                            else sendWhatWithObj(2003, response.data);
                        }
                    }

                    @Override
                    public void onFailure(NetState netState) {
                        sendNetworkError();
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    public void replyToComment(String commentId, String content, String parentId) {
        // A null parent becomes an empty string, so ParentId is always present in the body;
        // content is not checked and goes out as given.
        if (parentId == null) parentId = "";
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("CommentId", commentId);
        params.addBodyParameter("Content", content);
        params.addBodyParameter("ParentId", parentId);
        params.addBodyParameter("UserId", getSettings().getUserId());
        // The answer is a Topic_Discussion_Response whose data wraps a CommentReply; that data
        // object, not the whole response, is posted as 2004 when present.
        getNetClient().request(ApiUrls.PUBLISH_REPLY_URL, Topic_Discussion_Response.class, params,
                new HttpCallbacks.Callback<Topic_Discussion_Response>() {
                    @Override
                    public void onSuccess(Topic_Discussion_Response response) {
                        if (checkResponse(response)) {
                            if (response.data == null) sendCodeError(response.msg);
                            else sendWhatWithObj(2004, response.data);
                        }
                    }

                    @Override
                    public void onFailure(NetState netState) {
                        sendNetworkError();
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    // ── Discussion list ────────────────────────────────────────────────

    public void loadDiscussions(String commentId, String userId, String page) {
        // UserId here is the caller's argument while MyId is the id from getSettings, so both ids
        // travel together; page is already text and is sent unchanged, for example "2".
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("CommentId", commentId);
        params.addBodyParameter("UserId", userId);
        params.addBodyParameter("Page", page);
        params.addBodyParameter("MyId", getSettings().getUserId());
        // Results post as 1005; loadHotReplies posts the same list type as 1006, so the code is
        // what tells ordinary replies from hot ones.
        getNetClient().request(ApiUrls.REPLY_LIST_URL, Topic_DiscussionList_Response.class, params,
                new HttpCallbacks.Callback<Topic_DiscussionList_Response>() {
                    @Override
                    public void onSuccess(Topic_DiscussionList_Response response) {
                        if (checkResponse(response)) {
                            if (response.data == null) sendCodeError(response.msg);
                            else sendWhatWithObj(1005, response.data);
                        }
                    }

                    @Override
                    public void onFailure(NetState netState) {
                        sendNetworkError();
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    /**
     * Takes the same parameters as loadDiscussions plus Size, which is sent as text unchanged, so
     * a page size of 20 goes out as "20".
     */
    public void loadHotReplies(String commentId, String userId, String page, String size) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("CommentId", commentId);
        params.addBodyParameter("UserId", userId);
        params.addBodyParameter("Page", page);
        params.addBodyParameter("Size", size);
        params.addBodyParameter("MyId", getSettings().getUserId());
        getNetClient().request(ApiUrls.HOT_REPLY_LIST_URL, Topic_DiscussionList_Response.class, params,
                new HttpCallbacks.Callback<Topic_DiscussionList_Response>() {
                    @Override
                    public void onSuccess(Topic_DiscussionList_Response response) {
                        if (checkResponse(response)) {
                            if (response.data == null) sendCodeError(response.msg);
                            else sendWhatWithObj(1006, response.data);
                        }
                    }

                    @Override
                    public void onFailure(NetState netState) {
                        sendNetworkError();
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    // ── Actions ───────────────────────────────────────────────────────

    public void submitVote(Context context, String refItem, String refId, String vote) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("RefItem", refItem);
        // The user id is read from AppPreferences for the passed context instead of getSettings,
        // while RefItem, RefId and Vote are sent exactly as the caller gives them.
        params.addBodyParameter("UserId", AppPreferences.getInstance(context).getUserId());
        params.addBodyParameter("RefId", refId);
        params.addBodyParameter("Vote", vote);
        getNetClient().request(ApiUrls.LIKE_OR_HATE_URL, BaseResponse.class, params,
                new HttpCallbacks.Callback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // Acceptance posts a bare 1007 with no payload; rejection calls
                        // sendGenericError rather than forwarding the server message as the
                        // favorite calls do.
                        if (checkResponse(response)) {
                            sendWhat(1007);
                        } else {
                            sendGenericError();
                        }
                    }

                    @Override
                    public void onFailure(NetState netState) {
                        sendNetworkError();
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    /**
     * UserId is the caller's argument rather than the stored id, so the caller decides whose
     * favorite is changed.
     */
    public void favoriteComment(String commentId, String userId) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("CommentId", commentId);
        params.addBodyParameter("UserId", userId);
        getNetClient().request(ApiUrls.FAVORITE_URL, BaseResponse.class, params,
                new HttpCallbacks.Callback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // Rejection forwards the server msg through sendCodeError; on acceptance
                        // the whole BaseResponse is posted as 2006, since the call reads no typed
                        // data field.
                        if (!checkResponse(response)) {
                            sendCodeError(response.msg);
                        } else {
                            sendWhatWithObj(2006, response);
                        }
                    }

                    @Override
                    public void onFailure(NetState netState) {
                        sendNetworkError();
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    /**
     * This mirrors favoriteComment on the unfavorite endpoint and answers 2007.
     */
    public void unfavoriteComment(String commentId, String userId) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("CommentId", commentId);
        params.addBodyParameter("UserId", userId);
        getNetClient().request(ApiUrls.DEL_FAVORITE_URL, BaseResponse.class, params,
                new HttpCallbacks.Callback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        if (!checkResponse(response)) {
                            sendCodeError(response.msg);
                        } else {
                            sendWhatWithObj(2007, response);
                        }
                    }

                    @Override
                    public void onFailure(NetState netState) {
                        sendNetworkError();
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    /**
     * Every callback is empty, so success, rejection and transport failure all pass silently and
     * nothing is posted; RefItem is always the fixed value "1" here.
     */
    public void markRefViewed(String refId) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("UserId", getSettings().getUserId());
        params.addBodyParameter("RefItem", "1");
        params.addBodyParameter("RefId", refId);
        getNetClient().request(ApiUrls.TOPIC_LOG_URL, BaseResponse.class, params,
                new HttpCallbacks.Callback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                    }

                    @Override
                    public void onFailure(NetState netState) {
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    // ── Personal data ─────────────────────────────────────────────────

    public void loadMyReplies(int page) {
        // Lists replies only for the id in getSettings; the page number is converted to text the
        // same way as in the topic loaders.
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("UserId", getSettings().getUserId());
        params.addBodyParameter("Page", "" + page);
        getNetClient().request(ApiUrls.USER_COMMENT_FOR_REPLY_URL, Personal_Reply_Response.class, params,
                new HttpCallbacks.Callback<Personal_Reply_Response>() {
                    @Override
                    public void onSuccess(Personal_Reply_Response response) {
                        if (checkResponse(response)) {
                            // Data is posted as 2009 without a null check, so receivers of 2009
                            // must accept a null list.
                            sendWhatWithObj(2009, response.data);
                        }
                    }

                    @Override
                    public void onFailure(NetState netState) {
                        sendNetworkError();
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    /**
     * Same request as loadFavoritesByUser; only the endpoint differs.
     */
    public void loadMyPublished(int page, String userId) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("UserId", userId);
        params.addBodyParameter("Page", "" + page);
        sendMyPublishedRequest(ApiUrls.USER_COMMENT_URL, params);
    }

    /**
     * Page and user both come from the caller, so any user id can be queried; results share 3001
     * with loadMyPublished.
     */
    public void loadFavoritesByUser(int page, String userId) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("UserId", userId);
        params.addBodyParameter("Page", "" + page);
        sendMyPublishedRequest(ApiUrls.USER_FAVORITE_URL, params);
    }

    /**
     * Both personal listings deserialize into MyPublishedResponse and post its data as 3001
     * without a null check; which listing answered is known only from the call the caller made.
     */
    private void sendMyPublishedRequest(String url, RequestParams params) {
        getNetClient().request(url, MyPublishedResponse.class, params,
                new HttpCallbacks.Callback<MyPublishedResponse>() {
                    @Override
                    public void onSuccess(MyPublishedResponse response) {
                        if (checkResponse(response)) {
                            sendWhatWithObj(3001, response.data);
                        }
                    }

                    @Override
                    public void onFailure(NetState netState) {
                        sendNetworkError();
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    /**
     * Only CommentId is sent, with no user id, and the single returned topic entity is posted as
     * 2010 once checkResponse accepts it.
     */
    public void loadShareComment(String commentId) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("CommentId", commentId);
        getNetClient().request(ApiUrls.SHARE_URL, Get_Share_Comment_Response.class, params,
                new HttpCallbacks.Callback<Get_Share_Comment_Response>() {
                    @Override
                    public void onSuccess(Get_Share_Comment_Response response) {
                        if (checkResponse(response)) {
                            sendWhatWithObj(2010, response.data);
                        }
                    }

                    @Override
                    public void onFailure(NetState netState) {
                        sendNetworkError();
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }
}
