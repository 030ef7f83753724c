/*
 * Static helpers that decide where app files live and that read or unpack them: data goes to
 * external storage only when it is mounted and more than 5 MB is free, and otherwise to the app's
 * internal files directory, while source files always go to the internal directory.
 */
package frame.helper;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import core.helper.DoIOHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DoRuntimeHelper {

	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getDataRootPath(Context context) {
		// The free size is in whole megabytes, so 5.9 MB free truncates to 5, fails the > 5 test
		// and falls back to internal storage.
		return (existSDCard()) && getSDFreeSize() > 5 ? Environment.getExternalStorageDirectory().getAbsolutePath() : context.getFilesDir().getAbsolutePath();
	}

	public static String getSourceRootPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	@SuppressWarnings("deprecation")
	public static long getSDFreeSize() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(sdcardDir.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		// Both factors are long, so the product does not overflow on large volumes, and the two
		// integer divisions round down to whole megabytes.
		return availCount * blockSize / 1024 / 1024;
	}

	public static byte[] readAllBytes(Context context, String fileName) throws IOException {
		InputStream is = context.getAssets().open(fileName);
		ByteArrayOutputStream byteArr = new ByteArrayOutputStream(4096);
		byte[] buff = new byte[4096];
		while (true) {
			int read = is.read(buff);
			if (read == -1) {
				break;
			}
			byteArr.write(buff, 0, read);
		}
		is.close();
		byteArr.close();
		return byteArr.toByteArray();
	}
	public static void tryLoadApp(String zipPath,String appFile) throws Exception{
		// Extracts into the parent directory of appFile, not into a folder named by appFile
		// itself.
		DoIOHelper.unZipFolder(zipPath, new File(appFile).getParent());
	}
}
