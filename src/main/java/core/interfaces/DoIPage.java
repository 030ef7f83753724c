/*
 * Contract of one page: its design resolution, which DoUIContainer uses for zoom when positive,
 * and its display flags. It also holds data passed in, its root UI container and script engine,
 * page events, a page-scoped multiton registry, its app, and the UI containers registered by id.
 */
package core.interfaces;

import core.object.DoMultitonModule;
import core.object.DoUIContainer;
import core.object.DoUIModule;

public interface DoIPage {
	void setDesignScreenResolution(int width, int height);

	int getDesignScreenWidth();

	int getDesignScreenHeight();

	void setTransparent(boolean transparent);

	boolean isTransparent();

	void setFullScreen(boolean fullScreen);

	void setData(String data);

	void loadRootUiContainer() throws Exception;

	DoUIModule getRootView();

	void loadScriptEngine(String uiPath, String scriptType, String fileFullName) throws Exception;

	/** data is a JSONObject, a String or null. */
	void fireEvent(String eventName, Object data);

	void dispose();

	DoMultitonModule createMultitonModule(String typeID, String address) throws Exception;

	boolean deleteMultitonModule(String uniqueKey) throws Exception;

	DoMultitonModule getMultitonModule(String uniqueKey);

	DoIApp getCurrentApp();

	/**
	 * DoUIContainer.loadFromContent calls this before it builds its views.
	 */
	void registUIContainer(DoUIContainer container);

	DoUIContainer getUIContainer(String id);
}
