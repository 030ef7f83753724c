package core.object;

/**
 * A module that scripts create and release per page or per app (mm).
 */
public class DoMultitonModule extends DoModule {
	/**
	 * DoMultitonModules keeps each instance by unique key until delete or dispose.
	 */
	public DoMultitonModule() throws Exception {
		super();
	}
}
