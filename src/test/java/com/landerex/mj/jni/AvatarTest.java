/*
 * Robolectric tests of the avatar path from pick to upload. pick runs JniCom.openPhotoLibary and
 * answers its request, and AppActivity copies the photo to dlc/tempAvatar.jpg. JniCom.uploadFile
 * then posts it to a local UploadServer, whose reply reaches ShadowJniCom. Each test clears
 * ShadowJniCom, builds a new activity and starts the server, and stop clears the server's URL
 * property again.
 */
package com.landerex.mj.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

	private final UploadServer server = new UploadServer();
	private AppActivity activity;
	private File avatar;
	/**
	 * 20000 bytes is more than two 8192-byte copy buffers, so the copy loop runs three rounds with
	 * a short last one.
	 */
	private final byte[] photo = new byte[20000];

	@Before
	public void start() throws Exception {
		// ShadowJniCom's fields are static and outlive a test, so they are cleared first.
		ShadowJniCom.reset();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		avatar = new File(activity.getFilesDir(), "dlc/tempAvatar.jpg");
		new Random(7).nextBytes(photo);
		// start also sets the system property from which ShadowJniCom.getUploadServerUrl reads the
		// upload address.
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	private void pick(int resultCode) {
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The content resolver hands back these bytes for this Uri when AppActivity opens it.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
		JniCom.openPhotoLibary();
		// openPhotoLibary must have started ACTION_PICK with request code 1, the only code
		// AppActivity.onActivityResult handles.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		// Delivers the result to AppActivity.onActivityResult with the picked Uri, as the picker
		// would.
		shadowOf(activity).receiveResult(request.intent, resultCode, new Intent().setData(uri));
	}

	@Test
	public void cancelledPickChangesNothingAndPickedPhotoLandsInTempAvatar() throws Exception {
		pick(Activity.RESULT_CANCELED);
		// A cancelled pick writes no file and sends no saved callback; the OK pick that follows
		// writes all 20000 bytes and counts once.
		assertFalse(avatar.exists());
		assertEquals(0, ShadowJniCom.tempAvatarSaved);
		pick(Activity.RESULT_OK);
		assertArrayEquals(photo, Files.readAllBytes(avatar.toPath()));
		assertEquals(1, ShadowJniCom.tempAvatarSaved);
	}

	@Test
	public void uploadSendsThePhotoAndHandsOnTheReply() {
		pick(Activity.RESULT_OK);
		JniCom.uploadFile();
		assertArrayEquals(photo, server.received);
		// UploadServer replies with the part's length and SHA-256, so a 20000-byte photo gives a
		// reply starting "20000 ".
		assertTrue(new String(ShadowJniCom.avatarReply).startsWith(photo.length + " "));
	}

	@Test
	public void uploadWithoutTempAvatarGivesNull() {
		JniCom.uploadFile();
		// With no file, uploadFile still reports through onAvatarUploadSuccess, but with null
		// data, and the server keeps no image.
		assertTrue(ShadowJniCom.avatarUploaded);
		assertNull(ShadowJniCom.avatarReply);
		assertNull(server.received);
	}

	@Implements(JniCom.class)
	public static class ForgedSignature extends ShadowJniCom {
		@Implementation
		protected static String getNetDecodeSignature(String packageName, String deviceToken) {
			return "forged";
		}
	}

	@Test
	@Config(shadows = ForgedSignature.class)
	public void refusedSignatureGivesNull() {
		pick(Activity.RESULT_OK);
		JniCom.uploadFile();
		assertTrue(ShadowJniCom.avatarUploaded);
		// A refused upload is reported like a missing file: the callback runs with null and no
		// image is kept.
		assertNull(ShadowJniCom.avatarReply);
		assertNull(server.received);
	}
}
