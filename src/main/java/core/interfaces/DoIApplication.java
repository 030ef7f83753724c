/*
 * Contract for an application object that accepts the path of a crash log file.
 */
package core.interfaces;

public interface DoIApplication {
	void setCrashLogFile(String path);
}
