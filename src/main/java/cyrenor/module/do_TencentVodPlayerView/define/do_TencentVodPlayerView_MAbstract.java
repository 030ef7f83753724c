/*
 * Registers the component's script-visible properties when the model initialises; the view reads
 * them back by name, so these names must match the keys it checks.
 */
package cyrenor.module.do_TencentVodPlayerView.define;

import core.object.DoProperty;
import core.object.DoUIModule;

/**
 * 声明自定义扩展组件属性、事件
 */
public abstract class do_TencentVodPlayerView_MAbstract extends DoUIModule {

	protected do_TencentVodPlayerView_MAbstract() throws Exception {
        super();
    }

	@Override
	public void onInit() throws Exception {
        super.onInit();
        this.registProperty(new DoProperty("appId", DoProperty.PropertyDataType.String, "", false));
        this.registProperty(new DoProperty("fileId", DoProperty.PropertyDataType.String, "", false));
		this.registProperty(new DoProperty("path", DoProperty.PropertyDataType.String, "", false));
		this.registProperty(new DoProperty("placeHolderImage", DoProperty.PropertyDataType.String, "", false));
		// enableVod defaults to an empty string, which the view treats as enabled because it turns
		// VOD off only on the exact value "false".
		this.registProperty(new DoProperty("enableVod", DoProperty.PropertyDataType.Bool, "", false));

		this.registProperty(new DoProperty("autoPlay", DoProperty.PropertyDataType.Bool, "", true));
		this.registProperty(new DoProperty("enableCache", DoProperty.PropertyDataType.Bool, "", true));
		this.registProperty(new DoProperty("maxCacheItems", DoProperty.PropertyDataType.Number, "", true));
		// Only these two properties declare "false" as their default; autoPlay defaults to empty,
		// so the view autoplays only after autoPlay is set to "true".
		this.registProperty(new DoProperty("hideBackBtnWhenPortrait", DoProperty.PropertyDataType.Bool, "false", true));
		this.registProperty(new DoProperty("hideCaptureBtn", DoProperty.PropertyDataType.Bool, "false", true));
    }
}
