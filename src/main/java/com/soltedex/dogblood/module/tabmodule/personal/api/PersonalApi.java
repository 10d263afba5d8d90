/*
 * Sends the account requests to the server and turns their replies into handler messages. Each
 * request method builds a POST RequestParams, posts it through the net client inherited from
 * BaseLogic, and parses the reply into a response class. In the success callback, a reply that
 * passes checkResponse may update the login user kept in AppPreferences. A numeric what code then
 * goes to the handler given to the constructor, and transport failures go to sendNetworkError.
 * Login-style replies share saveLoggedInUser, which flattens bound third-party accounts through
 * saveOpenInfo before storing the user and posting 1001.
 */
package com.soltedex.dogblood.module.tabmodule.personal.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.soltedex.dogblood.MyApp;
import com.soltedex.dogblood.common.ApiUrls;
import com.soltedex.dogblood.common.enums.LoginTypeEnum;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.common.util.PhotoPicker;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.common.Entity.ThirdPart_Entity;
import com.soltedex.dogblood.module.common.Entity.User_Entity;
import com.soltedex.dogblood.module.common.Response.BaseResponse;
import com.soltedex.dogblood.module.common.base.BaseLogic;
import com.soltedex.dogblood.module.tabmodule.personal.response.AvatarChange_Response;
import com.soltedex.dogblood.module.tabmodule.personal.response.Personal_GetUserInfo_Response;
import com.soltedex.dogblood.net.HttpCallbacks;
import com.soltedex.dogblood.net.NetState;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class PersonalApi extends BaseLogic {

	public PersonalApi(Context context, Handler handler) {
		super(context, handler);
	}

	// 加载当前用户信息
	public void loadUserInfo() {
		// Carries only the device parameters and no user id. A valid reply is stored as the login
		// user and posted as 1001 by saveLoggedInUser.
		RequestParams params = new RequestParams(HttpMethod.POST);
		UiHelper.addDeviceParams(getContext(), params);
		getNetClient().request(ApiUrls.RANDOM_USER_URL,
				Personal_GetUserInfo_Response.class, params,
				new HttpCallbacks.Callback<Personal_GetUserInfo_Response>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(Personal_GetUserInfo_Response response) {
						if (checkResponse(response)) {
							saveLoggedInUser(response);
						}
					}

					@Override
					public void onFailure(NetState state) {
						sendNetworkError();
					}
				});
	}
	// 加载他人信息
		public void loadOtherUserInfo(final String userId) {
			// userId must be non-null, since both callbacks call equals on it. Info for the stored
			// user's own id is also saved as the login user. Info for any id is posted as 1001
			// with the entity as obj.
			RequestParams params = new RequestParams(HttpMethod.POST);
			params.addBodyParameter("UserId", userId);
			getNetClient().request(ApiUrls.USER_INFO_URL,
					Personal_GetUserInfo_Response.class, params,
					new HttpCallbacks.Callback<Personal_GetUserInfo_Response>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Personal_GetUserInfo_Response response) {
							// A reply that passes checkResponse but has no data posts nothing
							// here.
							if (checkResponse(response) && response.data != null) {
								if(userId.equals(getSettings().getUserId())){
									saveOpenInfo(response);
								}
								sendWhatWithObj(1001, response.data);
							}
						}
						@Override
						public void onFailure(NetState state) {
							// A transport failure is reported only when looking up someone else.
							// Failures for the stored user's own id, as in the profile page's
							// refresh on every resume, stay silent.
							if(!userId.equals(getSettings().getUserId())){
								sendNetworkError();
							}
						}
					});
		}

	// 上传头像
	public void uploadAvatar(String path) {
		// The whole image at path is encoded as Base64 and sent with a fixed jpg extension.
		RequestParams params = new RequestParams(HttpMethod.POST);
		params.addBodyParameter("UserId", getSettings().getUserId());
		params.addBodyParameter("Avatar", UiHelper.imageFileToBase64(path));
		params.addBodyParameter("Ext", "jpg");

		getNetClient().request(ApiUrls.UPDATE_AVATAR_URL,
				AvatarChange_Response.class, params,
				new HttpCallbacks.Callback<AvatarChange_Response>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(AvatarChange_Response response) {
						if (checkResponse(response)) {
							AppPreferences userManager = AppPreferences.getInstance(MyApp.instance);
							User_Entity me = userManager.getLoginUser();
							if (me != null) {
								// The old avatar is removed from the image cache using the old
								// field value. That value is lost once the field is overwritten by
								// the reply's data on the next line.
								UiHelper.removeImageCache(me.Avatar);
								me.Avatar = response.data;
								userManager.setLoginUser(me);	
								// Stores the URI of the file held in PhotoPicker.imageFile as the
								// changed avatar. That field must be non-null here, because
								// Uri.fromFile is given it.
								userManager.setChangeAvatar(Uri.fromFile(PhotoPicker.imageFile).toString());
							}
							// 3004 is sent whether or not a login user was there to update.
							sendWhat(3004);
						}
					}

					@Override
					public void onFailure(NetState state) {
						sendNetworkError();
					}
				});
	}

	// 更新昵称
	public void updateNickName(final String nickName) {
		RequestParams params = new RequestParams(HttpMethod.POST);
		params.addBodyParameter("UserId", getSettings().getUserId());
		params.addBodyParameter("NickName", nickName);

		getNetClient().request(ApiUrls.UPDATE_NICKNAME_URL,
				BaseResponse.class, params,
				new HttpCallbacks.Callback<BaseResponse>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(BaseResponse response) {
						if (checkResponse(response)) {
							AppPreferences userManager = AppPreferences.getInstance(MyApp.instance);
							User_Entity me = userManager.getLoginUser();
							if (me != null) {
								// The local copy takes the submitted name, not a value from the
								// reply.
								me.NickName = nickName;
								userManager.setLoginUser(me);	
							}
							sendWhat(1002);
						}
					}

					@Override
					public void onFailure(NetState state) {
						sendNetworkError();
					}
				});
	}

	// 获取绑定发送的验证码
	public void sendBindCode(final String mobile) {
		sendVerifyCode("Bind", mobile);
	}

	// 获取登录发送的验证码
	public void sendLoginCode(final String mobile) {
		sendVerifyCode("Login", mobile);
	}

	private void sendVerifyCode(String type, final String mobile) {
		// Bind and login codes share one endpoint and are told apart only by the Type field,
		// "Bind" or "Login". Success posts 1003.
		RequestParams params = new RequestParams(HttpMethod.POST);
		params.addBodyParameter("Type", type);
		params.addBodyParameter("Mobile", mobile);

		getNetClient().request(ApiUrls.SEND_CODE_URL,
				BaseResponse.class, params,
				new HttpCallbacks.Callback<BaseResponse>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(BaseResponse response) {
						if (checkResponse(response)) {
							sendWhat(1003);
						}
					}

					@Override
					public void onFailure(NetState state) {
						sendNetworkError();
					}
				});
	}

	// 绑定手机
	public void bindMobile(final String mobile, String verifyCode) {
		RequestParams params = new RequestParams(HttpMethod.POST);
		params.addBodyParameter("UserId", getSettings().getUserId());
		params.addBodyParameter("Mobile", mobile);
		params.addBodyParameter("VerifyCode", verifyCode);
		getNetClient().request(ApiUrls.BIND_MOBILE_URL,
				BaseResponse.class, params,
				new HttpCallbacks.Callback<BaseResponse>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(BaseResponse response) {
						if (checkResponse(response)) {
							AppPreferences userManager = AppPreferences.getInstance(MyApp.instance);
							User_Entity me = userManager.getLoginUser();
							if (me != null) {
								// As with the nickname, the stored user gets the submitted number;
								// success posts 1004.
								me.Mobile = mobile;
								userManager.setLoginUser(me);
							}
							//更新手机后，刷新手机号
							sendWhat(1004);
							
						}
					}

					@Override
					public void onFailure(NetState state) {
						sendNetworkError();
					}
				});
	}

	// 使用第三方登录
	public void loginWithThirdParty(String openId, String openToken,
			String openNickName, LoginTypeEnum loginType) {
		// Sends the stored user's id as UserId.
		requestThirdPartyLogin(getSettings().getUserId(), openId, openToken,
				openNickName, loginType);
	}

	// 绑定第三方账号
	public void bindThirdParty(String openId, String openToken,
			String openNickName, LoginTypeEnum loginType) {
		// Sends UserId as an empty string; every other field is the same as in
		// loginWithThirdParty.
		requestThirdPartyLogin("", openId, openToken, openNickName, loginType);
	}

	// 第三方登录
	private void requestThirdPartyLogin(String userId, String openId,
			String openToken, String openNickName, LoginTypeEnum loginType) {
		RequestParams params = new RequestParams(HttpMethod.POST);
		params.addBodyParameter("UserId", userId);
		params.addBodyParameter("OpenId", openId);
		params.addBodyParameter("OpenToken", openToken);
		params.addBodyParameter("OpenNickName", openNickName);
		// The site is sent as the enum's value, the same value saveOpenInfo later compares with
		// each OpenSiteId.
		params.addBodyParameter("OpenSiteId", loginType.getValue());
		UiHelper.addDeviceParams(getContext(), params);
		getNetClient().request(ApiUrls.USER_OPEN_URL,
				Personal_GetUserInfo_Response.class, params,
				new HttpCallbacks.Callback<Personal_GetUserInfo_Response>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(Personal_GetUserInfo_Response response) {
						if (checkResponse(response)) {
							saveLoggedInUser(response);
						}
					}

					@Override
					public void onFailure(NetState state) {
						sendNetworkError();
					}
				});
	}

	// 登录成功：保存用户并通知。saveOpenInfo dereferences data, so a reply without it is turned
	// into a code error carrying the server's msg.
	private void saveLoggedInUser(Personal_GetUserInfo_Response response) {
		if (response.data == null) {
			sendCodeError(response.msg);
			return;
		}
		saveOpenInfo(response);
		sendWhatWithObj(1001, response.data);
	}

	// 保存第三方登录信息
	private void saveOpenInfo(Personal_GetUserInfo_Response response) {
		// user and response.data are the same object, so the per-site fields set below end up in
		// the entity that gets stored.
		User_Entity user = response.data;
		// Copies each bound account's OpenId into the matching per-site field. Unknown site ids
		// are skipped, and for a repeated site the last entry wins. OpenInfo is then cleared so
		// the stored user holds only those flat fields. response.data must be non-null; each caller
		// checks it first.
		if (response.data.OpenInfo != null && !response.data.OpenInfo.isEmpty()) {
			// Example: entries QQ→"a" then WeChat→"b" set QQOpenId to "a" and WeChatOpenId to "b",
			// and leave SinaWeiBoOpenId as it arrived. Each entry's OpenSiteId must be non-null,
			// as equals is called on it.
			for (int i = 0; i < response.data.OpenInfo.size(); i++) {
				ThirdPart_Entity info = response.data.OpenInfo.get(i);
				if (info.OpenSiteId.equals(LoginTypeEnum.QQ.getValue())) {
					user.QQOpenId = info.OpenId;
				} else if (info.OpenSiteId.equals(LoginTypeEnum.WeChat.getValue())) {
					user.WeChatOpenId = info.OpenId;
				} else if (info.OpenSiteId.equals(LoginTypeEnum.SinaWeiBo.getValue())) {
					user.SinaWeiBoOpenId = info.OpenId;
				}
			}
		}
		response.data.OpenInfo = null;
		getSettings().setLoginUser(response.data);
	}

	// 登录
	public void loginByMobile(final String mobile, String verifyCode) {
		// Mobile and verify code are sent with the device params. A valid reply goes through the
		// same saveLoggedInUser path as the other logins.
		RequestParams params = new RequestParams(HttpMethod.POST);
		params.addBodyParameter("Mobile", mobile);
		params.addBodyParameter("VerifyCode", verifyCode);
		UiHelper.addDeviceParams(getContext(), params);

		getNetClient().request(ApiUrls.LOGIN_URL,
				Personal_GetUserInfo_Response.class, params,
				new HttpCallbacks.Callback<Personal_GetUserInfo_Response>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(Personal_GetUserInfo_Response response) {
						if (checkResponse(response)) {
							saveLoggedInUser(response);
						}
					}

					@Override
					public void onFailure(NetState state) {
						sendNetworkError();
					}
				});
	}

	// 提交意见反馈
	public void submitFeedback(final String content, String contactWay) {
		RequestParams params = new RequestParams(HttpMethod.POST);
		// Feedback carries the stored user id and the device params; success posts 3003.
		params.addBodyParameter("UserId", getSettings().getUserId());
		params.addBodyParameter("Content", content);
		params.addBodyParameter("ContactWay", contactWay);
		UiHelper.addDeviceParams(getContext(), params);

		getNetClient().request(ApiUrls.FEEDBACK_URL,
				BaseResponse.class, params,
				new HttpCallbacks.Callback<BaseResponse>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(BaseResponse response) {
						if (checkResponse(response)) {
							sendWhat(3003);
						}
					}

					@Override
					public void onFailure(NetState state) {
						sendNetworkError();
					}
				});
	}

	// 按页码请求
	public void loadPage(int pageIndex) {
		RequestParams params = new RequestParams(HttpMethod.POST);
		UiHelper.addDeviceParams(getContext(), params);
		params.addBodyParameter("UserId", getSettings().getUserId());
		// Page is sent as a decimal string, e.g. 2 becomes "2". The reply is parsed only as a
		// BaseResponse, so no page content reaches the handler. Success posts 3003, the same code
		// as submitFeedback, so a handler cannot tell the two apart by the what code alone.
		params.addBodyParameter("Page", pageIndex + "");
		getNetClient().request(ApiUrls.USER_COMMENT_URL,
				BaseResponse.class, params,
				new HttpCallbacks.Callback<BaseResponse>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(BaseResponse response) {
						if (checkResponse(response)) {
							sendWhat(3003);
						}
					}

					@Override
					public void onFailure(NetState state) {
						sendNetworkError();
					}
				});
		
	}
	
}
