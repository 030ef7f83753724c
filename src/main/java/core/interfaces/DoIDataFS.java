/*
 * Contract for an app's data file system, giving only its root path.
 */
package core.interfaces;

public interface DoIDataFS {
	String getRootPath();
}
