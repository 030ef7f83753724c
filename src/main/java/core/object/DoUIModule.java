/*
 * Base model of a UI module: a registry of declared properties with text values, the links to its
 * page, container and native view, and script method dispatch. onInit registers six common
 * properties with their defaults. setPropertyValues filters the values, lets the view veto them,
 * stores them and then notifies the view. The geometry getters scale the stored design numbers by
 * the container's zoom. invokeSyncMethod handles set, get and redraw itself, then tries the
 * superclass and finally the view.
 */
package core.object;

import core.interfaces.DoIPage;
import core.interfaces.DoIScriptEngine;
import core.interfaces.DoIUIModuleView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A module shown on a page. Its properties are kept as text in design pixels; the view turns them
 * into real pixels with the container's zoom.
 */
public class DoUIModule extends DoModule {
	/**
	 * LinkedHashMap keeps declaration order, so the common properties come first when iterating.
	 */
	private Map<String, DoProperty> properties;
	/**
	 * The current value of each property as text; it starts at the default when the property is
	 * registered.
	 */
	private Map<String, String> propertyValues;
	private DoIUIModuleView currentUIModuleView;
	private DoIPage currentPage;
	private DoUIContainer uiContainer;
	private String id;

	public DoUIModule() throws Exception {
		super();
	}

	@Override
	public void onInit() throws Exception {
		super.onInit();
		// Both maps are created here rather than where they are declared, so registProperty must
		// not run before onInit.
		properties = new LinkedHashMap<String, DoProperty>();
		propertyValues = new HashMap<String, String>();
		registProperty(new DoProperty("x", DoProperty.PropertyDataType.Number, "0", false));
		registProperty(new DoProperty("y", DoProperty.PropertyDataType.Number, "0", false));
		// -1 is the fill-parent marker that getWidth and getHeight check for.
		registProperty(new DoProperty("width", DoProperty.PropertyDataType.Number, "-1", false));
		registProperty(new DoProperty("height", DoProperty.PropertyDataType.Number, "-1", false));
		registProperty(new DoProperty("visible", DoProperty.PropertyDataType.Bool, "true", false));
		registProperty(new DoProperty("bgColor", DoProperty.PropertyDataType.String, "", false));
	}

	/**
	 * Registering a name again replaces its declaration and resets its value to the new default.
	 */
	public void registProperty(DoProperty property) throws Exception {
		properties.put(property.getName(), property);
		propertyValues.put(property.getName(), property.getDefaultValue());
	}

	public Map<String, DoProperty> getProperties() {
		return properties;
	}

	public String getPropertyValue(String name) {
		return propertyValues.get(name);
	}

	/**
	 * Unknown names are ignored. A value the view refuses in onPropertiesChanging is not kept.
	 */
	public void setPropertyValue(String name, String value) throws Exception {
		Map<String, String> changed = new HashMap<String, String>();
		changed.put(name, value);
		setPropertyValues(changed);
	}

	/**
	 * Example: {x: "5", foo: "1", bgColor: null} becomes {x: "5", bgColor: ""}, and foo is
	 * dropped. When nothing is left, the view is not called. The change is all or nothing: if the
	 * view refuses it, every old value stays.
	 */
	public void setPropertyValues(Map<String, String> values) {
		Map<String, String> changed = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (properties.containsKey(entry.getKey()))
				changed.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		if (changed.isEmpty())
			return;
		// Without a view, values are stored with no veto.
		if (currentUIModuleView != null && !currentUIModuleView.onPropertiesChanging(changed))
			return;
		propertyValues.putAll(changed);
		// The view receives only the changed entries, not the full set.
		if (currentUIModuleView != null)
			currentUIModuleView.onPropertiesChanged(changed);
	}

