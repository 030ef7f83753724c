/*
 * Every page is built as a do_Page_Model from the app, page view and ui file it is given.
 */
package frame.framework;

import core.interfaces.DoIApp;
import core.interfaces.DoIPage;
import core.interfaces.DoIPageFactory;
import core.interfaces.DoIPageView;
import core.object.DoSourceFile;

import cyrenor.module.do_Page.implement.do_Page_Model;

public class DoPageFactory implements DoIPageFactory {
	@Override
	public DoIPage createPage(DoIApp app, DoIPageView pageView, DoSourceFile uiFile) throws Exception {
		return new do_Page_Model(app, pageView, uiFile);
	}
}
