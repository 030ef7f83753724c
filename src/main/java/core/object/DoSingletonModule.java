package core.object;

/**
 * A module of which one instance serves every script (sm).
 */
public class DoSingletonModule extends DoModule {
	public DoSingletonModule() throws Exception {
		super();
	}
}
