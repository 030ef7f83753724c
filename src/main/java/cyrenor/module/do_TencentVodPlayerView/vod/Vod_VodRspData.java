package cyrenor.module.do_TencentVodPlayerView.vod;

/**
 * What the video cloud knows about a fileId, handed to onLoadVideoInfo.
 */
public class Vod_VodRspData {
	// 视频地址
	public String url;
	// 视频标题
	public String title;
	// 视频封面
	public String cover;
	// 视频时长 (seconds, rounded)
	public int duration;
}
