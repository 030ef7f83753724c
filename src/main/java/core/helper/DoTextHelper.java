package core.helper;

public class DoTextHelper {
	/** The integer the text holds, or defaultValue when it holds none. */
	public static int strToInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
