/*
 * When run, fires the "loaded" event on the activity's page, and does nothing if the activity has
 * no page.
 */
package frame;

final class LoadedEventRunnable implements Runnable {
	LoadedEventRunnable(DoBaseActivity activity) {
		this.activity = activity;
	}

	final DoBaseActivity activity;

    @Override
    public final void run() {
        if (this.activity.page != null) this.activity.page.fireEvent("loaded", null);
    }
}
