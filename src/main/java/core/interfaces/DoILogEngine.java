/*
 * Contract for logging errors, info and debug text, with a debug switch and a designer address.
 */
package core.interfaces;

public interface DoILogEngine {
	void writeError(String text, Exception e);

	void writeInfo(String tag, String text);

	void writeDebug(String text);

	void setDebugModel(boolean debug);

	void setDesignerIpAndPort(String ip, String port);
}
