/*
 * Acts as a static bridge between native game code and Android. The native side calls these
 * methods to read device, app and network details, keep a set of handled invite ids, open share,
 * store, mail and photo-picker screens, upload an avatar and report crashes or analytics events.
 * Every method reads static state, so setActivity and setContext must run first; getNetStatus uses
 * context and the rest use activity. Share and clipboard requests are queued as messages to the
 * handler built in setActivity. Native methods supply the upload URL and signature and receive the
 * upload result.
 */
package com.landerex.mj.jni;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.landerex.zhixun.tools.DeviceTool;
import com.landerex.zhixun.tools.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.cocos2dx.cpp.AppActivity;

public class JniCom {

	/**
	 * Lazily filled caches. APP_VERSION_NAME, APP_NAME, PACKAGE_NAME and MAC_ADDRESS are reused
	 * once set, while IMEI and ANDROID_ID are overwritten on every call.
	 */
	private static String IMEI;
	private static String MAC_ADDRESS;
	private static String ANDROID_ID;
	private static String APP_VERSION_NAME;
	private static String APP_NAME;
	private static String PACKAGE_NAME;
	private static Activity activity;
	private static Context context;

	/**
	 * Performs the share and copy work. Codes 1 to 4 come from the shareMessageTo* and
	 * copyTextToPasteBoard methods below.
	 */
	private static Handler myHandler;

