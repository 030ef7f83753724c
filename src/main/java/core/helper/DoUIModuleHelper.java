package core.helper;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import core.object.DoUIModule;

import java.util.Map;

public class DoUIModuleHelper {
	/** "#RRGGBB", "#AARRGGBB" or a color name; defaultColor for null or bad text. */
	public static int getColorFromString(String text, int defaultColor) {
		if (text == null || text.length() == 0)
			return defaultColor;
		try {
			return Color.parseColor(text);
		} catch (Exception e) {
			return defaultColor;
		}
	}

	/** Applies the properties every UI module has: position, size, visible and bgColor. */
	public static void handleBasicViewProperChanged(DoUIModule module, Map<String, String> changedValues) {
		View view = (View) module.getCurrentUIModuleView();
		if (changedValues.containsKey("visible"))
			view.setVisibility("false".equals(changedValues.get("visible")) ? View.GONE : View.VISIBLE);
		if (changedValues.containsKey("bgColor"))
			view.setBackgroundColor(getColorFromString(changedValues.get("bgColor"), Color.TRANSPARENT));
		if (changedValues.containsKey("x") || changedValues.containsKey("y") || changedValues.containsKey("width") || changedValues.containsKey("height"))
			view.setLayoutParams(getLayoutParams(module));
	}

	/** The module's real position and size; -1 fills the parent. */
	public static ViewGroup.LayoutParams getLayoutParams(DoUIModule module) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) module.getWidth(), (int) module.getHeight());
		params.leftMargin = (int) module.getX();
		params.topMargin = (int) module.getY();
		return params;
	}
}
