/*
 * Robolectric tests of JniCom's bridge calls against a running AppActivity. They cover network
 * status codes, app and device facts, the kept id, invite bookkeeping, share, mail and store
 * intents, the clipboard and vibration. They also cover the crash and analytics calls, which end
 * in log lines the tests read back. start launches the activity from the manifest's launcher
 * intent, so onCreate has handed the activity to JniCom before any test runs.
 */
package com.landerex.mj.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.landerex.zhixun.tools.FileUtil;

import java.util.Collections;
import java.util.UUID;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class JniComTest {

	private AppActivity activity;

	@Before
	public void start() {
		// As Android starts the app: the manifest's launcher intent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.app.MJTUUMO2");
		activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
	}

	private Intent nextStarted() {
		// Idles the main looper first so work JniCom posted there has run before the next started
		// intent is read; null means nothing started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	public void startHandsAppActivityToJniCom() throws Exception {
		java.lang.reflect.Field field = JniCom.class.getDeclaredField("activity");
		field.setAccessible(true);
		// Reads JniCom's private static activity field by reflection: it must be this very
		// instance, stored by onCreate.
		assertSame(activity, field.get(null));
		// The launcher intent must resolve to AppActivity itself.
		assertEquals(AppActivity.class.getName(), activity.getIntent().getComponent().getClassName());
	}

	@Test
	public void netStatusWithNoNetworkIsZero() {
		// No active network at all gives status 0.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		assertEquals(0, JniCom.getNetStatus());
	}

	@Test
	public void netStatusOnWifiIsTenPlusLevel() {
		// A connected Wi-Fi network with RSSI -50 gives 13, that is 10 plus signal level 3.
		shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setRssi(-50);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		assertEquals(13, JniCom.getNetStatus());
	}

	@Test
	public void netStatusOnMobileIsTwentyPlusGsmLevel() {
		// The active network is left at Robolectric's default, which this test shows is read as
		// mobile. A GSM cell with RSSI -85 then gives 20 plus level 4, that is 24.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(
				Collections.singletonList(CellInfoGsmBuilder.newBuilder().setCellSignalStrength(
						CellSignalStrengthGsmBuilder.newBuilder().setRssi(-85).build()).build()));
		assertEquals(24, JniCom.getNetStatus());
	}

	@Test
	public void netStatusOnMobileWithNoGsmCellFirstIsTwenty() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a GSM cell first in the list adds a level: an LTE cell, an empty list and a null
		// list all give a bare 20.
		shadowOf(tm).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().build()));
		assertEquals(20, JniCom.getNetStatus());
		shadowOf(tm).setAllCellInfo(Collections.emptyList());
		assertEquals(20, JniCom.getNetStatus());
		shadowOf(tm).setAllCellInfo(null);
		assertEquals(20, JniCom.getNetStatus());
	}

	@Test
	public void appFacts() {
		assertEquals("com.app.MJTUUMO2", JniCom.getPageName());
		assertEquals("1.03", JniCom.getAppVersionName());
		assertEquals("ShanBen Mahjong", JniCom.getAppName());
		assertEquals("ShanBen", JniCom.getGameName());
	}

	@Test
	public void deviceFacts() {
		// The device id set on the telephony shadow and the ANDROID_ID put in secure settings must
		// come back unchanged.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("356938035643809", JniCom.getIMEI());
		assertEquals("a1b2c3", JniCom.getAndroidId());
		assertEquals(Build.MODEL, JniCom.getModel());
		assertEquals(Build.VERSION.RELEASE, JniCom.getSysVersion());
		// Only the shape is checked, two digits, a colon and two digits, since the clock moves.
		assertTrue(JniCom.getCurrentTime().matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void macIsOneUuidKeptAcrossCallsAndLaunches() throws Exception {
		java.lang.reflect.Field cached = JniCom.class.getDeclaredField("MAC_ADDRESS");
		cached.setAccessible(true);
		// Clearing the cached MAC_ADDRESS field makes getMac find the id anew; the returned value
		// must parse as a UUID.
		cached.set(null, null);
		String mac = JniCom.getMac();
		UUID.fromString(mac);
		assertEquals(mac, JniCom.getMac());
		// The id is also written through FileUtil. So after the cache is cleared again, as on a
		// new launch, getMac must return the same id from that file.
		assertEquals(mac, FileUtil.getUuid());
		cached.set(null, null);
		assertEquals(mac, JniCom.getMac());
	}

	@Test
	public void inviteIsDealtOnlyOnceSaved() {
		// An invite id counts as dealt with only after saveInviteMsgIds stores it, and storing m1
		// does not mark m2.
		assertFalse(JniCom.checkHasDealedInvite("m1"));
		JniCom.saveInviteMsgIds("m1");
		assertTrue(JniCom.checkHasDealedInvite("m1"));
		assertFalse(JniCom.checkHasDealedInvite("m2"));
	}

	@Test
	public void facebookShareCopiesTextAndOpensChooserWhenInstalled() {
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// Installing a package named com.facebook.katana lets the installed-app check pass.
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		JniCom.shareMessageToFaceBook("I won");
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an intent aimed at that package, and the text is also put on the
		// clipboard.
		assertEquals("com.facebook.katana", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
		assertEquals("I won", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void facebookShareWithoutTheAppSaysSo() {
		JniCom.shareMessageToFaceBook("I won");
		// Without the app nothing is started, and an alert reports it instead.
		assertEquals(null, nextStarted());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("facebook not install", shadowOf(dialog).getMessage());
	}

	@Test
	public void twitterAndLineShareOpenTheirUrlWithTheTextEncoded() {
		JniCom.shareMessageToTwitter("a b&c");
		// The text is form-encoded: the space becomes + and & becomes %26, so it cannot split the
		// query.
		assertEquals("https://twitter.com/intent/tweet?text=a+b%26c", nextStarted().getDataString());
		JniCom.shareMessageToLine("a b&c");
		Intent line = nextStarted();
		assertEquals(Intent.ACTION_VIEW, line.getAction());
		assertEquals("http://line.naver.jp/R/msg/text/?a+b%26c", line.getDataString());
	}

	@Test
	public void copyPutsTextOnClipboard() {
		JniCom.copyTextToPasteBoard("room 42");
		// The looper is idled so any clipboard work posted to it has run before reading.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("room 42", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void supportMailCarriesDeviceAppVersionAndId() {
		JniCom.sendEmail("P-7");
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mail goes to the support address. Its body must name the OS version, the model,
		// version name 1.03 and the given player id after ID:.
		assertEquals("mailto:support@mail.example", mail.getDataString());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("android " + Build.VERSION.RELEASE) && text.contains(Build.MODEL)
				&& text.contains("1.03") && text.contains("ID:P-7"));
	}

	@Test
	public void supportMailWithNoMailAppDoesNotCrash() {
		// checkActivities(true) makes starting an intent that no activity resolves throw
		// ActivityNotFoundException; sendEmail must survive that and start nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		JniCom.sendEmail("P-7");
		assertEquals(null, nextStarted());
	}

	@Test
	public void rateOpensTheStoreListing() {
		JniCom.gotoComment();
		Intent market = nextStarted();
		// The store link carries this package's id and targets the store app's package directly.
		assertEquals("market://details?id=com.app.MJTUUMO2", market.getDataString());
		assertEquals("com.android.vending", market.getPackage());
	}

	@Test
	public void vibrateRunsThePattern() {
		JniCom.playVibrate();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The vibrator is given the pattern 100, 400, 100, 400 milliseconds.
		assertArrayEquals(new long[] {100, 400, 100, 400}, shadowOf(vibrator).getPattern());
	}

	@Test
	public void crashReportReachesFirebaseCrash() {
		JniCom.sendCrashReport("lua error at line 3");
		// FirebaseCrash.report logs each report at ERROR under its own tag, so the report's
		// throwable must carry the message passed in.
		ShadowLog.LogItem report = ShadowLog.getLogsForTag("FirebaseCrash").get(0);
		assertEquals(Log.ERROR, report.type);
		assertEquals("lua error at line 3", report.throwable.getMessage());
	}

	@Test
	public void analyticsRecordsEventAndLabel() {
		JniCom.umengEvent("win", "round 3");
		// MobclickAgent.onEvent logs the event id and label joined by ": " under its own tag.
		assertEquals("win: round 3", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
	}
}