	/**
	 * A missing or unparseable value, such as "" or null, counts as 0.
	 */
	private double getNumber(String name) {
		try {
			return Double.parseDouble(getPropertyValue(name));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * A module outside any container uses a scale of 1.
	 */
	public double getXZoom() {
		return uiContainer == null ? 1 : uiContainer.getXZoom();
	}

	public double getYZoom() {
		return uiContainer == null ? 1 : uiContainer.getYZoom();
	}

	/**
	 * Example: x "10" with an xZoom of 2.5 gives 25 pixels.
	 */
	public double getX() {
		return getNumber("x") * getXZoom();
	}

	public double getY() {
		return getNumber("y") * getYZoom();
	}

	/** Real width in pixels, or -1 (fill the parent) when the design width is -1. */
	public double getWidth() {
		// Any negative design width, not only -1, yields -1. Example: "200" with an xZoom of 1.5
		// gives 300, while "" parses to 0 and gives 0.
		double w = getNumber("width");
		return w < 0 ? -1 : w * getXZoom();
	}

	/** Real height in pixels, or -1 (fill the parent) when the design height is -1. */
	public double getHeight() {
		double h = getNumber("height");
		return h < 0 ? -1 : h * getYZoom();
	}

	public DoIUIModuleView getCurrentUIModuleView() {
		return currentUIModuleView;
	}

	public void setCurrentUIModuleView(DoIUIModuleView view) {
		this.currentUIModuleView = view;
	}

	public DoIPage getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(DoIPage page) {
		this.currentPage = page;
	}

	public DoUIContainer getUIContainer() {
		return uiContainer;
	}

	public void setUIContainer(DoUIContainer container) {
		this.uiContainer = container;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	/**
	 * Called once the page has its view tree and script.
	 */
	public void didLoadView() throws Exception {
	}

	/**
	 * set({name: value}), get({name}) or get({names: [...]}) and redraw() are common to every UI module; any other name goes
	 * to the view.
	 */
	@Override
	public boolean invokeSyncMethod(String method, JSONObject params, DoIScriptEngine scriptEngine, DoInvokeResult result) throws Exception {
		// Every parameter is turned into text, and setPropertyValues then ignores unknown names,
		// so {x: 10, foo: 1} sets only x, to "10".
		if ("set".equals(method)) {
			Map<String, String> values = new HashMap<String, String>();
			Iterator<String> keys = params.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				values.put(key, params.get(key).toString());
			}
			setPropertyValues(values);
			return true;
		}
		if ("get".equals(method)) {
			// With a names array, the result is a JSON object mapping each name to its value.
			// Otherwise the single name's value becomes the result text, which is null for an
			// unknown name.
			JSONArray names = params.optJSONArray("names");
			if (names == null) {
				result.setResultText(getPropertyValue(params.optString("name", "")));
			} else {
				JSONObject values = new JSONObject();
				for (int i = 0; i < names.length(); i++)
					values.put(names.getString(i), getPropertyValue(names.getString(i)));
				result.setResultNode(values);
			}
			return true;
		}
		if ("redraw".equals(method)) {
			if (currentUIModuleView != null)
				currentUIModuleView.onRedraw();
			return true;
		}
		// The superclass's methods take precedence over the view's; false means nobody handled the
		// call.
		if (super.invokeSyncMethod(method, params, scriptEngine, result))
			return true;
		return currentUIModuleView != null && currentUIModuleView.invokeSyncMethod(method, params, scriptEngine, result);
	}

	@Override
	public boolean invokeAsyncMethod(String method, JSONObject params, DoIScriptEngine scriptEngine, String callbackName) throws Exception {
		// Same order as the sync path: the superclass first, then the view.
		if (super.invokeAsyncMethod(method, params, scriptEngine, callbackName))
			return true;
		return currentUIModuleView != null && currentUIModuleView.invokeAsyncMethod(method, params, scriptEngine, callbackName);
	}

	@Override
	public void dispose() {
		// The view is told to dispose and is unlinked before the superclass cleanup, so later
		// property changes no longer reach it.
		if (currentUIModuleView != null) {
			currentUIModuleView.onDispose();
			currentUIModuleView = null;
		}
		super.dispose();
	}
}
