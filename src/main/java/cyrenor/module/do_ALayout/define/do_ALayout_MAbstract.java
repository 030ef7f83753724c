package cyrenor.module.do_ALayout.define;

import core.object.DoUIModule;

/**
 * A layout whose children sit at their own x, y, width and height; it has only the common
 * properties.
 */
public abstract class do_ALayout_MAbstract extends DoUIModule {
	/**
	 * Only subclasses construct it; no properties beyond the common ones are added.
	 */
	protected do_ALayout_MAbstract() throws Exception {
		super();
	}
}