	public static void setActivity(Activity act){
		// The no-argument Handler binds to the Looper of the thread that calls setActivity, so
		// handleMessage runs on that thread; calling setActivity from a thread without a Looper
		// throws.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every sender puts the String it was given in obj, so this cast holds.
				String content = (String) msg.obj;
				switch (msg.what) {
					case 1:
						// Copies the text to the clipboard, then opens a chooser limited to the
						// checked package. The intent carries no EXTRA_TEXT, so the text reaches
						// the target only through the clipboard.
						if (DeviceTool.getInstance().apkInstalled(activity, "com.facebook.katana"))
						{
							ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(content);
							Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.setPackage("com.facebook.katana");
							activity.startActivity(Intent.createChooser(shareIntent, ""));
						}
						else
						{
							// Shown instead of the chooser when the package is not installed.
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle("");
							builder.setMessage("facebook not install");
							builder.setPositiveButton("OK", null);
							builder.create().show();

						}
						break;
					case 2:
						Intent tweetIntent = new Intent();
						tweetIntent.setAction(Intent.ACTION_VIEW);
						Uri uri = null;
						// The text is URL-encoded as UTF-8 so spaces and symbols survive in the
						// query, e.g. "a b" becomes "a+b".
						try {
							uri = Uri.parse("https://twitter.com/intent/tweet?text="
									+ URLEncoder.encode(content, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						tweetIntent.setData(uri);
						activity.startActivity(tweetIntent);
						break;
					case 3:
						Intent lineIntent = new Intent();
						lineIntent.setAction(Intent.ACTION_VIEW);
						Uri luri = null;
						try {
							// Same encoding, but here the encoded text is appended straight after
							// "?" as the whole query, not as a named parameter.
							luri = Uri.parse("http://line.naver.jp/R/msg/text/?"
									+ URLEncoder.encode(content, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						lineIntent.setData(luri);
						activity.startActivity(lineIntent);
						break;
					case 4:
						// Copy only; the case then runs into default, which just breaks.
						ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(content);
					default:
						break;
				}
			}
		};

		activity = act;
	}

	public static void setContext(Context ctx)
	{
		context = ctx;
	}

	/**
	 * Result encoding: 0 means no active network or an unhandled type. Wi-Fi gives 10 plus a level
	 * of 0..3, so a level-2 signal returns 12. Mobile gives 20 plus the GSM level of 0..4 when the
	 * first cell is GSM, else 20.
	 */
	public static int getNetStatus()
	{
		// Reads the context set by setContext, not activity.
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		int netLevel = 0;
		if (null != networkInfo)
		{
			int type = networkInfo.getType();
			int signalLevel = 0;
			switch (type)
			{
				case  ConnectivityManager.TYPE_MOBILE:
					 TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					 // getAllCellInfo may return null or an empty list. Only the first cell is
					 // checked, and only a GSM cell adds a level, so any other radio type gives a
					 // bare 20.
					 List<CellInfo> cells = tm.getAllCellInfo();
					 if (cells != null && !cells.isEmpty() && cells.get(0) instanceof CellInfoGsm)
					 {
						 CellInfoGsm cellinfo = (CellInfoGsm) cells.get(0);
						 CellSignalStrengthGsm gsm = cellinfo.getCellSignalStrength();
						 signalLevel = gsm.getLevel();
					 }
					netLevel = 20;
					break;
				case ConnectivityManager.TYPE_WIFI:
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
					netLevel = 10;
					break;
			}
			// For any other network type both values stay 0, so the result is 0.
			netLevel += signalLevel;
		}
		return netLevel;
	}

	public static String getAppVersionName() {
		// Cached after the first success. A failed lookup returns "" without caching, so later
		// calls try again.
		if (APP_VERSION_NAME == null) {
			try {
				PackageInfo packageInfo = activity.getPackageManager()
						.getPackageInfo(getPageName(), PackageManager.GET_ACTIVITIES);
				APP_VERSION_NAME = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return "";
			}
		}
		return APP_VERSION_NAME;
	}

	public static String getPageName() {
		if (PACKAGE_NAME == null) {
			PACKAGE_NAME = activity.getApplication().getPackageName();
		}
		return PACKAGE_NAME != null ? PACKAGE_NAME : "";
	}
	
	public static String getAppName() {
		if (APP_NAME == null) {
			try {
				// The label is resolved from ApplicationInfo and stored as a String; a failed
				// lookup returns "" and is not cached.
				APP_NAME = activity.getPackageManager().getApplicationLabel(activity.getPackageManager().getApplicationInfo(getPageName(), PackageManager.GET_META_DATA)).toString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return "";
			}
		}
		return APP_NAME ;
	}

	public static String getMac() {
		// The value is a UUID kept through FileUtil, not read from hardware. A random one is made
		// and saved with saveUuid only when getUuid gives null or empty. The result is then cached
		// for the process.
		if (MAC_ADDRESS == null) {
			String uuid = FileUtil.getUuid();
			if (uuid== null|| uuid.length() == 0) {
				uuid = UUID.randomUUID().toString();
				FileUtil.saveUuid(uuid);
			}
			MAC_ADDRESS = uuid;
		}
		return  MAC_ADDRESS;
	}

	public static String getProduct() {
		return Build.PRODUCT;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getSysVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Returns the full locale, e.g. "ja_JP", while getLocale returns only the country part, "JP".
	 */
	public static String getLanguage() {
		return Locale.getDefault().toString();
	}

	public static String getLocale() {
		return Locale.getDefault().getCountry();
	}

	public static String getIMEI() {
		// Queried again on every call. Any exception, such as a missing phone-state permission,
		// yields "".
		try {
			TelephonyManager telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				IMEI = telephonyManager.getDeviceId();
			}
			return (IMEI == null || IMEI.length() == 0) ? "" : IMEI;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public static String getAndroidId() {
		// Read on every call; null or empty becomes "".
		ANDROID_ID = Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		return (ANDROID_ID == null || ANDROID_ID.length() == 0) ?""
				: ANDROID_ID;
	}
	//是否处理过投稿
	
	public static boolean checkHasDealedInvite(String mid){
		// Both invite methods share the "kInviteMsgs" string set in the MJSharedPreferences file.
		// This scan returns false when the set is absent or holds no equal id.
		SharedPreferences preferences = activity.getSharedPreferences("MJSharedPreferences", Context.MODE_APPEND);
		Set<String> midSet = preferences.getStringSet("kInviteMsgs", null);
		Log.i("LJ", String.valueOf(midSet));
		if (midSet != null) {
			for (String savedMid : midSet) {
				if (mid.equals(savedMid)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void saveInviteMsgIds(String mid) {
		SharedPreferences preferences = activity.getSharedPreferences("MJSharedPreferences", Context.MODE_APPEND);
		Set<String> midSet =preferences.getStringSet("kInviteMsgs", null);
		if(midSet == null)
		{
			midSet = new HashSet<String>();
		}
		// A duplicate id is absorbed by the set.
		midSet.add(mid);
		// clear() removes every other key in this preferences file before the set is written back,
		// so the file then holds only kInviteMsgs. apply() writes asynchronously.
		SharedPreferences.Editor editor = preferences.edit().clear();
		editor.putStringSet("kInviteMsgs", midSet);
		editor.apply();
	    
	}
	
	public static void openPhotoLibary()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//启动手机的相册
		// Request code 1 identifies this pick when the result returns to the activity.
		activity.startActivityForResult(intent, 1);
	}

	public static void uploadFile()
	{
		String end = "\r\n";
		String twoHyphens = "--";
		// Each part opens with "--" plus this boundary. The body ends with "--", the boundary and
		// another "--".
		String boundary = "*****";
		int bufferSize = 8192;
		byte[] buffer;

		try {
			URL url = new URL(getUploadServerUrl());
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			//获取请求头
			String bundleId = getPageName();
			String  deviceToken = getMac();

			// The bundle id comes from getPageName and the token is the stored UUID from getMac.
			// Native code signs both values for the Api-Signature header.
			con.setRequestProperty("Bundle-Identifier", bundleId);
			con.setRequestProperty("Device-Token", deviceToken);
			String apiSign = getNetDecodeSignature(bundleId, deviceToken);
			con.setRequestProperty("Api-Signature", apiSign);
			// Only the read timeout is set; the connect timeout keeps its default.
			con.setReadTimeout(3 * 1000);

			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			// The body has a single part: opening boundary, disposition header, blank line, raw
			// file bytes, CRLF, then the closing boundary.
			dos.writeBytes(twoHyphens + boundary + end);//必须加\r\n
			dos.writeBytes("Content-Disposition: form-data; name=\"profile_image\";filename=\"profile_image.jpg\"" + end);
			dos.writeBytes(end);

			// If this file is missing, FileInputStream throws and the catch below reports null.
			String fName = activity.getFilesDir().getPath() + "/dlc/tempAvatar.jpg";
			FileInputStream in = new FileInputStream(fName);

			buffer = new byte[bufferSize];
			int count;
			try {
				while ((count = in.read(buffer)) != -1)
				{
					dos.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.close();

			// getInputStream throws for an HTTP error status, so an error reply also reaches the
			// catch.
			InputStream is = con.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int replyCount;
			buffer = new byte[1024];

			while ((replyCount = is.read(buffer)) != -1) {
				baos.write(buffer, 0, replyCount);
			}
			is.close();
			con.disconnect();
			byte[] data = baos.toByteArray();
			JniCom.onAvatarUploadSuccess(data);
		}
		catch (Exception e) {
			// Any failure in URL, connection or file I/O passes null to native code, where null
			// marks a failed upload.
			System.out.println(e);
			JniCom.onAvatarUploadSuccess(null);
		}
	}
	public static void sendCrashReport(String description)
	{
		// Wraps the description in a new Exception so Firebase Crash logs a non-fatal report
		// carrying this message and this call's stack.
		FirebaseCrash.report(new Exception(description));
	}

	public static void gotoComment()
	{
		// This fixed store id is used instead of getPageName.
		String package_name = "com.app.MJTUUMO2";    //共通
		Intent intent_market = null;
		try {
			intent_market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
			// setPackage limits the intent to the store app. When that app is absent,
			// ActivityNotFoundException is swallowed and nothing opens.
			intent_market.setPackage("com.android.vending");
			activity.startActivity(intent_market);
		} catch (ActivityNotFoundException e)
		{
			;
		}
	}
	public static String getCurrentTime()
	{
		// 24-hour clock in the default locale, e.g. 2:05 pm gives "14:05".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date());
	}

	public static void shareMessageToFaceBook(String str) {
		// Posts to myHandler, so setActivity must have run; obtainMessage takes a Message from the
		// pool.
		Message msg=myHandler.obtainMessage();  //消息的初始化
		msg.what = 1;
		msg.obj = str;
		myHandler.sendMessage(msg);
	}

	public static void shareMessageToTwitter(String str) {
		Message msg=myHandler.obtainMessage();  //消息的初始化
		msg.what = 2;
		msg.obj = str;
		myHandler.sendMessage(msg);
	}

	public static void shareMessageToLine(String str) {
		Message msg=myHandler.obtainMessage();  //消息的初始化
		msg.what = 3;
		msg.obj = str;
		myHandler.sendMessage(msg);
	}
	
	/**
	 * The cast requires activity to be an AppActivity, which handles the purchase request.
	 */
	public static void requestIAB(String str) {
		((AppActivity) activity).requestIAB(str);
	}

	/**
	 * Same cast requirement as requestIAB.
	 */
	public static void showVideoAD(){
		((AppActivity) activity).showVideoAD();
	}

	public static void sendEmail(String productId){
		String to="support@mail.example";
		// ACTION_SENDTO with a mailto URI offers only mail apps; if none exists, the error is
		// caught and logged.
		Intent data=new Intent(Intent.ACTION_SENDTO);

		PackageManager manager = activity.getPackageManager();
		String packageName = activity.getPackageName() ;
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = info.versionName;

		data.setData(Uri.parse("mailto:"+to));
		data.putExtra(Intent.EXTRA_SUBJECT,"お問い合わせ");
		// The body lists the OS release, brand joined to model without a separator, the app
		// version and the given productId.
		String text = "ご使用のOSバージョン: " +  "android " + android.os.Build.VERSION.RELEASE + "\n";
		text +=  "ご使用の機種:" +Build.BRAND + Build.MODEL + "\n";
		text +=  "アプリのバージョン:" + version + "\n";
		text +=  "ID:" + productId + "\n";
		text +=  "お問合わせ内容を以下に記載下さい:";
		data.putExtra(Intent.EXTRA_TEXT, text);
		try {
			activity.startActivity(data);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void playVibrate()
	{
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern alternates off and on: wait 100 ms, vibrate 400, wait 100, vibrate 400.
		// Repeat index -1 plays it once.
		vibrator.vibrate(new long[]{100,400,100,400},-1);
	}

	public static void copyTextToPasteBoard(String str)
	{
		Message msg=myHandler.obtainMessage();  //消息的初始化
		msg.what = 4;
		msg.obj = str;
		myHandler.sendMessage(msg);
	}

	public static void umengEvent(String eventId, String label) {
		// Sends an Umeng event with a label, using activity as the context.
		MobclickAgent.onEvent(activity, eventId, label);
	}

	public static String getGameName()
	{
		return "ShanBen";
	}

	/**
	 * These are implemented in a native library. uploadFile calls the first two and reports its
	 * result through onAvatarUploadSuccess.
	 */
	public static native String getNetDecodeSignature(String packageName, String deviceToken);
	public static native String getUploadServerUrl();
	public static native void onAvatarUploadSuccess(byte[] netData);
	public static native void onIABCallBack(int code, String productid, String funPoint, String receipt);
	public static native void onTempAvatarSavedSuccess();
	public static native void onVideoADFinished(int errorNo);
}
