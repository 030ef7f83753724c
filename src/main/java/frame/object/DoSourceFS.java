package frame.object;

import core.DoServiceContainer;
import core.helper.DoIOHelper;
import core.interfaces.DoIApp;
import core.interfaces.DoISourceFS;
import core.object.DoSourceFile;

import java.util.Map;

/**
 * source://x is the app's mapping copy when that file exists, else its copy in the bundle. The
 * bundle's files are looked up in the file map when there is one, since listing assets is slow.
 */
public class DoSourceFS implements DoISourceFS {
	private final DoIApp app;

	public DoSourceFS(DoIApp app) {
		this.app = app;
	}

	@Override
	public String getMappingSourceRootPath() {
		return DoServiceContainer.getGlobal().getMappingSourceRootPath() + "/" + app.getAppID() + "/source";
	}

	@Override
	public String getDefaultRootPath() {
		return DoServiceContainer.getGlobal().getSourceRootPath() + "/" + app.getAppID() + "/source";
	}

	@Override
	public DoSourceFile getSourceByFileName(String fileName) {
		if (fileName == null)
			return null;
		if (fileName.startsWith("data://")) {
			String path = app.getDataFS().getRootPath() + "/" + fileName.substring("data://".length());
			return DoIOHelper.existFile(path) ? new DoSourceFile(fileName, path) : null;
		}
		// Any other scheme gives null.
		if (!fileName.startsWith("source://"))
			return null;
		String name = fileName.substring("source://".length());
		String mapping = getMappingSourceRootPath() + "/" + name;
		// A mapping copy wins over the bundle copy.
		if (DoIOHelper.existFile(mapping))
			return new DoSourceFile(fileName, mapping);
		String path = getDefaultRootPath() + "/" + name;
		Map<String, Boolean> files = DoServiceContainer.getGlobal().getAllExitFile();
		boolean exists;
		// The file map is keyed by path without ASSETS_PREFIX; only TRUE counts, so a missing key
		// means absent.
		if (files != null && path.startsWith(DoIOHelper.ASSETS_PREFIX))
			exists = Boolean.TRUE.equals(files.get(path.substring(DoIOHelper.ASSETS_PREFIX.length())));
		else
			exists = DoIOHelper.existFile(path);
		return exists ? new DoSourceFile(fileName, path) : null;
	}
}
