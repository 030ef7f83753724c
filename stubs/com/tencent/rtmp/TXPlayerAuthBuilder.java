// Stand-in for the player SDK (com.tencent.rtmp), not the SDK itself: written from what the two player views call.
package com.tencent.rtmp;

/**
 * Names a video of the video cloud: an app id and a file id. An app id of 0 means "not set"; the
 * lookup in TXVodCloud then searches every app of the index.
 */
public class TXPlayerAuthBuilder {
	private int appId;
	private String fileId;

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getAppId() {
		return appId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileId() {
		return fileId;
	}
}
