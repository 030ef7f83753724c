// The base module "deviceone". DoScriptEngineFactory loads it as the body of
// function (module, exports, require, __filename, __address) with `this` being the global object.
// It exports sm, mm, ui and print. A module proxy turns any method call into a bridge call:
//   obj.method(params)      sync:  _do_<kind>_sync_invoke(address, method, paramsJson), returns data
//   obj.method(params, fn)  async: _do_<kind>_async_invoke(address, method, paramsJson, callbackName)
// and the Java side later calls _do_async_callback(resultJson) with the callback's name in it.

var root = this;

// callback name -> { fn: function, keep: true for event handlers, false for one-shot results }
var callbacks = {};
var lastCallbackId = 0;

function addCallback(fn, keep) {
	lastCallbackId++;
	var name = "_do_cb_" + lastCallbackId;
	callbacks[name] = { fn: fn, keep: keep };
	return name;
}

function toJson(params) {
	return JSON.stringify(params === undefined || params === null ? {} : params);
}

function toText(value) {
	return typeof value === "string" ? value : JSON.stringify(value);
}

// Reads a DoInvokeResult JSON string: throws on code "1", else returns its data.
function unwrap(resultText) {
	if (resultText === undefined || resultText === null) {
		return undefined;
	}
	var result = JSON.parse(String(resultText));
	if (String(result.code) === "1") {
		throw new Error(result.message || "");
	}
	return result.data;
}

function syncCall(kind, address, method, params) {
	return unwrap(root["_do_" + kind + "_sync_invoke"](address, method, toJson(params)));
}

function asyncCall(kind, address, method, params, callbackName) {
	root["_do_" + kind + "_async_invoke"](address, method, toJson(params), callbackName);
}

// kind is "sm", "mm" or "ui"; address is what the Java side resolves the module by.
function moduleProxy(kind, address) {
	var proxy = {};

	proxy.__noSuchMethod__ = function (method, args) {
		var last = args.length > 0 ? args[args.length - 1] : undefined;
		if (typeof last === "function") {
			var params = args.length > 1 ? args[0] : undefined;
			asyncCall(kind, address, method, params, addCallback(last, false));
			return undefined;
		}
		return syncCall(kind, address, method, args[0]);
	};

	// on(name, fn), on(name, data, fn) or on(name, data, delay, fn); fn runs on every fire.
	proxy.on = function (name) {
		var fn = arguments[arguments.length - 1];
		if (typeof fn !== "function") {
			throw new Error("on(\"" + name + "\"): the last argument must be a function");
		}
		var params = { name: name };
		if (arguments.length > 2 && arguments[1] !== undefined && arguments[1] !== null) {
			params.data = toText(arguments[1]);
		}
		if (arguments.length > 3 && arguments[2] !== undefined && arguments[2] !== null) {
			params.delay = arguments[2];
		}
		asyncCall(kind, address, "on", params, addCallback(fn, true));
	};

	proxy.off = function (name) {
		return syncCall(kind, address, "off", { name: name });
	};

	proxy.fire = function (name, data) {
		var params = { name: name };
		if (data !== undefined && data !== null) {
			params.data = toText(data);
		}
		return syncCall(kind, address, "fire", params);
	};

	if (kind === "mm") {
		proxy.release = function () {
			root._do_mm_release(address);
		};
	}
	return proxy;
}

function sm(typeOrAddress) {
	return moduleProxy("sm", typeOrAddress);
}

function mm(type, address, scope) {
	var key = unwrap(root._do_mm_createnew(type, address, scope));
	return moduleProxy("mm", key);
}

function ui(address) {
	return moduleProxy("ui", address);
}

function print(text, tag) {
	var content = toText(text);
	if (content === undefined) {
		content = String(text);
	}
	root._do_print(tag === undefined || tag === null ? "print" : String(tag), content);
}

// Called by the Java side with a DoInvokeResult JSON string that names the callback.
root._do_async_callback = function (resultText) {
	var result = JSON.parse(String(resultText));
	var entry = callbacks[result.callback];
	if (!entry) {
		return;
	}
	if (!entry.keep) {
		delete callbacks[result.callback];
	}
	entry.fn(result.data, result);
};

module.exports = {
	sm: sm,
	mm: mm,
	ui: ui,
	print: print
};
