/*
 * Backs a script-driven video player component. The model's properties set the cover image,
 * caching and button visibility, and play either uses a direct path or a VOD lookup by appId and
 * fileId, preferring a path cached in a JSON file. The constructor registers a screenshot
 * broadcast receiver and a page activity listener, and onDispose removes both again. loadView must
 * run before any property change, redraw or play, because those steps read the model it stores.
 * Player callbacks switch the screen orientation and fire the screenShot and playBackBtnClick
 * events to the script side.
 */
package cyrenor.module.do_TencentVodPlayerView.implement;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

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

import cyrenor.module.do_TencentVodPlayerView.define.do_TencentVodPlayerView_IMethod;
import cyrenor.module.do_TencentVodPlayerView.define.do_TencentVodPlayerView_MAbstract;
import cyrenor.module.do_TencentVodPlayerView.vod.Vod_MyMediaController;
import cyrenor.module.do_TencentVodPlayerView.vod.Vod_SuperVideoPlayer;
import cyrenor.module.do_TencentVodPlayerView.vod.Vod_TXPlayerAuthParam;
import cyrenor.module.do_TencentVodPlayerView.vod.Vod_VodRspData;

import java.util.Map;

import org.json.JSONObject;

/**
 * 腾讯云点播播放器组件视图
 */
public class do_TencentVodPlayerView_View extends Vod_SuperVideoPlayer implements DoIUIModuleView, do_TencentVodPlayerView_IMethod, DoBaseActivityListener {

	/**
	 * Null until loadView assigns it; onPropertiesChanged, setCover, onRedraw and startPlay all
	 * dereference it.
	 */
	private do_TencentVodPlayerView_MAbstract model;
	Activity mContext = null;

