package core.object;

/**
 * A property that a UI module declares: its name, data type, default value and read-only flag.
 */
public class DoProperty {
	/**
	 * Number values are kept as text and parsed by DoUIModule; text that does not parse reads as
	 * 0.
	 */
	public enum PropertyDataType {
		String, Bool, Number
	}

	private final String name;
	private final PropertyDataType type;
	/**
	 * Also the property's starting value once it is registered on a module.
	 */
	private final String defaultValue;
	private final boolean readOnly;

	public DoProperty(String name, PropertyDataType type, String defaultValue, boolean readOnly) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
		this.readOnly = readOnly;
	}

	public String getName() {
		return name;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
