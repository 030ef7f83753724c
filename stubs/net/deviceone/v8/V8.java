// Stand-in for the V8 binding that melbevo imports, written over Rhino (org.mozilla:rhino).
// Only the members melbevo calls exist. Rhino runs interpreted (no class generation), so it also
// works inside class loaders that cannot define classes; each call enters a Context on the calling
// thread and leaves it afterwards, so any thread may call in, one at a time.
package net.deviceone.v8;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Undefined;

/** One script runtime: a single global scope shared by every script run in it. */
public class V8 {
	private static final ContextFactory FACTORY = new ContextFactory() {
		@Override
		protected Context makeContext() {
			Context cx = super.makeContext();
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_ES6);
			return cx;
		}
	};

	private ScriptableObject scope;

	private V8() {
		Context cx = FACTORY.enterContext();
		try {
			scope = cx.initStandardObjects();
		} finally {
			Context.exit();
		}
	}

	public static V8 createV8Runtime() {
		return new V8();
	}

	/** Runs script in the global scope; returns its value (null for undefined). */
	public Object executeScript(String script) {
		Context cx = enter();
		try {
			return toJava(cx.evaluateString(scope, script, "script", 1, null));
		} finally {
			Context.exit();
		}
	}

	/** Calls the global function name with the given arguments (none when args is null). */
	public Object executeObjectFunction(String name, V8Array args) {
		Context cx = enter();
		try {
			Object fn = ScriptableObject.getProperty(scope, name);
			if (!(fn instanceof Function))
				throw new IllegalStateException("not a function: " + name);
			Object[] values = args == null ? new Object[0] : args.toArray();
			return toJava(((Function) fn).call(cx, scope, scope, values));
		} finally {
			Context.exit();
		}
	}

	/** Defines the global function jsName; its value is the callback's return value. */
	public void registerJavaMethod(final JavaCallback callback, String jsName) {
		define(jsName, new Bridge(jsName) {
			@Override
			Object run(Object[] args) {
				return callback.invoke(new V8Array(args));
			}
		});
	}

	/** Defines the global function jsName; it returns undefined. */
	public void registerJavaMethod(final JavaVoidCallback callback, String jsName) {
		define(jsName, new Bridge(jsName) {
			@Override
			Object run(Object[] args) {
				callback.invoke(new V8Array(args));
				return Undefined.instance;
			}
		});
	}

	/**
	 * Defines the global function jsName that calls receiver's public method methodName. Script
	 * arguments are passed as strings (null and undefined as null); a missing one is null.
	 */
	public void registerJavaMethod(final Object receiver, String methodName, String jsName, Class<?>[] paramTypes) {
		final Method method;
		try {
			method = receiver.getClass().getMethod(methodName, paramTypes);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("no method " + methodName + " on " + receiver.getClass().getName(), e);
		}
		final int count = paramTypes.length;
		define(jsName, new Bridge(jsName) {
			@Override
			Object run(Object[] args) throws Exception {
				V8Array values = new V8Array(args);
				Object[] javaArgs = new Object[count];
				for (int i = 0; i < count; i++)
					javaArgs[i] = values.getString(i);
				try {
					return method.invoke(receiver, javaArgs);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					throw cause instanceof Exception ? (Exception) cause : e;
				}
			}
		});
	}

	/** Drops the global scope; the runtime cannot be used afterwards. */
	public void release(boolean reportLeaks) {
		// reportLeaks is ignored; the V8 binding throws on release(true) while handles are left
		// unreleased.
		scope = null;
	}

	/**
	 * Any thread may enter here, unlike the V8 binding, which is locked to one thread.
	 */
	private Context enter() {
		if (scope == null)
			throw new IllegalStateException("runtime released");
		return FACTORY.enterContext();
	}

	private void define(String jsName, Bridge fn) {
		if (scope == null)
			throw new IllegalStateException("runtime released");
		fn.setParentScope(scope);
		fn.setPrototype(ScriptableObject.getFunctionPrototype(scope));
		ScriptableObject.putProperty(scope, jsName, fn);
	}

	/**
	 * Undefined becomes null here, where the V8 binding returns its undefined object.
	 */
	private static Object toJava(Object value) {
		if (value instanceof Undefined)
			return null;
		if (value instanceof CharSequence)
			return value.toString();
		return value;
	}

	/** A global script function backed by Java; a Java exception becomes a script Error. */
	private abstract static class Bridge extends BaseFunction {
		private static final long serialVersionUID = 1L;
		private final String name;

		Bridge(String name) {
			this.name = name;
		}

		abstract Object run(Object[] args) throws Exception;

		@Override
		public String getFunctionName() {
			return name;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			Object result;
			try {
				result = run(args);
			} catch (RhinoException e) {
				throw e;
			} catch (Exception e) {
				String message = e.getMessage() != null ? e.getMessage() : e.toString();
				throw ScriptRuntime.constructError("Error", message);
			}
			return result instanceof Undefined ? result : Context.javaToJS(result, ScriptableObject.getTopLevelScope(scope));
		}
	}
}
