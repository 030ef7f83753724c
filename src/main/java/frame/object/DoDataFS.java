/*
 * Fixes an app's data root once, at construction, and creates that folder if it is missing;
 * getRootPath returns that path unchanged.
 */
package frame.object;

import core.DoServiceContainer;
import core.helper.DoIOHelper;
import core.interfaces.DoIApp;
import core.interfaces.DoIDataFS;

/**
 * data://x of an app is <data root>/<app id>/x.
 */
public class DoDataFS implements DoIDataFS {
	private final String rootPath;

	public DoDataFS(DoIApp app) {
		rootPath = DoServiceContainer.getGlobal().getDataRootPath() + "/" + app.getAppID();
		if (!DoIOHelper.existDirectory(rootPath))
			DoIOHelper.createDirectory(rootPath);
	}

	@Override
	public String getRootPath() {
		return rootPath;
	}
}
