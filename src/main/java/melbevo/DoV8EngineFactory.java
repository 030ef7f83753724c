/*
 * Lazily created singleton that pools V8 runtimes on a stack. getJavaScript pops one and counts
 * the reuse, or creates a new one. releaseJavaScript clears a runtime and pushes it back until it
 * reaches USAGE_COUNT reuses, then disposes it.
 */
package melbevo;

import java.util.Stack;

public class DoV8EngineFactory {


	private DoV8EngineFactory() {

	}

	public static DoV8EngineFactory getInstance() {
		if (v8EngineFactory == null)
			v8EngineFactory = new DoV8EngineFactory();
		return v8EngineFactory;
	}

	public static final int USAGE_COUNT = 50;
	public static DoV8EngineFactory v8EngineFactory;
	private Stack<DoV8Object> pool = new Stack<DoV8Object>();

	private DoV8Object current;

	public DoV8Object getJavaScript() {
		if (pool.isEmpty()) {
			current = new DoV8Object();
			current.create();
		} else {
			current = this.pool.pop();
			current.setCount();
		}
		return current;
	}

	public void loadScriptsAsModule(String source, String moduleName, String fileName) {
		// A count of 0 means current was freshly created, not taken from the pool.
		if (current != null && current.getCount() == 0)
			current.loadScriptsAsModules(source, moduleName, fileName, null);
	}

	public void releaseJavaScript(DoV8Object jsEnv) {
		if (jsEnv.getCount() < USAGE_COUNT) {
			jsEnv.clearScriptsVariables();
			pool.push(jsEnv);
		} else {
			pool.remove(jsEnv);
			jsEnv.dispose();
		}
	}
}
