/*
 * Contract for an app's source files: it resolves a file name and gives two root paths.
 */
package core.interfaces;

import core.object.DoSourceFile;

public interface DoISourceFS {
	DoSourceFile getSourceByFileName(String fileName);

	String getMappingSourceRootPath();

	String getDefaultRootPath();
}
