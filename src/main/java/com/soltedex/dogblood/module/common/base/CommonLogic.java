/*
 * App-wide background tasks built on BaseLogic: one-time table creation, a daily category refresh,
 * a boot log post, update and patch checks, the like/hate action and a share report. Each network
 * task posts a request through the shared HTTP client and handles the reply in callbacks, and the
 * results land in the database or in preferences. Only likeOrHate reports to the handler and
 * touches views. It casts the context to Activity, so the instance must be built with an Activity
 * when that method is used.
 */
package com.soltedex.dogblood.module.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.TextView;

import com.base.util.AppInfo;
import com.base.util.ToastUtils;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.ApiUrls;
import com.soltedex.dogblood.common.AppPaths;
import com.soltedex.dogblood.common.crypto.Md5Util;
import com.soltedex.dogblood.common.enums.LikeOrHateAction;
import com.soltedex.dogblood.common.enums.LikeOrHateStatus;
import com.soltedex.dogblood.common.enums.LikeOrHateType;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.common.Entity.Patch_Attribute_Entity;
import com.soltedex.dogblood.module.common.Entity.ZanOrCai_Entity;
import com.soltedex.dogblood.module.common.Response.BaseResponse;
import com.soltedex.dogblood.module.common.Response.System_Category_Response;
import com.soltedex.dogblood.module.common.Response.System_Patch_Response;
import com.soltedex.dogblood.module.common.Response.System_Update_Response;
import com.soltedex.dogblood.module.common.Table.Table_Category;
import com.soltedex.dogblood.module.common.Table.Table_SearchHistory;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.net.HttpCallbacks;
import com.soltedex.dogblood.net.NetState;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class CommonLogic extends BaseLogic {

	/**
	 * Same object as the superclass context. The like/hate callbacks read resources, show toasts
	 * and send a broadcast through it.
	 */
	private Context	context;

	public CommonLogic(Context context, Handler handler) {
		super(context, handler);
		this.context = context;
	}

	/**
	 * The dbInit flag is set only after both tables are created. If createTableIfNotExist throws,
	 * the DbException reaches the caller and the next call tries again.
	 */
	public void initTables() throws DbException {
		if (!getSettings().isDbInit()) {
			getDbUtils().createTableIfNotExist(Table_Category.class);
			getDbUtils().createTableIfNotExist(Table_SearchHistory.class);
			getSettings().setDbInit(true);
		}
	}

	/**
	 * Fetches when more than 86400 (1 * 24 * 3600) has passed since the stored download time. For
	 * example, a stored 1000 and a current 90000 give 89000, which is over, so it fetches. A
	 * current 50000 gives 49000, so it does not.
	 */
	public void refreshCategoriesIfStale() {
		// 分类数据缓存一天
		if (UiHelper.currentTimeSeconds() - getSettings().getDownloadCacheTime() > 1 * 24 * 3600) {
			fetchCategories();
		}
	}

	private void fetchCategories() {
		RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
		getNetClient().request(ApiUrls.ALL_CLASS_URL, System_Category_Response.class, params,
				new HttpCallbacks.Callback<System_Category_Response>() {

					@Override
					public void onFailure(NetState state) {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(System_Category_Response result) throws DbException {
						// An empty list is treated like a failure, so the old rows are never wiped
						// out and replaced with nothing. checkResponse has already reported null
						// or error replies to the handler.
						if (checkResponse(result) && result.data != null && !result.data.isEmpty()) {
							// Old rows are deleted before saving so the table holds exactly the
							// latest list instead of old and new categories mixed.
							getDbUtils().execNonQuery("DELETE FROM Table_Category");
							getDbUtils().saveAll(result.data);
							// stamped once the categories are in, so a failed fetch is tried again
							getSettings().setDownloadCacheTime(UiHelper.currentTimeSeconds());
						}

					}
				});
	}

	/**
	 * Posts the user id and device parameters to the boot-up log endpoint. The reply and any
	 * failure are ignored.
	 */
	public void syncUserInfo() {
		RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
		params.addBodyParameter("UserId", getSettings().getUserId());
		UiHelper.addDeviceParams(getContext(), params);
		getNetClient().request(ApiUrls.BOOT_UP_LOG_URL, BaseResponse.class, params,
				new HttpCallbacks.Callback<BaseResponse>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(NetState state) {
					}

					@Override
					public void onSuccess(BaseResponse result) {
					}
				});

	}

	public void checkAppUpdate() {
		RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
		params.addBodyParameter("UserId", getSettings().getUserId());
		UiHelper.addDeviceParams(getContext(), params);
		getNetClient().request(ApiUrls.PATCH_UPGRADE_URL, System_Update_Response.class, params,
				new HttpCallbacks.Callback<System_Update_Response>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(System_Update_Response result) {
						if (checkResponse(result) && result.data != null) {
							// Only a server VersionCode above the installed one is saved.
							// Otherwise the stored update entity, if any, is left as it was.
							if (result.data.VersionCode > AppInfo.getVersionCode(getContext())) {
								// APK本地路径
								result.data.APKLocalPath = AppPaths.ROOT_DIR + "android_dogblood_V" + result.data.VersionName + ".apk";
								// The path is built from VersionName, so "2.1" gives ROOT_DIR +
								// "android_dogblood_V2.1.apk". It is saved with the rest of the
								// entity in preferences.
								getSettings().setUpdateEntity(result.data);
							}
						}
					}

					@Override
					public void onFailure(NetState state) {
					}
				});
	}

	/**
	 * 检测Patch文件
	 */
	public void checkPatch() {
		// Compares the server patch MD5 with the recorded local one. It downloads only when
		// nothing is recorded or the two differ, and it verifies the download before recording it.
		RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
		getNetClient().request(ApiUrls.PATCH_ANDROID_URL, System_Patch_Response.class, params,
				new HttpCallbacks.Callback<System_Patch_Response>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(System_Patch_Response result) {
						if (checkResponse(result) && result.data != null) {
							final Patch_Attribute_Entity patch = result.data;
							if (patch != null) {
								Patch_Attribute_Entity localPatch = getSettings().getPatchEntity();
								// 判断如果本地没有记录或者本地的和服务器上的不相同就重新下载
								if (localPatch == null || !localPatch.FileMD5.equals(result.data.FileMD5)) {
									// 获取下载路径
									final String fileName = patch.FilePath.substring(patch.FilePath.lastIndexOf("/") + 1);
									// fileName is the part after the last '/', so "a/b/p.jar"
									// gives "p.jar". With no '/', lastIndexOf returns -1 and the
									// whole path is used. The file is saved under PATCH_DIR with
									// that name.
									getNetClient().download(patch.FilePath, AppPaths.PATCH_DIR + fileName, true, new RequestCallBack<File>() {

										@Override
										public void onSuccess(ResponseInfo<File> responseInfo) {
											File file = new File(AppPaths.PATCH_DIR + fileName);
											// The local record changes only after the downloaded
											// file's MD5 matches the server value. A corrupt or
											// partial download therefore never replaces the
											// earlier record, and the next check downloads again.
											if (file != null && file.exists()) {
												// 判断下载文件和服务器上的文件是否相同
												if (!Md5Util.md5OfFile(file).equals(patch.FileMD5)) {
													// 不匹配则删除
													file.delete();
												} else// 匹配则记录该文件
												{
													Patch_Attribute_Entity localPatch = new Patch_Attribute_Entity();
													localPatch.FilePath = AppPaths.PATCH_DIR + fileName;
													localPatch.FileMD5 = patch.FileMD5;
													localPatch.DownLoadTime = System.currentTimeMillis();
													getSettings().setPatchEntity(localPatch);
												}
											}
										}

										@Override
										public void onFailure(HttpException error, String msg) {
											// A failed download removes any partial file at the
											// target path so that none stays behind.
											File file = new File(AppPaths.PATCH_DIR + fileName);
											if (file != null && file.exists())
												file.delete();
										}

									});
								}
							}
						}
					}

					@Override
					public void onFailure(NetState state) {
					}
				});
	}

	/**
	 * Calls JumpLogic.jumpToLogin when nobody is logged in. If status is anything other than
	 * Nothing, it only shows an "already done" toast. Otherwise it posts the action, showing a
	 * loading indicator that both onSuccess and onFailure dismiss. On success it swaps the icon on
	 * tvNum, sends what 2012 (like) or 2014 (hate) with a ZanOrCai_Entity and broadcasts an
	 * intent. A non-ok reply toasts its msg.
	 */
	public void likeOrHate(final LikeOrHateType type, final String id, final LikeOrHateAction action, final TextView tvNum,
			LikeOrHateStatus status) {
		if (getSettings().getLoginUser() == null) {
			JumpLogic.jumpToLogin(getContext());
		} else if (status != LikeOrHateStatus.Nothing) {
			if (status == LikeOrHateStatus.Liked) {
				ToastUtils.show((Activity) getContext(), "您已经赞过~");
			} else {
				ToastUtils.show((Activity) getContext(), "您已经踩过~");
			}
		} else {
			RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
			params.addBodyParameter("userId", getSettings().getLoginUser().UserId);
			params.addBodyParameter("type", type.getValue());
			params.addBodyParameter("id", id);
			params.addBodyParameter("action", action.getValue());
			getNetClient().request(ApiUrls.LIKE_OR_HATE_URL, BaseResponse.class, params, new HttpCallbacks.Callback<BaseResponse>() {

				@Override
				public void onStart() {
					UiHelper.showLoading(getContext());
				}

				@Override
				public void onSuccess(BaseResponse result) {
					UiHelper.dismissLoading(getContext());
					if (result.isCodeOk()) {
						ZanOrCai_Entity entity = new ZanOrCai_Entity();
						// Any action other than Hate is handled as a like.
						if (action == LikeOrHateAction.Hate) {
							Drawable drawable = context.getResources().getDrawable(R.drawable.sys_hated_small);
							// setCompoundDrawables draws the drawable within its own bounds, so
							// the bounds are set to its minimum size first. Without this the icon
							// would have no size and not show.
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tvNum.setCompoundDrawables(drawable, null, null, null);
							entity.isHate = true;
							ToastUtils.show((Activity) context, "踩成功");
							sendWhatWithObj(2014, entity);
						} else {
							Drawable drawable = context.getResources().getDrawable(R.drawable.sys_liked_small);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tvNum.setCompoundDrawables(drawable, null, null, null);
							entity.isLike = true;
							ToastUtils.show((Activity) context, "点赞成功");
							sendWhatWithObj(2012, entity);
						}
						context.sendBroadcast(new Intent("com.soltedex.reader.module.tabmodule.bookshelf.Fragment_Discussion_Chat"));
					} else {
						ToastUtils.show((Activity) getContext(), result.msg);
					}
				}

				@Override
				public void onFailure(NetState state) {
					UiHelper.dismissLoading(getContext());
				}
			});
		}
	}

	/**
	 * Posts the referenced item and id, with the current user id, to the share endpoint. The reply
	 * is ignored. It makes the same getInstance calls that the BaseLogic getters make.
	 */
	public void reportReference(String refItem, String refId) {
		RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
		params.addBodyParameter("RefItem", refItem);
		params.addBodyParameter("UserId", AppPreferences.getInstance(context).getUserId());
		params.addBodyParameter("RefId", refId);
		HttpCallbacks.getInstance().request(ApiUrls.SHARE_URL, BaseResponse.class, params, new HttpCallbacks.Callback<BaseResponse>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(BaseResponse result) {
			}

			@Override
			public void onFailure(NetState state) {
			}
		});
	}
}
