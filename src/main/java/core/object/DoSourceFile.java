package core.object;

import core.helper.DoIOHelper;

/**
 * A file of an app, known by its script name (source://..., data://...) and its resolved path.
 */
public class DoSourceFile {
	/**
	 * fileName is the script name; fileFullName is the resolved path that reads use.
	 */
	private final String fileName;
	private final String fileFullName;

	public DoSourceFile(String fileName, String fileFullName) {
		this.fileName = fileName;
		this.fileFullName = fileFullName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileFullName() {
		return fileFullName;
	}

	public String getTxtContent() throws Exception {
		// Reads the whole file as UTF-8 on every call; nothing is cached.
		return DoIOHelper.readUTF8File(fileFullName);
	}
}
