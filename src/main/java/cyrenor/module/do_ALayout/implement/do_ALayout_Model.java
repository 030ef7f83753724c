/*
 * Concrete model of the absolute layout; it adds nothing to its abstract base.
 */
package cyrenor.module.do_ALayout.implement;

import cyrenor.module.do_ALayout.define.do_ALayout_MAbstract;

public class do_ALayout_Model extends do_ALayout_MAbstract {
	public do_ALayout_Model() throws Exception {
		super();
	}
}
