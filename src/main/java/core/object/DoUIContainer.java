/*
 * Turns a JSON UI description into a tree of DoUIModule objects and native views, and indexes them
 * by id. loadFromContent fixes the zoom from the parent or from the screen, registers the
 * container with its page, then calls build. build recurses depth first: it creates the module
 * through the UI module factory, sets its properties, binds and loads its view, attaches it to the
 * parent's view group and redraws it, then builds its children. dispose releases every indexed
 * module.
 */
package core.object;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import core.DoServiceContainer;
import core.interfaces.DoIPage;
import core.interfaces.DoIUIModuleFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The UI tree of one `.ui` file: {"id", "type", "x", "y", "width", "height", other properties,
 * "views": [children]}. Script reaches its views as "<container id>.<view id>".
 */
public class DoUIContainer {
	/**
	 * Shared by all containers, so ids generated in one process do not repeat.
	 */
	private static final AtomicInteger COUNTER = new AtomicInteger();
	private final DoIPage page;
	/**
	 * Every module this container built, keyed by its id; a later duplicate id replaces the
	 * earlier entry.
	 */
	private final Map<String, DoUIModule> views = new HashMap<String, DoUIModule>();
	private String id;
	private DoUIModule rootView;
	private String defaultScriptFile;
	/**
	 * Scale factors from design size to screen size; they stay 1 when no positive design size is
	 * known.
	 */
	private double xZoom = 1;
	private double yZoom = 1;

	public DoUIContainer(DoIPage page) {
		this.page = page;
	}

	/**
	 * Builds the tree. A null id gets a generated one. With a parent, the tree takes the parent's
	 * zoom and its root view is added to the parent's view; otherwise the zoom is the screen size
	 * over the page's design size (the root's size when the page has none).
	 */
	public void loadFromContent(String content, String containerId, DoUIModule parent) throws Exception {
		JSONObject root = new JSONObject(content);
		// Generated ids come from the shared COUNTER, so the first unnamed container is "c1" and
		// the next is "c2".
		id = containerId != null ? containerId : "c" + COUNTER.incrementAndGet();
		if (parent != null) {
			xZoom = parent.getXZoom();
			yZoom = parent.getYZoom();
		} else {
			// Example: a design width of 360 on a 1080-pixel-wide screen gives xZoom 3.0, so a
			// view at x 10 lands at 30 pixels. A width that is missing or 0 reads as -1 or 0 and
			// leaves the zoom at 1.
			int designWidth = page.getDesignScreenWidth() > 0 ? page.getDesignScreenWidth() : root.optInt("width", -1);
			int designHeight = page.getDesignScreenHeight() > 0 ? page.getDesignScreenHeight() : root.optInt("height", -1);
			// The screen size comes from the current Activity's display metrics, so the page view
			// factory must already hold an Activity.
			DisplayMetrics dm = DoServiceContainer.getPageViewFactory().getAppContext().getResources().getDisplayMetrics();
			if (designWidth > 0)
				xZoom = (double) dm.widthPixels / designWidth;
			if (designHeight > 0)
				yZoom = (double) dm.heightPixels / designHeight;
		}
		// The container registers with the page before its views exist, so it stays registered
		// even when build throws.
		page.registUIContainer(this);
		rootView = build(root, parent);
	}

	private DoUIModule build(JSONObject json, DoUIModule parent) throws Exception {
		DoIUIModuleFactory factory = DoServiceContainer.getUIModuleFactory();
		String type = json.getString("type");
		DoUIModule module = factory.createUIModule(type);
		// A type the factory cannot create (null) stops the whole load with an exception; modules
		// built before that stay indexed.
		if (module == null)
			throw new Exception("未知的UI类型:" + type);
		// A view without an id is stored under the empty string, so several such views overwrite
		// one another in the index.
		module.setID(json.optString("id", ""));
		module.setCurrentPage(page);
		module.setUIContainer(this);
		views.put(module.getID(), module);
		// Every key except the child list is passed on as text, so a number 100 becomes "100".
		// setPropertyValues then drops any key the module did not register.
		Map<String, String> values = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!"views".equals(key))
				values.put(key, json.get(key).toString());
		}
		module.setPropertyValues(values);
		factory.bindUIModuleView(module);
		// After binding, the view gets loadView and then one onPropertiesChanged with every
		// registered property, so it also sees defaults and not only the JSON values.
		if (module.getCurrentUIModuleView() != null) {
			module.getCurrentUIModuleView().loadView(module);
			module.getCurrentUIModuleView().onPropertiesChanged(valuesOf(module));
		}
		// Only views whose parent view is a ViewGroup are attached. The module view must be an
		// Android View, or the cast throws a ClassCastException.
		if (parent != null && parent.getCurrentUIModuleView() instanceof ViewGroup && module.getCurrentUIModuleView() != null)
			((ViewGroup) parent.getCurrentUIModuleView()).addView((View) module.getCurrentUIModuleView());
		// The redraw happens after attaching and before the children are built, so a container
		// view is redrawn while still empty.
		if (module.getCurrentUIModuleView() != null)
			module.getCurrentUIModuleView().onRedraw();
		// Children are built in array order with this module as parent, so each child is attached
		// to this module's view.
		JSONArray children = json.optJSONArray("views");
		if (children != null) {
			for (int i = 0; i < children.length(); i++)
				build(children.getJSONObject(i), module);
		}
		return module;
	}

	/**
	 * Snapshot of the current value of every registered property, used for the first full
	 * onPropertiesChanged.
	 */
	private static Map<String, String> valuesOf(DoUIModule module) {
		Map<String, String> values = new HashMap<String, String>();
		for (String name : module.getProperties().keySet())
			values.put(name, module.getPropertyValue(name));
		return values;
	}

	public void loadDefaultScriptFile(String pageSourceFile) {
		this.defaultScriptFile = pageSourceFile;
	}

	public String getId() {
		return id;
	}

	public DoUIModule getRootView() {
		return rootView;
	}

	public DoUIModule getUIModuleByID(String viewId) {
		return views.get(viewId);
	}

	public double getXZoom() {
		return xZoom;
	}

	public double getYZoom() {
		return yZoom;
	}

	/**
	 * Disposes each module in the index and empties it; id and rootView are left as they were.
	 */
	public void dispose() {
		for (DoUIModule module : views.values())
			module.dispose();
		views.clear();
	}
}
