/*
 * Concrete model with no additions; its properties all come from the abstract parent's onInit
 * registrations.
 */
package cyrenor.module.do_TencentSVPlayerView.implement;

import cyrenor.module.do_TencentSVPlayerView.define.do_TencentSVPlayerView_MAbstract;

/**
 * 自定义扩展UIModel组件
 *
 */
public class do_TencentSVPlayerView_Model extends do_TencentSVPlayerView_MAbstract {

    public do_TencentSVPlayerView_Model() throws Exception {
        super();
    }

}
