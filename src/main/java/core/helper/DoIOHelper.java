package core.helper;

import android.content.res.AssetManager;

import core.DoServiceContainer;
import core.interfaces.DoIApp;
import core.object.DoSourceFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File access. Paths starting with do_assets:// are read from the APK's assets and are never
 * created.
 */
public class DoIOHelper {
	public static final String ASSETS_PREFIX = "do_assets://";

	private static AssetManager getAssets() {
		return DoServiceContainer.getPageViewFactory().getAppContext().getAssets();
	}

	private static boolean isAsset(String path) {
		return path.startsWith(ASSETS_PREFIX);
	}

	private static String assetName(String path) {
		String name = path.substring(ASSETS_PREFIX.length());
		while (name.endsWith("/"))
			name = name.substring(0, name.length() - 1);
		return name;
	}

	/** A stream of the file, or of the asset for a do_assets:// path. */
	public static InputStream openInputStream(String path) throws IOException {
		return isAsset(path) ? getAssets().open(assetName(path)) : new FileInputStream(path);
	}

	public static String readText(InputStream input) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) != -1)
				bytes.write(buffer, 0, read);
			// The whole buffer is decoded at once, so a multibyte character split across two reads
			// stays intact.
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			// The stream is always closed here, even after a failed read.
			input.close();
		}
	}

	public static String readUTF8File(String path) throws IOException {
		return readText(openInputStream(path));
	}

	public static boolean existFile(String path) {
		if (!isAsset(path))
			return new File(path).isFile();
		try {
			// Assets offer no existence check, so opening the asset and closing it again is the
			// probe.
			openInputStream(path).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** An asset folder exists when it lists at least one entry. */
	public static boolean existDirectory(String path) {
		if (!isAsset(path))
			return new File(path).isDirectory();
		try {
			// list gives an empty array for a plain file or a missing folder, so an empty asset
			// folder also counts as missing.
			String[] names = getAssets().list(assetName(path));
			return names != null && names.length > 0;
		} catch (IOException e) {
			return false;
		}
	}

	public static void createDirectory(String path) {
		if (!isAsset(path))
			new File(path).mkdirs();
	}

	/** The text itself when it is an http(s) URL, else null. */
	public static String getHttpUrlPath(String text) {
		if (text == null)
			return null;
		String lower = text.trim().toLowerCase();
		// The scheme is matched without regard to case, but the trimmed text keeps its own case.
		return lower.startsWith("http://") || lower.startsWith("https://") ? text.trim() : null;
	}

	/**
	 * source:// and data:// resolve through the app's file systems; any other path is returned as
	 * it is.
	 */
	public static String getLocalFileFullPath(DoIApp app, String path) throws Exception {
		if (path == null)
			return null;
		if (path.startsWith("data://"))
			return app.getDataFS().getRootPath() + "/" + path.substring("data://".length());
		if (path.startsWith("source://")) {
			// The whole path, scheme included, is looked up in the source file system.
			DoSourceFile file = app.getSourceFS().getSourceByFileName(path);
			if (file == null)
				throw new Exception("文件不存在:" + path);
			return file.getFileFullName();
		}
		return path;
	}

	public static void unZipFolder(String zipPath, String outDir) throws IOException {
		File out = new File(outDir);
		ZipInputStream zip = new ZipInputStream(openInputStream(zipPath));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zip.getNextEntry()) != null) {
				// The entry name is joined to outDir unchanged.
				File target = new File(out, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A file's folder is created here too, because its directory entry may come later
				// in the archive or not at all.
				target.getParentFile().mkdirs();
				OutputStream output = new FileOutputStream(target);
				try {
					int read;
					while ((read = zip.read(buffer)) != -1)
						output.write(buffer, 0, read);
				} finally {
					output.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
