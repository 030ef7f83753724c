/*
 * Runnable that performs one asynchronous UI-module method call. The module gets the host's engine
 * and the callback name, so any result is left to the module to deliver; run itself returns
 * nothing.
 */
package melbevo;

import core.DoServiceContainer;
import core.object.DoUIModule;

import org.json.JSONObject;

final class UiInvokeTask implements Runnable {
    UiInvokeTask(DoScriptHost_javascript scriptHost_javascript, DoUIModule module, String method, JSONObject params,
            String callbackName, String rawParams) {
        host = scriptHost_javascript;
        this.module = module;
        methodName = method;
        this.params = params;
        this.callbackName = callbackName;
        this.rawParams = rawParams;
    }

    final DoScriptHost_javascript host;
    private final DoUIModule module;
    private final String methodName;
    private final JSONObject params;
    private final String callbackName;
    private final String rawParams;

    @Override
    public final void run() {
        try {
            // host.engine is read when run executes, not when the task is built.
            module.invokeAsyncMethod(methodName, params, host.engine, callbackName);
        } catch (Exception e) {
            // rawParams is used only to label this log entry. A failed call is logged and not
            // rethrown.
            DoServiceContainer.getLogEngine().writeError("执行ui函数失败：" + methodName + ":\t" + rawParams, e);
        }
    }
}
