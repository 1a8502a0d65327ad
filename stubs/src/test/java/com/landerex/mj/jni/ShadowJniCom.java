// Stand-in for the game's native library, which can't be had here: a Robolectric shadow of
// JniCom's six native methods, named in src/test/resources/robolectric.properties. The upload
// server's address is the system property UPLOAD_URL, the signature is a SHA-256 digest of both
// arguments, and each callback keeps what it was handed for a test to read.
package com.landerex.mj.jni;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniCom.class)
public class ShadowJniCom {

	public static final String UPLOAD_URL = "jnicom.uploadServerUrl";

	public static boolean avatarUploaded;
	public static byte[] avatarReply;
	public static int tempAvatarSaved;
	public static Object[] iab;
	public static Integer videoErrorNo;

	public static void reset() {
		avatarUploaded = false;
		avatarReply = null;
		tempAvatarSaved = 0;
		iab = null;
		videoErrorNo = null;
	}

	static String sha256(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected static String getNetDecodeSignature(String packageName, String deviceToken) {
		return sha256((packageName + "\n" + deviceToken).getBytes(StandardCharsets.UTF_8));
	}

	@Implementation
	protected static String getUploadServerUrl() {
		return System.getProperty(UPLOAD_URL);
	}

	@Implementation
	protected static void onAvatarUploadSuccess(byte[] netData) {
		avatarUploaded = true;
		avatarReply = netData;
	}

	@Implementation
	protected static void onIABCallBack(int code, String productid, String funPoint, String receipt) {
		iab = new Object[] {code, productid, funPoint, receipt};
	}

	@Implementation
	protected static void onTempAvatarSavedSuccess() {
		tempAvatarSaved++;
	}

	@Implementation
	protected static void onVideoADFinished(int errorNo) {
		videoErrorNo = errorNo;
	}
}
