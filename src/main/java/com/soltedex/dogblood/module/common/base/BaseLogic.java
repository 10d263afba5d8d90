/*
 * Base for logic classes that do network and database work and report back to the UI by posting
 * Messages to a Handler. Subclasses reach the shared HTTP client, a DbUtils and the app
 * preferences through the getters. They use checkResponse to turn a null or failed reply into the
 * matching error message before reading its data.
 */
package com.soltedex.dogblood.module.common.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.soltedex.dogblood.module.common.Response.BaseResponse;
import com.soltedex.dogblood.net.HttpCallbacks;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.lidroid.xutils.DbUtils;

public class BaseLogic {

	private Context			context;
	private Handler			handler;
	private DbUtils			dbUtils;
	private AppPreferences	settings;

	public BaseLogic(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.dbUtils = DbUtils.create(this.context);
		this.settings = AppPreferences.getInstance(this.context);
	}

	protected final HttpCallbacks getNetClient() {
		return HttpCallbacks.getInstance();
	}

	protected final Context getContext() {
		return this.context;
	}

	protected final Handler getHandler() {
		return this.handler;
	}

	protected final DbUtils getDbUtils() {
		return DbUtils.create(this.context);
	}

	protected final AppPreferences getSettings() {
		return AppPreferences.getInstance(this.context);
	}

	/**
	 * The what codes -1000, -1001 and -1002 are the generic, network and server-code errors. The
	 * handler must be non-null for every send method.
	 */
	protected void sendNetworkError() {
		Message msg = new Message();
		msg.what = -1001;
		this.handler.sendMessage(msg);
	}

	protected void sendCodeError(String errMsg) {
		Message msg = new Message();
		msg.what = -1002;
		msg.obj = errMsg;
		this.handler.sendMessage(msg);
	}

	protected void sendGenericError() {
		Message msg = new Message();
		msg.what = -1000;
		this.handler.sendMessage(msg);
	}

	protected void sendWhat(int what) {
		Message msg = new Message();
		msg.what = what;
		this.handler.sendMessage(msg);
	}

	protected <T> void sendWhatWithObj(int what, T obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		this.handler.sendMessage(msg);
	}

	/**
	 * Returns true only for a non-null reply with code 1. A null reply sends -1001, and a failed
	 * code sends -1002 with msg (or "" when msg is null), so callers can simply stop on false.
	 */
	protected boolean checkResponse(BaseResponse response) {
		boolean goon = true;
		if (response == null) {
			goon = false;
			sendNetworkError();
		} else if (!response.isCodeOk()) {
			goon = false;
			sendCodeError(response.msg == null ? "" : response.msg);
		}
		return goon;
	}
}
