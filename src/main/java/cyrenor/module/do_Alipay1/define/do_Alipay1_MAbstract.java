/*
 * Abstract singleton base for the payment module, with nothing beyond its base class.
 */
package cyrenor.module.do_Alipay1.define;

import core.object.DoSingletonModule;

/**
 * 声明自定义扩展组件属性、事件（SM组件，无属性和事件）
 */
public abstract class do_Alipay1_MAbstract extends DoSingletonModule {

	protected do_Alipay1_MAbstract() throws Exception {
		super();
	}
}
