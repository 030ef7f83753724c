// Stand-in for the JNLua binding (com.naef.jnlua), written over LuaJ; only what the torlavio host uses.
package com.naef.jnlua;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * One Lua state over LuaJ globals with a simple value stack. Index 1 is the first value of the
 * current frame: while a registered Java function runs, its frame holds the call's arguments, and
 * values it pushes become its results. Used by one thread at a time.
 */
public class LuaState {
	private Globals globals;
	private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();
	/** Stack position of index 1; moved while a Java function runs. */
	private int base;

	public LuaState() {
		globals = new Globals();
		LoadState.install(globals);
		LuaC.install(globals);
	}

	/**
	 * Switches to LuaJ's standard globals, keeping anything already set. Lua's load(s) without a
	 * chunk name gets a short one, as in C Lua; LuaJ would name the chunk by its whole text, which
	 * then heads every error message.
	 */
	public void openLibs() {
		Globals g = JsePlatform.standardGlobals();
		LuaValue k = LuaValue.NIL;
		while (true) {
			Varargs n = globals.next(k);
			if ((k = n.arg1()).isnil())
				break;
			g.rawset(k, n.arg(2));
		}
		final LuaValue load = g.get("load");
		g.set("load", new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				if (args.arg1().type() == LuaValue.TSTRING && args.isnil(2)) {
					String line = args.arg1().tojstring().split("\n", 2)[0];
					if (line.length() > 40)
						line = line.substring(0, 40) + "...";
					args = LuaValue.varargsOf(args.arg1(), LuaValue.valueOf("=[string \"" + line + "\"]"), args.subargs(3));
				}
				return load.invoke(args);
			}
		});
		globals = g;
	}

	public void register(final NamedJavaFunction function) {
		globals.set(function.getName(), new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				int savedBase = base;
				int start = stack.size();
				base = start;
				try {
					for (int i = 1; i <= args.narg(); i++)
						stack.add(args.arg(i));
					int n = function.invoke(LuaState.this);
					int top = stack.size();
					n = Math.max(0, Math.min(n, top - start));
					LuaValue[] results = new LuaValue[n];
					for (int i = 0; i < n; i++)
						results[i] = stack.get(top - n + i);
					return LuaValue.varargsOf(results);
				} finally {
					truncate(start);
					base = savedBase;
				}
			}
		});
	}

	/** Compiles the chunk and pushes it as a function. */
	public void load(String chunk, String chunkName) {
		try {
			stack.add(globals.load(chunk, chunkName));
		} catch (LuaError e) {
			// Syntax errors come as a plain LuaException here; JNLua throws its subclass
			// LuaSyntaxException.
			throw new LuaException(e.getMessage(), e);
		}
	}

	/** Pops the function and nargs arguments, calls it and pushes nresults results (all if negative). */
	public void call(int nargs, int nresults) {
		int fnPos = stack.size() - nargs - 1;
		if (fnPos < base)
			throw new LuaException("stack underflow");
		LuaValue fn = stack.get(fnPos);
		LuaValue[] args = new LuaValue[nargs];
		for (int i = 0; i < nargs; i++)
			args[i] = stack.get(fnPos + 1 + i);
		truncate(fnPos);
		Varargs r;
		try {
			r = fn.invoke(LuaValue.varargsOf(args));
		} catch (LuaException e) {
			throw e;
		} catch (LuaError e) {
			// Runtime errors are a plain LuaException here, not JNLua's LuaRuntimeException.
			throw new LuaException(e.getMessage(), e);
		} catch (RuntimeException e) {
			throw new LuaException(String.valueOf(e), e);
		}
		int n = nresults < 0 ? r.narg() : nresults;
		for (int i = 1; i <= n; i++)
			stack.add(r.arg(i));
	}

	public void getGlobal(String name) {
		stack.add(globals.get(name));
	}

	public void pushString(String s) {
		stack.add(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
	}

	/** Value at index (1-based in the current frame) as a string; numbers are converted, anything else is a Lua error. */
	public String checkString(int index) {
		int pos = base + index - 1;
		LuaValue v = index > 0 && pos < stack.size() ? stack.get(pos) : LuaValue.NIL;
		if (!v.isstring())
			throw new LuaError("bad argument #" + index + " (string expected, got " + v.typename() + ")");
		return v.tojstring();
	}

	public void close() {
		stack.clear();
		base = 0;
		globals = null;
	}

	private void truncate(int size) {
		while (stack.size() > size)
			stack.remove(stack.size() - 1);
	}
}
