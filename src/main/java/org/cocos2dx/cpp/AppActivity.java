/*
 * Hosts the game and bridges it to platform services. onCreate stores this activity in JniCom.
 * requestIAB and showVideoAD hand store and video-ad outcomes back through JniCom callbacks.
 * onActivityResult copies a photo picked for JniCom into app storage and then reports success to
 * JniCom.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.landerex.mj.jni.JniCom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import stubs.Store;
import stubs.VideoAd;

public class AppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JniCom.setActivity(this);
		JniCom.setContext(this);
	}

	/**
	 * str is "productId,funPoint". Code 0 with the store's receipt when paid, 1 with "" when not.
	 */
	public void requestIAB(String str) {
		// The split has no limit. "coins100,shop3" gives productId coins100 and funPoint shop3,
		// and a third field is ignored. A string with no comma throws
		// ArrayIndexOutOfBoundsException at parts[1].
		String[] parts = str.split(",");
		String productId = parts[0];
		String funPoint = parts[1];
		String receipt = Store.purchase(productId);
		if (receipt != null) {
			JniCom.onIABCallBack(0, productId, funPoint, receipt);
		} else {
			JniCom.onIABCallBack(1, productId, funPoint, "");
		}
	}

	public void showVideoAD() {
		// The error number is passed on unchanged; VideoAd.show as shown calls back at once,
		// before show returns.
		VideoAd.show(new VideoAd.Listener() {
			@Override
			public void onFinished(int errorNo) {
				JniCom.onVideoADFinished(errorNo);
			}
		});
	}

	/**
	 * Request code 1 is JniCom.openPhotoLibary: the picked image is copied to dlc/tempAvatar.jpg,
	 * which JniCom.uploadFile reads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or another request code leaves the file as it was and sends no
		// callback.
		if (requestCode != 1 || resultCode != RESULT_OK) {
			return;
		}
		File avatar = new File(getFilesDir(), "dlc/tempAvatar.jpg");
		// The dlc folder may not exist before the first pick.
		avatar.getParentFile().mkdirs();
		// Both streams close at the end of this block, so the whole file is written before JniCom
		// is told.
		try (InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(avatar)) {
			// Copies in 8192-byte chunks: a 20000-byte photo takes reads of 8192, 8192 and 3616
			// bytes, then -1.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (Exception e) {
			Log.e("AppActivity", "save avatar", e);
			// On any exception while copying, the success callback is skipped.
			return;
		}
		JniCom.onTempAvatarSavedSuccess();
	}
}
