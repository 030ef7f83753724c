/*
 * Embeds a video player in a page-based script UI. Script calls pause, resume and play go to the
 * inherited player, and property changes update cover, loop and cache settings. Player callbacks
 * become cover images and a "playProgress" event. The constructor hooks activity lifecycle
 * forwarding, and loadView must run before anything that reads the model. onRedraw loads a cover
 * and may autoplay. The "enableVod" property selects the source: when it is "false", the "path"
 * property is played; otherwise appId and fileId are looked up in a JSON cache file, falling back
 * to playback by file id. onDispose undoes the listener registration.
 */
package cyrenor.module.do_TencentSVPlayerView.implement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tencent.rtmp.TXPlayerAuthBuilder;

import core.DoServiceContainer;
import core.helper.DoIOHelper;
import core.helper.DoImageLoadHelper;
import core.helper.DoTextHelper;
import core.helper.DoUIModuleHelper;
import core.interfaces.DoBaseActivityListener;
import core.interfaces.DoIPageView;
import core.interfaces.DoIScriptEngine;
import core.interfaces.DoIUIModuleView;
import core.object.DoEventCenter;
import core.object.DoInvokeResult;
import core.object.DoUIModule;

import cyrenor.module.do_TencentSVPlayerView.SV.SV_SuperVideoPlayer;
import cyrenor.module.do_TencentSVPlayerView.SV.SV_TXPlayerAuthParam;
import cyrenor.module.do_TencentSVPlayerView.SV.SV_VodRspData;
import cyrenor.module.do_TencentSVPlayerView.define.do_TencentSVPlayerView_IMethod;
import cyrenor.module.do_TencentSVPlayerView.define.do_TencentSVPlayerView_MAbstract;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义扩展UIView组件实现类，此类必须继承相应VIEW类，并实现DoIUIModuleView,do_TencentSVPlayerView_IMethod接口；
 * #如何调用组件自定义事件？可以通过如下方法触发事件：
 * this.model.getEventCenter().fireEvent(_messageName, jsonResult);
 * 参数解释：@_messageName字符串事件名称，@jsonResult传递事件参数对象
 * 获取DoInvokeResult对象方式new DoInvokeResult(this.model.getUniqueKey());
 */
public class do_TencentSVPlayerView_View extends SV_SuperVideoPlayer implements DoIUIModuleView, do_TencentSVPlayerView_IMethod, DoBaseActivityListener {

    /**
     * 每个UIview都会引用一个具体的model实例；
     */
    private do_TencentSVPlayerView_MAbstract model;

    /**
     * Used to post work to the UI thread, to unregister the lifecycle listener and to clear the
     * window flag on dispose.
     */
    Activity mContext = null;

    /**
     * The context must be both an Activity and a DoIPageView; any other context fails the casts
     * with ClassCastException.
     */
    public do_TencentSVPlayerView_View(Context context) {
        super(context);
        mContext = (Activity) context;
        DoIPageView doIPageView = (DoIPageView) mContext;
        // Registering here makes the activity's onResume and onPause reach this view; onDispose
        // removes the registration.
        doIPageView.registActivityListener(this);
    }

    /**
     * 初始化加载view准备,_doUIModule是对应当前UIView的model实例
     */
    @Override
    public void loadView(DoUIModule _doUIModule) throws Exception {
        // Every later method reads properties through this field, so it must be set before
        // onRedraw or any script call.
        this.model = (do_TencentSVPlayerView_MAbstract) _doUIModule;
        setVideoPlayCallback(mVideoPlayCallback);
        // Default cache directory, resolved against the current app; a later "cacheDirect" change
        // replaces it.
        this.cachePath = DoIOHelper.getLocalFileFullPath(model.getCurrentPage().getCurrentApp(),"data://do_TencentSVPlayerView");
    }

