/*
 * Contract that maps a text key to its localized string and may throw.
 */
package core.interfaces;

public interface DoII18NEngine {
	String getText(String key) throws Exception;
}
