/*
 * Keeps one id string in a fixed file on external storage: saveUuid creates the folder and
 * overwrites the file, and getUuid reads the id back.
 */
package com.landerex.zhixun.tools;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

	private static File uuidFile() {
		// Both methods build the path the same way, so they always meet at one file.
		return new File(Environment.getExternalStorageDirectory(), "MJTUUMO2/uuid");
	}

	/**
	 * The id that saveUuid kept, or null when there is none.
	 */
	public static String getUuid() {
		File file = uuidFile();
		if (!file.exists()) {
			return null;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			// Only the first line counts; an empty file gives null, like a missing one.
			return reader.readLine();
		} catch (IOException e) {
			Log.e("FileUtil", "read uuid", e);
			return null;
		}
	}

	public static void saveUuid(String uuid) {
		File file = uuidFile();
		file.getParentFile().mkdirs();
		// FileWriter truncates, so a second save replaces the earlier id; write failures are only
		// logged.
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(uuid);
		} catch (IOException e) {
			Log.e("FileUtil", "save uuid", e);
		}
	}
}
