/*
 * Holds the script text of a script-based decision together with the implementation that created
 * it. getImplementation returns that implementation, so callers can route evaluation and
 * persistence back to it.
 */
package com.talnoro.ghTester.gui.decision;

import org.apache.commons.lang.StringUtils;

/**
 * Data for {@link ScriptImplementation script-based} decisions.
 */
public class ScriptData extends DecisionPropertiesData {
    
    private final DecisionPropertiesImplementation<?> implementation;
    private String script;
    
    public ScriptData(DecisionPropertiesImplementation<?> implementation) {
        this.implementation = implementation;
    }
    
    @Override
    public DecisionPropertiesImplementation<?> getImplementation() {
        return implementation;
    }

    public String getScript() {
        return script;
    }
    
    /**
     * Null or empty input is ignored, so the previous script is kept.
     */
    public void setScript(String script) {
        if (StringUtils.isNotEmpty(script)) {
            this.script = script;
        }
    }
}
