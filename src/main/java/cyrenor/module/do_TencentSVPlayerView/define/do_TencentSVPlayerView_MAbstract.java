/*
 * Declares the player component's configurable properties so the framework can store them with
 * defaults. Each one is registered in onInit with a name, a data type, a default string and false
 * as the last argument.
 */
package cyrenor.module.do_TencentSVPlayerView.define;

import core.object.DoProperty;
import core.object.DoUIModule;

/**
 * 自定义扩展UIModule组件构件类
 * #如何调用组件自定义事件？可以通过如下方法触发事件：
 * this.model.getEventCenter().fireEvent(_messageName, jsonResult);
 * 参数解释：@_messageName字符串事件名称，@jsonResult传递事件参数对象
 * 获取DoInvokeResult对象方式new DoInvokeResult(this.model.getUniqueKey());
 */
public abstract class do_TencentSVPlayerView_MAbstract extends DoUIModule {

    protected do_TencentSVPlayerView_MAbstract() throws Exception {
        super();
    }

    /**
     * 初始化
     */
    @Override
    public void onInit() throws Exception {
        // The parent's setup runs before these registrations, and the subclass model inherits them
        // all through this override.
        super.onInit();
        //注册属性
        this.registProperty(new DoProperty("appId", DoProperty.PropertyDataType.String, "", false));
        this.registProperty(new DoProperty("fileId", DoProperty.PropertyDataType.String, "", false));
        // VOD playback stays on unless the value is exactly "false", which is how the view tests
        // it.
        this.registProperty(new DoProperty("enableVod", DoProperty.PropertyDataType.Bool, "true", false));
        this.registProperty(new DoProperty("path", DoProperty.PropertyDataType.String, "", false));
        this.registProperty(new DoProperty("placeHolderImage", DoProperty.PropertyDataType.String, "", false));
        this.registProperty(new DoProperty("autoPlay", DoProperty.PropertyDataType.Bool, "false", false));
        this.registProperty(new DoProperty("loopPlay", DoProperty.PropertyDataType.Bool, "false", false));
        //缓存设置
        this.registProperty(new DoProperty("enableCache", DoProperty.PropertyDataType.Bool, "true", false));
        // An empty default leaves the view's own cache directory in place until this property is
        // changed.
        this.registProperty(new DoProperty("cacheDirect", DoProperty.PropertyDataType.String, "", false));
        // The default of "5" matches the fallback the view uses when a changed maxCacheItems value
        // is not a number.
        this.registProperty(new DoProperty("maxCacheItems", DoProperty.PropertyDataType.Number, "5", false));
    }

}
