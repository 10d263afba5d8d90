/*
 * Common envelope of every server reply. Code 1 means success, and anything else is an error
 * described by msg.
 */
package com.soltedex.dogblood.module.common.Response;

import android.os.Message;

import java.io.Serializable;

public class BaseResponse implements Serializable {

	public static final int	RESULT_CODE_OK	= 1;

	public static final int	RESULT_CODE_ERROE	= 0;

	public int				code;

	public String				msg;

	/**
	 * 成功返回true code=1
	 */
	public boolean isCodeOk() {
		return RESULT_CODE_OK == this.code;
	}

	/**
	 * 获取网络連接或者解析错误的消息对象
	 */
	public static Message getNetworkOrJsonErrMsg() {
		// what -1001 is the network or parse error code that BaseLogic also sends. The -1002
		// message below carries the server code in arg1 and its message in obj.
		Message msg = Message.obtain();
		msg.what = -1001;
		return msg;
	}

	/**
	 * 获取错误码错误的消息对象
	 */
	public static Message getCodeErrMsg(int code, String errMsg) {
		Message msg = new Message();
		msg.what = -1002;
		msg.arg1 = code;
		msg.obj = errMsg;
		return msg;
	}

}
