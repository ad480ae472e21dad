/*
 * Lists the script engines, each paired with the name string returned by engineName().
 */
package com.talnoro.ghTester.runtime.actions.script.execution;

public enum ScriptEngines  {
    ECMA("Mozilla Rhino"),
    GROOVY("groovy");

    private final String m_engineName;

    ScriptEngines(String engineName) {
        this.m_engineName = engineName;
    }

    public String engineName() {
        return m_engineName;
    }
}
