package cyrenor.module.do_TencentSVPlayerView.SV;

/**
 * The video about to be played by fileId: its app id and file id as the script gave them. The
 * cache records the resolved path under appId + fileId.
 */
public class SV_TXPlayerAuthParam {
    /**
     * Stored as given; nothing here checks either field for null or empty.
     */
    public String appId;
    public String fileId;
}