    private SV_SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SV_SuperVideoPlayer.VideoPlayCallbackImpl() {
        @Override
        public void onCloseVideo() {
            onDestroy();
        }

        @Override
        public void onSwitchPageType() {
        }

        @Override
        public void onPlayFinish() {
        }

        @Override
        public void onBack() {
        }

        @Override
        public void onLoadVideoInfo(SV_VodRspData data) {
            String coverUrl = data.cover;
            try {
                // Exceptions are printed and swallowed so a bad cover never propagates back into
                // the player callback.
                setCover(coverUrl);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onPlay() {
            try {
                // Starting playback from the player reuses the same source selection as the script
                // play method.
                startPlay();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onProgress(double current, double total) {
            try {
                firePlayProgress(current, total);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onPlayError() {
            try {
                // On a playback error, the placeholder image replaces the cover.
                String coverUrl = model.getPropertyValue("placeHolderImage");
                setCover(coverUrl);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds a result keyed by the model's unique key and fires "playProgress" with currentTime
     * and totalTime strings in seconds.
     */
    private void firePlayProgress(double current, double total) throws JSONException {
        DoInvokeResult _invokeResult = new DoInvokeResult(getModel().getUniqueKey());
        JSONObject jsonObject = new JSONObject();
        // The player reports milliseconds; this formats seconds with two decimals, e.g. 83456 ms
        // gives "83.46" (a '.' whatever the device's locale).
        DecimalFormat df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
        //progress
        jsonObject.put("currentTime", df.format(current/1000));
        // For example, a total of 600000 ms becomes "600.00".
        jsonObject.put("totalTime", df.format(total/1000));
        _invokeResult.setResultNode(jsonObject);
        DoEventCenter eventCenter = getModel().getEventCenter();
        // With no event center, the progress update is dropped without error.
        if (eventCenter != null)
            eventCenter.fireEvent("playProgress", _invokeResult);
    }

    /**
     * 动态修改属性值时会被调用，方法返回值为true表示赋值有效，并执行onPropertiesChanged，否则不进行赋值；
     *
     * @_changedValues<key， value>属性集（key名称、value值）；
     */
    @Override
    public boolean onPropertiesChanging(Map<String, String> _changedValues) {
        // Every change is accepted, so onPropertiesChanged always follows.
        return true;
    }

    /**
     * 属性赋值成功后被调用，可以根据组件定义相关属性值修改UIView可视化操作；
     *
     * @_changedValues<key， value>属性集（key名称、value值）；
     */
    @Override
    public void onPropertiesChanged(Map<String, String> _changedValues) {
        // Common view properties are applied first; the module's own keys are handled below.
        DoUIModuleHelper.handleBasicViewProperChanged(this.model, _changedValues);
        if(_changedValues.containsKey("placeHolderImage")){
            try {
                // The placeholder is shown at once only when VOD is off; with VOD on, the cover
                // comes from onRedraw or the loaded video info.
                if(getModel().getPropertyValue("enableVod").equals("false")){
                    setCover(_changedValues.get("placeHolderImage"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(_changedValues.containsKey("loopPlay")){
            // Only the exact string "true" turns looping on.
            mTxplayer.setLoop("true".equals(_changedValues.get("loopPlay")));
        }

        if(_changedValues.containsKey("enableCache")){
            // Only "false" turns caching off; any other value turns it on again.
            this.enabledCache = !_changedValues.get("enableCache").equals("false");
        }

        if (_changedValues.containsKey("cacheDirect")) {
            try {
                // The new directory is resolved against the current app; if resolution throws, the
                // previous cachePath is kept.
                this.cachePath = DoIOHelper.getLocalFileFullPath(model.getCurrentPage().getCurrentApp(), _changedValues.get("cacheDirect"));
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        if (_changedValues.containsKey("maxCacheItems")) {
            // A non-numeric value falls back to 5.
            this.maxCache = DoTextHelper.strToInt(_changedValues.get("maxCacheItems"),5);
        }

    }

    /**
     * 同步方法，JS脚本调用该组件对象方法时会被调用，可以根据_methodName调用相应的接口实现方法；
     *
     * @_methodName 方法名称
     * @_dictParas 参数（K,V），获取参数值使用API提供DoJsonHelper类；
     * @_scriptEngine 当前Page JS上下文环境对象
     * @_invokeResult 用于返回方法结果对象
     */
    @Override
    public boolean invokeSyncMethod(String _methodName, JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception {
        // Returning true tells the framework the name was handled; false means this view has no
        // such sync method.
        if ("pause".equals(_methodName)) {
            pause(_dictParas, _scriptEngine, _invokeResult);
            return true;
        }
        if ("resume".equals(_methodName)) {
            resume(_dictParas, _scriptEngine, _invokeResult);
            return true;
        }
        return false;
    }

    /**
     * 异步方法（通常都处理些耗时操作，避免UI线程阻塞），JS脚本调用该组件对象方法时会被调用，可以根据_methodName调用相应的接口实现方法；
     *
     * @_methodName 方法名称
     * @_dictParas 参数（K,V），获取参数值使用API提供DoJsonHelper类；
     * @_scriptEngine 当前page JS上下文环境
     * @_callbackFuncName 回调函数名 #如何执行异步方法回调？可以通过如下方法：
     * _scriptEngine.callback(_callbackFuncName, _invokeResult);
     * 参数解释：@_callbackFuncName回调函数名，@_invokeResult传递回调函数参数对象；
     * 获取DoInvokeResult对象方式new DoInvokeResult(this.model.getUniqueKey());
     */
    @Override
    public boolean invokeAsyncMethod(String _methodName, JSONObject _dictParas, DoIScriptEngine _scriptEngine, String _callbackFuncName) throws Exception {
        // The play work runs on the calling thread; only path playback is posted to the UI thread.
        if ("play".equals(_methodName)) {
            play(_dictParas, _scriptEngine, _callbackFuncName);
            return true;
        }
        return false;
    }

    /**
     * 释放资源处理，前端JS脚本调用closePage或执行removeui时会被调用；
     */
    @Override
    public void onDispose() {
        // The player is torn down first, then the lifecycle listener is removed, then the
        // keep-screen-on flag is cleared from the window.
        onDestroy();
        ((DoIPageView) mContext).unregistActivityListener(this);
        mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 重绘组件，构造组件时由系统框架自动调用；
     * 或者由前端JS脚本调用组件onRedraw方法时被调用（注：通常是需要动态改变组件（X、Y、Width、Height）属性时手动调用）
     */
    @Override
    public void onRedraw() {
        try{
            // Any value other than "false" counts as VOD enabled.
            if(!getModel().getPropertyValue("enableVod").equals("false")){
                // A cover by appId and fileId is only requested when both are non-empty; otherwise
                // the placeholder image is used.
                if(getModel().getPropertyValue("appId").length() != 0 && getModel().getPropertyValue("fileId").length() != 0) {
                    getCoverUrl(getModel().getPropertyValue("appId"),getModel().getPropertyValue("fileId"));
                }else {
                    setCover(getModel().getPropertyValue("placeHolderImage"));
                }
            }
            // The cache settings are applied on each redraw, before any autoplay starts.
            this.setCache();
            if (getModel().getPropertyValue("autoPlay").equals("true")) {
                // Autoplay runs only when autoPlay is exactly "true".
                startPlay();
            }
        }catch (Exception e){
           // An exception skips the remaining steps in the block, but layout parameters are still
           // applied below.
           e.printStackTrace();
        }
        // Position and size from the model are applied on every redraw, even after a failure
        // above.
        this.setLayoutParams(DoUIModuleHelper.getLayoutParams(this.model));
    }
    
    /**
     * 获取当前model实例
     */
    @Override
    public DoUIModule getModel() {
        return model;
    }

    @Override
    public void pause(JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception {
        // The script parameters are ignored; the inherited player pause does the work.
        pause();
    }

    @Override
    public void resume(JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception {
        resume();
    }

    @Override
    public void play(JSONObject _dictParas, DoIScriptEngine _scriptEngine, String _callbackFuncName) throws Exception {
        startPlay();
    }

    @Override
    public void onResume() {
        // Resuming the activity resumes the player, and pausing it pauses the player.
        resume();
    }

    @Override
    public void onPause() {
        pause();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    /**
     * Remote URLs load asynchronously and local paths load synchronously. Both are sized to the
     * model's width and height and shown in the cover image view.
     */
    private void setCover(String coverpath) throws Exception {
        //是否远程图片
        if(DoIOHelper.getHttpUrlPath(coverpath)!=null)
        {
            DoImageLoadHelper.getInstance().loadURL(coverpath, "temporary", (int)model.getWidth(), (int)model.getHeight(), new DoImageLoadHelper.OnPostExecuteListener() {
                @Override
                public void onResultExecute(Bitmap bitmap, String url) {
                    // A failed load leaves the current cover unchanged.
                    if (bitmap != null) {
                        //确保返回的图片路径和当前需要加载的相同
                        if (url.equals(coverpath))
                            mCoverImage.setImageBitmap(bitmap);
                    }
                }
            });
        }else {
            //加载本地图片
            String path=DoIOHelper.getLocalFileFullPath(model.getCurrentPage().getCurrentApp(), coverpath);
            Bitmap bitmap = DoImageLoadHelper.getInstance().loadLocal(path, (int)model.getWidth(), (int)model.getHeight());
            mCoverImage.setImageBitmap(bitmap);
        }
    }

    /**
     * With VOD off, only a non-empty "path" starts playback. With VOD on, both ids must be
     * non-empty; otherwise nothing plays.
     */
    private void startPlay() throws Exception {
        if(model.getPropertyValue("enableVod").equals("false")){
            if(model.getPropertyValue("path").length()>0){
                playByPath(model.getPropertyValue("path"));
            }
        }else{
            if (model.getPropertyValue("appId").length() > 0 && getModel().getPropertyValue("fileId").length() > 0) {
                //判断缓存文件是否存在
                String file = getInnerSDCardPath()+"/txcache/do_TencentSVPlayerView_Cache.json";
                boolean exists = DoIOHelper.existFile(file);
                if (exists) {
                    String content = DoIOHelper.readUTF8File(file);
                    JSONObject jsonObject = new JSONObject(content);
                    // The key is plain concatenation, e.g. appId "1250" with fileId "abc" gives
                    // "1250abc".
                    String saveKey = model.getPropertyValue("appId") + getModel().getPropertyValue("fileId");
                    if (jsonObject.has(saveKey)) {
                        String path = jsonObject.getString(saveKey);
                        // A cached entry is played directly as a path, skipping the file-id
                        // request.
                        playByPath(path);
                    } else {
                        // An index without this key falls back to playback by file id.
                        playByFileId(getModel().getPropertyValue("fileId"), getModel().getPropertyValue("appId"));
                    }
                } else {
                    playByFileId(getModel().getPropertyValue("fileId"), getModel().getPropertyValue("appId"));
                }
            }
        }
    }

    /**
     * The auth parameters are passed to addVodInfo before playback starts; any exception is
     * printed and playback stops there.
     */
    private void playByFileId(String fileId, String appId){
        SV_TXPlayerAuthParam param = new SV_TXPlayerAuthParam();
        try {
            param.appId = appId;
            param.fileId = fileId;
            addVodInfo(param);
            playVideoWithFileId(param);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void playByPath(final String path){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               try{
                   String fullPath;
                   if(path.startsWith("data://") ||path.startsWith("source://")){
                       fullPath=DoIOHelper.getLocalFileFullPath(model.getCurrentPage().getCurrentApp(), path);
                   }else {
                       fullPath=path;
                   }
                  setPlayUrl(fullPath);
               }catch (Exception e){
                   e.printStackTrace();
               }
            }
        });
    }

    /**
     * A non-numeric appId throws NumberFormatException, so playback is not started and an error is
     * logged. An empty appId skips setAppId and still plays by fileId.
     */
    private void playVideoWithFileId(SV_TXPlayerAuthParam param){
        TXPlayerAuthBuilder authBuilder = new TXPlayerAuthBuilder();
        try {
            int appId = 0;
            if (!TextUtils.isEmpty(param.appId)) {
                appId = Integer.parseInt(param.appId);
                authBuilder.setAppId(appId);
            }
            String fileId = param.fileId;
            authBuilder.setFileId(fileId);
            playFileID(authBuilder);

        } catch (NumberFormatException e) {
            DoServiceContainer.getLogEngine().writeError("do_TencentSVPlayerView play", new Exception("请输入正确的AppId和FileId"));
        }

    }
}
