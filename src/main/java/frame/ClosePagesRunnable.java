/*
 * Closes up to closeNumber pages, each time taking the first page in the factory's used list,
 * handing it back as unused, disposing its view and finishing its activity. It then applies the
 * closing animation to the current page and sends the JSON result to the page now first in the
 * used list.
 */
package frame;

import android.app.Activity;

import core.helper.DoAnimHelper;
import core.interfaces.DoIPageView;

final class ClosePagesRunnable implements Runnable {
	ClosePagesRunnable(DoPageViewFactory pageViewFactory, int closeTimes, DoIPageView currentPage, String animType, String jsonResult) {
		this.factory = pageViewFactory;
		this.closeNumber = closeTimes;
		this.currentPage = currentPage;
		this.animType = animType;
		this.result = jsonResult;
	}

	final DoPageViewFactory factory;
	private final int closeNumber;
	private final DoIPageView currentPage;
	private final String animType;
	private final String result;

    @Override
    public final void run() {
        for (int i = 0; i < this.closeNumber; i++) {
            if (factory.usedPageViews.size() <= 0) break;
            DoIPageView pageView = factory.usedPageViews.getFirst();
            DoPageViewFactory.pushUnusedPageView(factory, pageView);
            pageView.disposeView();
            ((Activity) pageView).finish();
        }
        DoAnimHelper.setActivityAnimation((Activity) this.currentPage, this.animType, true);
        // The "result" event fires only if a page is still in the used list, so with none left the
        // result is dropped.
        if (factory.usedPageViews.size() > 0) factory.usedPageViews.getFirst().getPageModel().fireEvent("result", this.result);
    }
}
