/*
 * Saves a Bitmap to a file as JPEG and reads a whole asset file into a String.
 */
package com.sollenex.android.common.json;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FileUtils {
	public static boolean saveBitmap(File targetFile, Bitmap bitmap) {
		// Any existing file is removed first. The result of delete is not checked, and the stream
		// opened below overwrites the file anyway.
		if (targetFile.exists()) {
			targetFile.delete();
		}
		boolean result = true;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(targetFile);
			// The method result is compress's own return value at quality 80. Any exception,
			// including opening the file, returns false.
			result = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static String readAssetText(Context context, String name) {
		BufferedReader in = null;
		StringBuilder sb = new StringBuilder();
		try {
			in = new BufferedReader(new InputStreamReader(context.getAssets()
					.open(name)));
			String line = "";
			// readLine strips line terminators, so the lines are concatenated with nothing between
			// them: "a\nb" yields "ab".
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			// On an IOException, the text read so far is returned, which may be "" when the asset
			// is missing.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}
}
