/*
 * Abstract singleton base for the permission module, whose constructor only calls the base.
 */
package cyrenor.module.do_AndroidPermission.define;

import core.object.DoSingletonModule;

/**
 * 声明自定义扩展组件属性、事件（SM组件，事件：result）
 */
public abstract class do_AndroidPermission_MAbstract extends DoSingletonModule {

	protected do_AndroidPermission_MAbstract() throws Exception {
		super();
	}
}
