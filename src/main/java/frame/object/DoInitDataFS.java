/*
 * Holds the init-data folder for one app, whose path is the global init-data root, then "/", then
 * the app ID, and creates that folder when the object is built if it is missing; dispose clears
 * the path, so getRootPath returns null afterwards.
 */
package frame.object;

import core.DoServiceContainer;
import core.helper.DoIOHelper;
import core.interfaces.DoIApp;
import core.interfaces.DoIInitDataFS;

public class DoInitDataFS implements DoIInitDataFS {

	private String rootPath;
	private DoIApp app;

	public DoInitDataFS(DoIApp app) {
		this.app = app;
		this.rootPath = DoServiceContainer.getGlobal().getInitDataRootPath() + "/" + this.app.getAppID();

		if (!DoIOHelper.existDirectory(rootPath))
			DoIOHelper.createDirectory(rootPath);
	}

	@Override
	public void dispose() {
		rootPath = null;
	}

	@Override
	public DoIApp getCurrentApp() {
		return app;
	}

	@Override
	public String getRootPath() {
		return rootPath;
	}
}
