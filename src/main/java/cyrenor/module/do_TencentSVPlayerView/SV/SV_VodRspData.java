package cyrenor.module.do_TencentSVPlayerView.SV;

/**
 * 视频信息
 */
public class SV_VodRspData {
    //视频地址
    public String url;
    //视频标题
    public String title;
    //视频封面
    public String cover;
    //视频时长
    public int duration;
}
