/*
 * Sends a new post and later tag and note updates for it as POST form requests through the base
 * logic's network client, and reports the results to the handler passed to the constructor. A
 * publish or tag update posts message 2004 and a note posts 2008. Any network failure sends a
 * network error. postContent first decodes &#n; numeric entities in the text, and the number
 * decoded serves as a length check. With fewer than five, it sends an error message and makes no
 * request. entityCount is instance state that each decode resets and sets, and the check in the
 * same call reads it.
 */
package com.soltedex.dogblood.module.tabmodule.publish.comment;

import android.content.Context;
import android.os.Handler;

import com.soltedex.dogblood.common.ApiUrls;
import com.soltedex.dogblood.module.common.base.BaseLogic;
import com.soltedex.dogblood.module.tabmodule.publish.Entity.ContentEntity;
import com.soltedex.dogblood.module.tabmodule.publish.Response.Comment_Respose;
import com.soltedex.dogblood.net.HttpCallbacks;
import com.soltedex.dogblood.net.NetState;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class CommentPoster extends BaseLogic {

    private int entityCount = 0;//正文中解码出的字符实体个数

    public CommentPoster(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * 发布主题
     */
    public void postContent(final ContentEntity data) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("ModelId", getSettings().getLoginUser().ModelId);
        params.addBodyParameter("UserId", getSettings().getUserId());
        params.addBodyParameter("Class", "7");
        // Adds one Pictures[] parameter per entry, in list order; an empty list adds none.
        for(int i=0;i<data.imageContents.size();i++){
            params.addBodyParameter("Pictures[]", data.imageContents.get(i));
        }
        params.addBodyParameter("Ext", data.imageType);
        params.addBodyParameter("Title", data.title);
        // Decoding must come before the check below, since it is what sets entityCount.
        params.addBodyParameter("Content", decodeNumericEntities(data.content));

        // Only characters written as &#n; entities are counted, so characters typed directly into
        // the text do not count toward the five.
        if(entityCount < 5){
            sendCodeError("正文至少需要输入五个中文字符~");
        }else {
                getNetClient().request(ApiUrls.PUBLISH_COMMENT_URL, Comment_Respose.class, params, new HttpCallbacks.Callback<Comment_Respose>() {

                    @Override
                    public void onStart() {

                    }

                                       @Override
                    public void onSuccess(Comment_Respose response) {
                        if (checkResponse(response)) {
                            // The message object is the new comment's id as a String, which
                            // submitCommentTags and submitCommentNote take as commentId.
                            sendWhatWithObj(2004, response.data.Comment.CommentId);
                        }
                    }

                    @Override
                    public void onFailure(NetState state) {
                        sendNetworkError();
                    }
                });
        }
    }

    /**
     * 把正文中的 &#数字; 字符实体还原为字符，并统计还原的个数
     */
    private String decodeNumericEntities(String data) {
        // Reset on every call because the field outlives the call and would otherwise add to the
        // previous post's count.
        entityCount = 0;
        // Splits on ";" with one optional & or # before it, so "x&#65;y" gives ["x&#65", "y"], and
        // 65 then becomes 'A'.
        String[] parts = data.split("[&#]?[;]");
        String result = data;
        for(int i=0;i<parts.length;i++){
            String tag = parts[i];
            // Parts without "&#" are plain text between semicolons and are left as they are.
            if(tag.contains("&#")){
                tag = tag.substring(tag.indexOf("&#") + 2);
                // Character.toChars turns code points above 0xFFFF into a surrogate pair. A tail
                // that is not a decimal number, such as "x41" from "&#x41;", makes parseInt throw
                // NumberFormatException out of postContent.
                String chars = new String(Character.toChars(Integer.parseInt(tag)));
                // replaceAll replaces every copy of this entity at once, but the count rises once
                // per part. So "&#65;&#65;" yields two parts, one "A" replacement pass that
                // removes both, and an entityCount of 2.
                result = result.replaceAll("&#" + tag +";",chars + "");
                entityCount++;
            }
        }
        return result;
    }

    /**
     * 提交主题标签
     */
    public void submitCommentTags(String commentId, String tag, String classId) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("UserId", getSettings().getUserId());
        params.addBodyParameter("Class", classId);
        params.addBodyParameter("CommentId", commentId);
        params.addBodyParameter("Tags", tag);
        getNetClient().request(ApiUrls.UPDATE_COMMENT_URL, Comment_Respose.class, params, new HttpCallbacks.Callback<Comment_Respose>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Comment_Respose response) {
                if (checkResponse(response)) {
                    // Uses the same code 2004 as postContent, but sends the whole data object
                    // (comment plus tags) rather than a String id, so the handler receives both
                    // kinds under one code.
                    sendWhatWithObj(2004, response.data);
                }
            }

            @Override
            public void onFailure(NetState state) {
                sendNetworkError();
            }
        });
    }

    /**
     * 提交注解
     */
    public void submitCommentNote(String commentId, String note) {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("UserId", getSettings().getUserId());
        params.addBodyParameter("CommentId", commentId);
        params.addBodyParameter("Note", note);
        getNetClient().request(ApiUrls.NOTE_COMMENT_URL, Comment_Respose.class, params, new HttpCallbacks.Callback<Comment_Respose>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Comment_Respose response) {
                if (checkResponse(response)) {
                    // A note reports with code 2008 and carries the response data object.
                    sendWhatWithObj(2008, response.data);
                }
            }

            @Override
            public void onFailure(NetState state) {
                sendNetworkError();
            }
        });
    }

}
