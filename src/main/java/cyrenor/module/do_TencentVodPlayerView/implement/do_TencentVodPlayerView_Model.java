/*
 * Concrete model for the player component; all of its properties come from the inherited onInit
 * registrations.
 */
package cyrenor.module.do_TencentVodPlayerView.implement;

import cyrenor.module.do_TencentVodPlayerView.define.do_TencentVodPlayerView_MAbstract;

public class do_TencentVodPlayerView_Model extends do_TencentVodPlayerView_MAbstract{

	public do_TencentVodPlayerView_Model() throws Exception {
		super();
	}

}
