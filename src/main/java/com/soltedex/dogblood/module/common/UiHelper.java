/*
 * Static helpers for an Android app. They load images through Universal Image Loader with or
 * without caching, run one shared loading dialog whose dots animate, Base64-encode image files,
 * stamp device and version fields onto xUtils request params, and look up categories from a
 * database. The loading dialog, the context that built it, its text view, the dot handler and the
 * dot index are static fields shared by showLoading, hideLoading and dismissLoading, so a context
 * must show the dialog before it can close it. encryptRequestParams folds the finished params into
 * one JSON string, prefixes its MD5, AES-encrypts it, RSA-encrypts the key and IV, and returns new
 * POST params that carry only that packed string.
 */
package com.soltedex.dogblood.module.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.AppInfo;
import com.base.util.AppLogger;
import com.base.view.util.ImageUrlHelper;
import com.soltedex.dogblood.MyApp;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.crypto.AesUtil;
import com.soltedex.dogblood.common.crypto.Md5Util;
import com.soltedex.dogblood.common.crypto.RsaUtil;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.common.util.ApkInstaller;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.common.util.FileUtils;
import com.soltedex.dogblood.common.widge.EmojiManager;
import com.soltedex.dogblood.module.common.Table.Table_Category;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.umeng.analytics.AnalyticsConfig;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class UiHelper {
	public final static boolean DEBUG_MODE = true;
	private static final String PLATFORM_NAME = "android";// 平台类型
	/**
	 * 分类的缓存
	 */
	private static List<Table_Category> categoryCache;
	/**
	 * 加载进度条
	 */
	private static Dialog progressDialog = null;
	// The context that built the current dialog; show, hide and dismiss compare against it with
	// equals.
	private static Context dialogContext = null;
	private static TextView loadingText;
	public static final String[] LOADING_DOTS = new String[] { ".", "..", "..." };
	// Created when the class initializes, so it binds to the looper of that thread, and the dot
	// runnable runs on that thread.
	private static Handler handler = new Handler();
	private static int dotIndex = 0;
	private static long shownTime = 0;
	public static final int TEXT_INTERVAL_MS = 800;
	private static long LOADING_TIMEOUT_MS = 1600;
	// Moves to the next dot string and schedules itself again every TEXT_INTERVAL_MS until
	// removeCallbacks stops it; nothing else ends the loop.
	private static Runnable dotsRunnable = new Runnable() {

		@Override
		public void run() {
			// Wraps after the last entry: starting from -1 as set by showLoading, the ticks show
			// ".", "..", "...", then "." again.
			if (dotIndex == LOADING_DOTS.length - 1) {
				dotIndex = 0;
			} else {
				dotIndex++;
			}
			// Writes to the text view of whichever dialog was built last.
			loadingText.setText(LOADING_DOTS[dotIndex]);
			handler.postDelayed(this, TEXT_INTERVAL_MS);
		}
	};

	/**
	 * 带有缓存的图片载入,默认有缓存
	 */
	public static void loadCachedImage(String url, ImageView imageView) {
		// The URL passes through ImageUrlHelper.formatUrl first, and the image is cached in memory
		// and on disk.
		ImageLoader.getInstance().displayImage(ImageUrlHelper.formatUrl(url), imageView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
	}

	/**
	 * 不带缓存的图片载入
	 */
	public static void loadImageNoCache(String url, ImageView imageView) {
		// Both caches are off, so each call loads the image again.
		ImageLoader.getInstance().displayImage(ImageUrlHelper.formatUrl(url), imageView, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build());
	}

	/**
	 * 移除图片的缓存
	 */
	public static void removeImageCache(String url) {
		// Entries are removed under the url exactly as given, from the disk cache and then the
		// memory cache.
		ImageLoader imageLoader = ImageLoader.getInstance();
		DiskCacheUtils.removeFromCache(url, imageLoader.getDiskCache());
		MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
	}

	public static void loadUserAvatar(Context ctx, ImageView view) {
		AppPreferences appPreferences = AppPreferences.getInstance(ctx);
		String url = appPreferences.getLoginUser().Avatar;
		String filePath = appPreferences.getChangeAvatar();
		AppLogger.debug("filePath:" + filePath);

		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
		// A locally stored changed-avatar path, when not empty, wins over the logged-in user's
		// Avatar URL; both paths load with caching off.
		if (!TextUtils.isEmpty(filePath)) {
			imageLoader.displayImage(filePath, view, imageOptions);
		} else {
			imageLoader.displayImage(url, view, imageOptions);
		}
	}

	/**
	 * 加載數據後，關閉"正在加載中......"的文字顯示
	 */
	public static void dismissLoading(Context context) {
		try {
			// Also when the user already closed the dialog with the back key: the dots stop too.
			if (progressDialog != null) {
				// A call from any other context leaves the dialog and the dot loop running.
				if (context.equals(dialogContext)) {
					progressDialog.dismiss();
					handler.removeCallbacks(dotsRunnable);
				}
			}
		} catch (Exception e) {
		}
	}

	public static boolean isLoadingShowing() {
		// True only when a dialog has been built and is currently visible.
		return (progressDialog != null && progressDialog.isShowing()) ? true : false;
	}

	public static void showLoading(Context context) {
		try {
			// The dialog is rebuilt only when a different context asks. Repeated calls from the
			// same context reuse it, and only one context is held at a time: the previous
			// context's dialog is closed before its reference is replaced.
			if (dialogContext == null || !dialogContext.equals(context)) {
				// On the first call dialogContext is null but so is progressDialog, so this
				// returns without touching the context.
				dismissLoading(dialogContext);
				View view = LayoutInflater.from(context).inflate(R.layout.app_progressbar, null);

				loadingText = view.findViewById(R.id.loading_txt);

				progressDialog = new Dialog(context);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// A fully transparent window background, so only the inflated layout is drawn.
				progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
				progressDialog.setContentView(view);
				// Blocks closing by touches outside the dialog only; the back key is not disabled
				// here.
				progressDialog.setCanceledOnTouchOutside(false);
				dialogContext = context;
			}
			// A repeated call while the dialog is visible does nothing, so the dot cycle is not
			// restarted.
			if (!progressDialog.isShowing()) {
				progressDialog.show();
				// Removing any pending tick first keeps a single runnable in the queue; dotIndex
				// -1 makes the first tick show ".".
				handler.removeCallbacks(dotsRunnable);
				dotIndex = -1;
				handler.postDelayed(dotsRunnable, TEXT_INTERVAL_MS);
				shownTime = new Date().getTime();
			}
		} catch (Exception e) {
		}
	}

	public static void hideLoading(Context context) {
		try {
			if (progressDialog != null) {
				if (context.equals(dialogContext)) {
					// Same checks and effects as dismissLoading.
					progressDialog.dismiss();
					handler.removeCallbacks(dotsRunnable);
				}
			}
		} catch (Exception e) {
		}
	}

	// 图片转成base64
	public static String imageFileToBase64(String filePath) {
		// Returns null for a null or empty path, or when the file cannot be decoded as a bitmap.
		String base64 = null;
		if (filePath != null && filePath.length() > 0) {
			Bitmap bm = BitmapFactory.decodeFile(filePath);
			if (bm != null) {
				ByteArrayOutputStream bos = null;
				try {
					bos = new ByteArrayOutputStream();
					// Always re-encodes as JPEG at quality 100, whatever the source format.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
					// Base64.DEFAULT inserts line breaks into the output.
					base64 = android.util.Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
				} catch (Exception e) {
					try {
						bos.flush();
						bos.close();
					} catch (Exception e1) {
					}
				} finally {
					try {
						bos.flush();
						bos.close();
					} catch (Exception e1) {
					}
				}
			}
		}
		return base64;
	}

	// 根据文件路径把文件内容转成Base64字符串
	public static String stringToBase64(String file_path) {
		// Encodes the raw file bytes, with no image decoding, unlike imageFileToBase64.
		byte[] dat = FileUtils.readFileBytes(file_path);
		byte[] encode = Base64.encode(dat, Base64.DEFAULT);
		return new String(encode);
	}

	public static void addDeviceParams(Context context, RequestParams params) {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metrics);

		// POST requests get the fields in the body; any other method gets them in the query
		// string.
		if (params.getRequestWay() == HttpRequest.HttpMethod.POST) {
			// Width then height in pixels, for example "1080*1920".
			params.addBodyParameter("Resolution", metrics.widthPixels + "*" + metrics.heightPixels);
			params.addBodyParameter("ComeFrom", AnalyticsConfig.getChannel(context));
			params.addBodyParameter("AppSystem", android.os.Build.VERSION.RELEASE);
			params.addBodyParameter("Model", android.os.Build.MODEL);
			// The same Build.BRAND value is sent under three names: Brand, BrandName and Name.
			params.addBodyParameter("Brand", android.os.Build.BRAND);
			params.addBodyParameter("BrandName", android.os.Build.BRAND);
			params.addBodyParameter("Name", android.os.Build.BRAND);
		} else {
			params.addQueryStringParameter("Resolution", metrics.widthPixels + "*" + metrics.heightPixels);
			params.addQueryStringParameter("ComeFrom", AnalyticsConfig.getChannel(context));
			params.addQueryStringParameter("AppSystem", android.os.Build.VERSION.RELEASE);
			params.addQueryStringParameter("Model", android.os.Build.MODEL);
			params.addQueryStringParameter("Brand", android.os.Build.BRAND);
			params.addQueryStringParameter("BrandName", android.os.Build.BRAND);
			params.addQueryStringParameter("Name", android.os.Build.BRAND);
		}
	}

	/**
	 * 返回当前设备版本信息 格式：分辨率*软件版本号*ip
	 */
	public static String getDeviceInfo(Context context) {
		// When getLocalIpAddress finds no IPv4 address it returns an empty string, leaving the
		// result ending in "*".
		return AppInfo.getResolution(context) + "*" + ApkInstaller.getVersionName(context) + "*" + getLocalIpAddress(true);
	}

	/**
	 * 将顶和踩的drawable接入
	 * 
	 * @param context
	 * @param tv_like
	 * @param tv_hate
	 */
	public static void setLikeHateDrawables(Context context, TextView tv_like, TextView tv_hate, int isup) {
		try {
			// isup 1 selects the liked icon and 2 the hated icon; any other value leaves both
			// icons in their plain state.
			Drawable drawable = context.getResources().getDrawable((isup == 1) ? R.drawable.sys_liked_small : R.drawable.sys_like_small);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_like.setCompoundDrawables(drawable, null, null, null);

			Drawable hateDrawable = context.getResources().getDrawable((isup == 2) ? R.drawable.sys_hated_small : R.drawable.sys_hate_small);
			// 踩的图标使用与顶的图标相同的尺寸
			hateDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_hate.setCompoundDrawables(hateDrawable, null, null, null);
		} catch (Exception e) {
			// Errors are only printed; the text views keep whatever drawables they had.
			e.printStackTrace();
		}
	}

	public static void applyTextFilter(Context context, TextView textView) {
		// init runs on every call before getInstance; the view's current text is replaced with the
		// result of replaceEmojis.
		EmojiManager.init(context);
		textView.setText(EmojiManager.getInstance().replaceEmojis(textView.getText()));
	}

	/**
	 * 发送讨论区广播
	 */
	private static void sendTaolunBroadcast(Context context, int level, int mod, String id, String details, String userId) {
		Intent intent = new Intent("com.soltedex.reader.module.tabmodule.bookshelf.frament_taolun");

		// The extra keys differ from the parameter names: mod is sent as "group", details as
		// "nickName" and userId as "parentId".
		intent.putExtra("level", level);
		intent.putExtra("group", mod);
		intent.putExtra("id", id);
		intent.putExtra("nickName", details);
		intent.putExtra("parentId", userId);

		context.sendBroadcast(intent);
	}

	/**
	 * 把当前的时间转化成int类型的时间 秒数
	 */
	public static int currentTimeSeconds() {

		// Goes through a decimal string; parseInt throws NumberFormatException once the seconds
		// exceed 2147483647.
		String seconds = String.valueOf(System.currentTimeMillis() / 1000);
		return Integer.parseInt(seconds);
	}

	/**
	 * 根据classid 获取表里面冗余字段的值
	 * 
	 * @param ctx
	 * @param classid
	 * @return
	 */
	public static Table_Category findCategoryByClassId(Context ctx, String classid) {
		try {
			// The whole table is read once and kept; it is read again only while the cache is null
			// or empty, and nothing here clears it.
			if (categoryCache == null || categoryCache.isEmpty()) {
				DbUtils db = DbUtils.create(ctx);

				categoryCache = db.findAll(Selector.from(Table_Category.class));
				if (categoryCache == null || categoryCache.isEmpty()) {
					// Callers never get null: a missing table, no match, or any exception yields a
					// new empty Table_Category.
					return new Table_Category();
				}
			}
			for (int i = 0; i < categoryCache.size(); i++) {
				// Linear scan, first match wins; a row whose ClassId is null throws, and the catch
				// then returns an empty object.
				if (categoryCache.get(i).ClassId.equals(classid))
					return categoryCache.get(i);
			}
		} catch (Exception e) {
			return new Table_Category();
		}
		return new Table_Category();

	}

	/**
	 * Get IP address from first non-localhost interface
	 * 
	 * @param useIPv4
	 *            true=return ipv4, false=return ipv6
	 * @return address or empty string
	 */
	public static String getLocalIpAddress(boolean useIPv4) {
		try {
			// Interfaces and addresses are scanned in enumeration order, and the first
			// non-loopback address of the requested family is returned.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						// The only test for address family is the presence of a colon.
						boolean isIPv4 = sAddr.indexOf(':') < 0;

						if (useIPv4) {
							if (isIPv4)
								return sAddr;
						} else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
								// For example "fe80::1%wlan0" becomes "FE80::1".
								return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		} // for now eat exceptions
		// Empty string when no address matches or any exception occurs.
		return "";
	}

	/**
	 * 为drawable设置bounds
	 * 
	 * @param context
	 * @param resId
	 *            R.drawable.XXX
	 * @return drawable
	 */
	public static Drawable getDrawableWithBounds(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// Bounds must be set for setCompoundDrawables to draw the drawable; here they are its
		// minimum width and height.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}

	/**
	 * 弹出登录界面 手动注销
	 * 
	 * @param ctx
	 */
	public static void logoutAndJump(Context ctx) {
		// The stored user is cleared and the manual-logout flag is set before the jump to login.
		AppPreferences.getInstance(ctx).clearLoginUser();
		AppPreferences.getInstance(ctx).setLogoutManual(true);
		JumpLogic.jumpToLogin(ctx);
	}

	public static RequestParams encryptRequestParams(String url, RequestParams params, String keyStr, String ivStr) {
		// The caller's params object is changed in place: VersionCode, System and DeviceNo are
		// added, and DeviceNo takes MyApp.channelName.
		if (params.getRequestWay() == HttpRequest.HttpMethod.POST) {
			params.addBodyParameter("VersionCode", "" + AppInfo.getVersionCode(MyApp.instance.getApplicationContext()));
			params.addBodyParameter("System", PLATFORM_NAME);
			params.addBodyParameter("DeviceNo", MyApp.channelName);
			AppLogger.info("网络请求地址：" + url);
		} else {
			params.addQueryStringParameter("VersionCode", "" + AppInfo.getVersionCode(MyApp.instance.getApplicationContext()));
			params.addQueryStringParameter("System", PLATFORM_NAME);
			params.addQueryStringParameter("DeviceNo", MyApp.channelName);
			AppLogger.info("网络请求地址：" + url);
		}
		// The returned params are always POST, whatever method the input used.
		RequestParams paramsEncrypt = new RequestParams(HttpRequest.HttpMethod.POST);
		List<NameValuePair> list;
		if (params.getRequestWay().equals(HttpRequest.HttpMethod.POST)) {
			list = params.getBodyParams();
		} else {
			list = params.getQueryStringParams();
		}
		// A HashMap keeps only the last value for a repeated name, and the JSON key order is not
		// fixed.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < list.size(); i++)
			map.put(list.get(i).getName(), list.get(i).getValue());
		String json = new JSONObject(map).toString();
		String md5 = Md5Util.md5Hex(json);
		// The plaintext is the MD5 string of the JSON directly followed by the JSON itself.
		String requestParam = md5 + json;
		String requestParamAES = AesUtil.encryptAes(requestParam, keyStr, ivStr);
		// The key and IV strings are joined without a separator before RSA encryption.
		String keyContent = RsaUtil.encryptRsa(keyStr + ivStr);
		// Only the names go to the log: the values (credentials too) travel encrypted alone.
		AppLogger.info("网络请求地址：" + url + "网络请求参数名：" + map.keySet());
		// Final layout is RSA part, then "*", then AES part, sent as the single body field KData.
		requestParamAES = keyContent + "*" + requestParamAES;
		paramsEncrypt.addBodyParameter("KData", requestParamAES);
		AppLogger.info("网络请求地址：" + url + "网络请求参数（密文）：" + requestParamAES);
		return paramsEncrypt;
	}

}
