/*
 * Runs scripts through a javax.script engine, with a context that sends output to the test console
 * and exposes the tag data store. TAGS_MAP_NAME and DATA_MODEL_MAP_NAME are also used by the
 * ECMAScript executors as their map binding names.
 */
package com.talnoro.ghTester.runtime.actions.script.execution;

import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.script.ConsoleWritingScriptContext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptEngine;

import org.apache.commons.lang.StringUtils;

public class JavaxScriptExecutor extends ScriptExecutor {

    public static final String TAGS_MAP_NAME = "tags";
    public static final String DATA_MODEL_MAP_NAME = "dm";
    
    private final ScriptEngine m_engine;
    private ConsoleWritingScriptContext m_consoleWritingScriptContext;
    
    public JavaxScriptExecutor(ScriptEngine engine) {
        m_engine = engine;
    }
    
    @Override
    public Object execute(String script, TestTask testTask) throws Exception {

        // A new context is built on every call and stored in the field, so each run starts with
        // fresh writers and the current task's tag store.
        m_consoleWritingScriptContext = new ConsoleWritingScriptContext(testTask.getContext().getConsoleWriter(), testTask.getContext().getTagDataStore());
        // A null or empty script is not evaluated at all and yields null.
        if (StringUtils.isNotEmpty(script)) {
            Object rval = m_engine.eval(script, m_consoleWritingScriptContext);
            try {
                m_consoleWritingScriptContext.flushWriters();
            } catch (IOException e) {
                Logger.getLogger(JavaxScriptExecutor.class.getName()).log(Level.INFO, null, e);
            }
            return rval;
        }
        
        return null;
    }
}
