/*
 * Turns a type ID into a new model, then that model into a new view. A type that either method
 * does not know yields null, so callers must handle a null return.
 */
package frame.coreassemblys;

import android.content.Context;

import core.DoServiceContainer;
import core.interfaces.DoIUIModuleGroup;
import core.interfaces.DoIUIModuleView;
import core.object.DoUIModule;

import cyrenor.module.do_ALayout.implement.do_ALayout_Model;
import cyrenor.module.do_ALayout.implement.do_ALayout_View;
import cyrenor.module.do_TencentSVPlayerView.implement.do_TencentSVPlayerView_Model;
import cyrenor.module.do_TencentSVPlayerView.implement.do_TencentSVPlayerView_View;
import cyrenor.module.do_TencentVodPlayerView.implement.do_TencentVodPlayerView_Model;
import cyrenor.module.do_TencentVodPlayerView.implement.do_TencentVodPlayerView_View;

/**
 * The UI module types of this app: do_ALayout and the two player views. Views are made on the
 * page that is being built.
 */
public class DoUIModuleGroupExtend implements DoIUIModuleGroup {
	/**
	 * Matched by exact, case-sensitive string equality. Each call returns a fresh model, and
	 * nothing is cached here.
	 */
	public DoUIModule createUIModule(String typeID) throws Exception {
		if ("do_ALayout".equals(typeID)) return new do_ALayout_Model();
		if ("do_TencentVodPlayerView".equals(typeID)) return new do_TencentVodPlayerView_Model();
		if ("do_TencentSVPlayerView".equals(typeID)) return new do_TencentSVPlayerView_Model();
		return null;
	}

	/**
	 * The view is chosen by the model's class, not its type ID, so a new type needs a line in both
	 * methods.
	 */
	public DoIUIModuleView createUIModuleView(DoUIModule module) throws Exception {
		// All three views get the same context, which the page view factory reports as its app
		// context.
		Context context = DoServiceContainer.getPageViewFactory().getAppContext();
		if (module instanceof do_ALayout_Model) return new do_ALayout_View(context);
		if (module instanceof do_TencentVodPlayerView_Model) return new do_TencentVodPlayerView_View(context);
		if (module instanceof do_TencentSVPlayerView_Model) return new do_TencentSVPlayerView_View(context);
		return null;
	}
}
