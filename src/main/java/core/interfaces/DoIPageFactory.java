/*
 * Contract that builds a page model for an app, its page view and its UI source file.
 */
package core.interfaces;

import core.object.DoSourceFile;

public interface DoIPageFactory {
	DoIPage createPage(DoIApp app, DoIPageView pageView, DoSourceFile uiFile) throws Exception;
}