	public do_TencentVodPlayerView_View(Context context) {
		super(context);
		// The context must be an Activity that also implements DoIPageView, since this cast and
		// the one below throw ClassCastException otherwise.
		mContext = (Activity)context;
		broadcastReceiver = new MyBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.do_TencentVodPlayerView.fireScreenShot");
		// From API 33 a dynamically registered receiver needs an export flag;
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering the screenshot action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(broadcastReceiver, intentFilter);
		}
		DoIPageView doIPageView = (DoIPageView) mContext;
		doIPageView.registActivityListener(this);
	}
	@Override
	public void onResume() {
		resume();
	}
	@Override
	public void onPause() {
		pause();
	}
	@Override
	public void onRestart() {
	}
	@Override
	public void onStop() {
	}

	/**
	 * 初始化加载view准备,_doUIModule是对应当前组件model
	 */
	@Override
	public void loadView(DoUIModule _doUIModule) throws Exception {
		// Every later model read and every player event depends on storing the model here and
		// installing the player callback.
		this.model = (do_TencentVodPlayerView_MAbstract) _doUIModule;
		//设置视频播放视图回调实现
		setVideoPlayCallback(mVideoPlayCallback);
	}

	/**
	 * 动态修改属性值时会被调用，方法返回值为true表示赋值有效，并执行onPropertiesChanged，否则不进行赋值；
	 * 
	 * @_changedValues<key,value>属性集（key名称、value值）；
	 */
	@Override
	public boolean onPropertiesChanging(Map<String, String> _changedValues) {
		// Every change is accepted, so onPropertiesChanged always runs.
		return true;
	}

	/**
	 * 属性赋值成功后被调用，可以根据组件定义相关属性值修改UIView可视化操作；
	 * 
	 * @_changedValues<key,value>属性集（key名称、value值）；
	 */
	@Override
	public void onPropertiesChanged(Map<String, String> _changedValues) {
		DoUIModuleHelper.handleBasicViewProperChanged(this.model, _changedValues);
		if(_changedValues.containsKey("placeHolderImage")){
			try {
				setCover(_changedValues.get("placeHolderImage"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only the exact value "false" turns caching off; any other value turns it on again.
		if (_changedValues.containsKey("enableCache")) {
			enabledCache = !_changedValues.get("enableCache").equals("false");
		}
		if(_changedValues.containsKey("maxCacheItems")){
			// 5 is passed to strToInt as the fallback value for maxCacheItems.
			maxCache = DoTextHelper.strToInt(_changedValues.get("maxCacheItems"), 5);
		}
		// Both button flags are one-way here: a later "false" does not clear them. onRedraw
		// applies them through setCaptureBtnVISIBLE and setBackBtnWhenPortraitVISIBLE.
		if(_changedValues.containsKey("hideCaptureBtn") && _changedValues.get("hideCaptureBtn").equals("true")){
			hideCaptureBtn = true;
		}
		if(_changedValues.containsKey("hideBackBtnWhenPortrait") && _changedValues.get("hideBackBtnWhenPortrait").equals("true")){
			hideBackBtnWhenPortrait = View.INVISIBLE;
		}
		// Either key triggers a cover lookup, but the check reads both current model values. So
		// with appId "123" already set, setting fileId "abc" fetches the cover, while an enableVod
		// of "false" skips it.
		if(_changedValues.containsKey("appId") || _changedValues.containsKey("fileId")){
			try {
				if(model.getPropertyValue("appId").length()>0 && model.getPropertyValue("fileId").length()>0 && !getModel().getPropertyValue("enableVod").equals("false")){
					getCoverUrl(getModel().getPropertyValue("appId"), getModel().getPropertyValue("fileId"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An HTTP URL is loaded asynchronously at the model's size, and the bitmap is applied only if
	 * it came back for this same path. Any other value is resolved against the current app and
	 * decoded synchronously.
	 */
	private void setCover(String coverpath) throws Exception{
		if(!(DoIOHelper.getHttpUrlPath(coverpath) == null)){//网络地址
			DoImageLoadHelper.getInstance().loadURL(coverpath, "temporary", (int)model.getWidth(), (int)model.getHeight(), new DoImageLoadHelper.OnPostExecuteListener() {
				@Override
				public void onResultExecute(Bitmap _bitmap, String _sourcePath) {
					if (_bitmap != null && _sourcePath.equals(coverpath)) {
						mCoverImage.setImageBitmap(_bitmap);
					}
				}
			});
		}else{
			String path = DoIOHelper.getLocalFileFullPath(model.getCurrentPage().getCurrentApp(), coverpath);
			Bitmap bitmap = DoImageLoadHelper.getInstance().loadLocal(path, (int)model.getWidth(),
					(int)model.getHeight());
			mCoverImage.setImageBitmap(bitmap);
		}
	}

	@Override
	public boolean invokeSyncMethod(String _methodName, JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception {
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

	@Override
	public boolean invokeAsyncMethod(String _methodName, JSONObject _dictParas, DoIScriptEngine _scriptEngine, String _callbackFuncName) throws Exception {
		if ("play".equals(_methodName)) {
			play(_dictParas, _scriptEngine, _callbackFuncName);
			return true;
		}
		return false;
	}

	/**
	 * 释放资源处理，销毁前所做的操作
	 */
	@Override
	public void onDispose() {
		onDestroy();
		// This undoes the registrations made in the constructor. Unregistering the receiver a
		// second time makes Android throw IllegalArgumentException.
		mContext.unregisterReceiver(broadcastReceiver);
		((DoIPageView) mContext).unregistActivityListener(this);
	}

	MyBroadCastReceiver broadcastReceiver;

	@Override
	public void onRedraw() {
		try {
			// The cache, capture-button and back-button settings are applied before any autoplay,
			// and autoplay needs the exact value "true". A failure is only printed, and the layout
			// is still updated below.
			setCache();
			setCaptureBtnVISIBLE();
			setBackBtnWhenPortraitVISIBLE();
			if(getModel().getPropertyValue("autoPlay").equals("true")){
				startPlay();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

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
		pause();
	}

	@Override
	public void resume(JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception {
		resume();
	}

	@Override
	public void play(JSONObject _dictParas, DoIScriptEngine _scriptEngine, String _callbackFuncName) throws Exception {
		// The parameters and callback name are ignored; play follows the same decision as
		// autoplay.
		startPlay();
	}
	private void startPlay() throws Exception{
		// Example: enableVod "false" with an empty path does nothing. enableVod "" with appId
		// "123" and fileId "abc" plays the path stored under "123abc" if present, and otherwise
		// requests VOD playback.
		if(model.getPropertyValue("enableVod").equals("false")){
			if(model.getPropertyValue("path").length()>0){
				playByPath(model.getPropertyValue("path"));
			}
		}else{
			if(model.getPropertyValue("appId").length()>0 && getModel().getPropertyValue("fileId").length()>0){

				//点播  根据 appId  fileId 与 path之间进行对应  放在内部存储路径下
				String file = getInnerSDCardPath() + "/txcache/do_TencentVodPlayerView_Cache.json";
				boolean exists = DoIOHelper.existFile(file);
				if (exists) {
					String content = DoIOHelper.readUTF8File(file);
					// Malformed JSON throws here and propagates: onRedraw prints it, while play
					// passes it out to its caller.
					JSONObject jsonObject = new JSONObject(content);
					//对应 path 的缓存键
					String saveKey = model.getPropertyValue("appId") + getModel().getPropertyValue("fileId");
					if (jsonObject.has(saveKey)) {
						String path = jsonObject.getString(saveKey);
						playByPath(path);
					} else {
						playByFileId(getModel().getPropertyValue("fileId"), getModel().getPropertyValue("appId"));
					}
				} else {
					playByFileId(getModel().getPropertyValue("fileId"), getModel().getPropertyValue("appId"));
				}
			}
		}
	}
	private void playByFileId(String fileId, String appId) {
		try {
			Vod_TXPlayerAuthParam param = new Vod_TXPlayerAuthParam();
			param.appId = appId;
			param.fileId = fileId;
			// addVodInfo receives the parameters before playback starts; any exception is only
			// printed.
			addVodInfo(param);
			playVideoWithFileId(param);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	private void playByPath(String path) {
		// Path resolution and loading are posted to the UI thread, so callers on other threads do
		// not touch the view directly.
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					String fullPath = path;
					if (path.startsWith("data://") || path.startsWith("source://")) {// 当前data应用
						fullPath = DoIOHelper.getLocalFileFullPath(model.getCurrentPage().getCurrentApp(), path);
					}
					setPlayUrl(fullPath);
					loadVideo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	/**
	 * 腾讯视频播放
	 */
	private void playVideoWithFileId(Vod_TXPlayerAuthParam param) {
		TXPlayerAuthBuilder authBuilder = new TXPlayerAuthBuilder();
		try {
			// An empty appId leaves it unset. A non-numeric appId throws NumberFormatException,
			// which is logged below, and nothing is played.
			if(!TextUtils.isEmpty(param.appId)) {
				authBuilder.setAppId(Integer.parseInt(param.appId));
			}
			String fileId = param.fileId;
			authBuilder.setFileId(fileId);
			playFileID(authBuilder);
			// loadVideo is posted to the UI thread only after playFileID has been called.
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadVideo();
				}
			});
		} catch (NumberFormatException e) {
			DoServiceContainer.getLogEngine().writeError("do_TencentVodPlayerView play", new Exception("请输入正确的AppId和FileId"));
		}
	}
	private void fireScreenShot(String path) {
		// The screenshot path from the broadcast becomes the event's result text; without an event
		// center the event is dropped.
		DoInvokeResult _invokeResult = new DoInvokeResult(getModel().getUniqueKey());
		_invokeResult.setResultText(path);
		DoEventCenter eventCenter = getModel().getEventCenter();
		if (eventCenter != null)
			eventCenter.fireEvent("screenShot", _invokeResult);
	}
	private void firePlayBackBtnClick() {
		DoInvokeResult _invokeResult = new DoInvokeResult(getModel().getUniqueKey());
		DoEventCenter eventCenter = getModel().getEventCenter();
		if (eventCenter != null)
			eventCenter.fireEvent("playBackBtnClick", _invokeResult);
	}
	private void resetPageToPortrait() {
		// Only a landscape page is changed; any other orientation is left as it is.
		if (mContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setPageType(Vod_MyMediaController.PageType.SHRINK);
		}
	}
	private VideoPlayCallbackImpl mVideoPlayCallback = new VideoPlayCallbackImpl() {

		@Override
		public void onCloseVideo() {
			// Closing destroys playback first, then restores portrait if the page was in
			// landscape.
			onDestroy();
			resetPageToPortrait();
		}

		@Override
		public void onSwitchPageType() {
			// Toggles the page: landscape goes to portrait with SHRINK, and any other orientation
			// goes to landscape with EXPAND.
			if (mContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setPageType(Vod_MyMediaController.PageType.SHRINK);
			} else {
				mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setPageType(Vod_MyMediaController.PageType.EXPAND);
			}
		}

		@Override
		public void onPlayFinish() {
		}

		@Override
		public void onBack() {
			// In landscape, back only returns the page to portrait; in any other orientation the
			// script receives playBackBtnClick.
			if (mContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setPageType(Vod_MyMediaController.PageType.SHRINK);
			} else {
				firePlayBackBtnClick();
			}
		}

		//开始获取之后的拿到的YUNVideo
		@Override
		public void onLoadVideoInfo(Vod_VodRspData data) {
			// A non-empty cover from the VOD response replaces the placeholder image through
			// setCover.
			String coverUrl  = data.cover;
			try {
				if (!TextUtils.isEmpty(coverUrl)) {
					setCover(coverUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPlay() {
			try {
				// Reruns the startPlay decision, including the cache-file check.
				startPlay();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	class MyBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// getStringExtra returns null when the sender omits "path", and that null becomes the
			// event's result text.
			if(intent.getAction().equals("com.do_TencentVodPlayerView.fireScreenShot")){
				String path = intent.getStringExtra("path");
				fireScreenShot(path);
			}
		}

	}

}
