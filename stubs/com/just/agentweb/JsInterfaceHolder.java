// Stand-in for AgentWeb's com.just.agentweb.JsInterfaceHolder: adds Java objects the page's JavaScript can call.
package com.just.agentweb;

public interface JsInterfaceHolder {
    JsInterfaceHolder addJavaObject(String name, Object object);
}
