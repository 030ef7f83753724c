/*
 * On-screen side of a page: returns its page model, disposes its view, and registers or removes
 * listeners for activity callbacks, results, lifecycle and keys.
 */
package core.interfaces;

public interface DoIPageView {
	void disposeView();

	DoIPage getPageModel();

	void registActivityListener(DoActivityListener listener);

	void registActivityResultListener(DoActivityResultListener listener);

	void setBaseActivityListener(DoBaseActivityListener listener);

	void setKeyCodeListener(DoKeyCodeListener listener);

	void unregistActivityListener(DoActivityListener listener);

	void unregistActivityResultListener(DoActivityResultListener listener);
}
