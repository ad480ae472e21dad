/*
 * Runs an ECMAScript source string in a fresh Rhino context and scope, then returns the raw result
 * or a truthiness verdict. execute builds the scope in a fixed order: the subclass hook, print and
 * the legacy functions, then behaviour instances, then the tags and dm maps, then one accessor
 * property per user tag. A user tag whose name is already taken by an earlier step is skipped and
 * logged. print finds its console writer through the value execute associates with the scope under
 * "writer". Error messages have the source name stripped before they are rethrown.
 */
package com.talnoro.ghTester.runtime.actions.script.execution;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.talnoro.ghTester.behaviour.ConfiguredBehaviour;
import com.talnoro.ghTester.behaviour.ConfiguredBehaviourRegistry;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.expressions.FunctionExtensionPointRegistry;
import com.talnoro.ghTester.gui.decision.EvalServices;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.ForwardingActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.script.MapKeyDecorator;
import com.talnoro.ghTester.runtime.actions.script.NativeWrapFactory;
import com.talnoro.ghTester.runtime.actions.script.ScriptUtils;
import com.talnoro.ghTester.runtime.actions.script.TagDataStoreAdapter;
import com.talnoro.ghTester.runtime.actions.script.TestConsoleWriter;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagType;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * This class represents a base implementation for executing ECMAScript or a suitable variant.
 * This has no persistent state and can be safely reused consecutively.
 */
public abstract class BaseECMAScriptExecutor extends ScriptExecutor {

    /**
     * Passed as the script source name, so it appears in Rhino error messages; handleException
     * searches for it and removes it.
     */
    private static final String SOURCE_NAME = BaseECMAScriptExecutor.class.getSimpleName();

    @Override
    public Boolean executeToBoolean(EvalServices evalServices, String script, TestTask testTask) throws Exception {
        // Maps the result with script-like truthiness: null, undefined, "", NaN and numeric zero
        // give false, and any other value gives true. For example, 0.0 gives false, 2.5 gives
        // true, and a script object gives true.
        Object rVal = execute(script, testTask);
        if (rVal == null || rVal instanceof Undefined) {
            return false;
        }
        if (rVal instanceof Boolean) {
            return (Boolean) rVal;
        }
        if (rVal instanceof String && ((String) rVal).length() == 0) {
            return false;
        }
        if (rVal instanceof Double && Double.isNaN((Double) rVal)) {
            return false;
        }
        if (rVal instanceof Number) {
            if (((Number) rVal).doubleValue() != 0) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public Object execute(String script, TestTask testTask)
            throws SecurityException, NoSuchMethodException, JsonProcessingException {
        try {
            // Context.enter binds a context to the current thread; the outer finally always calls
            // Context.exit so the thread is released even when evaluation fails.
            Context context = Context.enter();
            // the default implementation of wrap factory wraps
            // scriptable java objects and overwrites toString()
            context.setWrapFactory(new NativeWrapFactory());

            // A new standard scope is built on every call, so nothing defined by one script run is
            // visible to the next.
            ScriptableObject scope = context.initStandardObjects();
            
            // The subclass hook runs first, so names it defines take priority: user tags with the
            // same name are later refused by addUserDefinedTag.
            extendScriptExecutor(context, scope, testTask);

            addPropertiesToScope(scope, testTask);
            TestConsoleWriter writer = TestConsoleWriter.createInfoWriter(testTask.getContext().getConsoleWriter());
            // The print function has no other route to this writer, so this association must be in
            // place before the script runs.
            scope.associateValue("writer",  writer);

            // Console output is tied to the action and application item only when both exist; the
            // forwarding descriptor reports an empty technical description and delegates every
            // other call.
            if (getActionDescriptor() != null && testTask.getApplicationItem() != null) {
                writer.setActionDescriptor(new ForwardingActionDefinitionDescriptor() {
                    @Override
                    protected ActionDefinitionDescriptor delegate() {
                        return BaseECMAScriptExecutor.this.getActionDescriptor();
                    }
                    
                    @Override
                    public String getTechnicalDescription() {
                        return ""; 
                    }
                });
                writer.setResourceId(testTask.getApplicationItem().getID());
            } 
                       
            ConfiguredBehaviourRegistry reg = testTask.getContext().getRootContext().get(ConfiguredBehaviourRegistry.class);
            if (reg != null && testTask.getApplicationItem() != null) {
                // Each behaviour instance becomes a scope property whose reads return the instance
                // and whose writes throw, through ECMAEntityWrapper's accessor methods.
                ConfiguredBehaviour b = reg.acquire(testTask.getApplicationItem().getID());

                if (b != null) {
                    for (String name : b.getInstanceNames()) {
                        scope.defineProperty(name, new ECMAEntityWrapper(b.getInstance(name)),
                                ECMAEntityWrapper.getGetterMethod(),
                                ECMAEntityWrapper.getSetterMethod(), ScriptableObject.EMPTY);
                    }

                }
            }
            // Runs after the behaviour instances are defined, so a user tag that shares a name
            // with an instance is skipped rather than replacing it.
            addBindings(testTask.getContext().getTagDataStore(), scope);

            // Tag names in the script text are escaped in the same way as the property names that
            // addUserDefinedTag defines, so references in the script match those properties.
            script = ScriptUtils.escapeTagNames(script);

            Object rval;
            try {
                // Line numbering starts at 1, so reported line numbers match the script as the
                // user wrote it.
                rval = context.evaluateString(scope, script, SOURCE_NAME, 1, null);
            } finally {
            
                try {
                    // Flushing sits in a finally block so output printed before a script error
                    // still reaches the console; a flush failure is only logged.
                    writer.flushIfHasContent();
                } catch (IOException e) {
                    Logger.getLogger(BaseECMAScriptExecutor.class.getName()).log(Level.INFO, null, e);
                }
            }
            
            return rval;
        }
        catch (RuntimeException e) {
            // The exception is logged, then handleException may throw a cleaned replacement; if it
            // returns normally, the original exception is rethrown unchanged.
            Logger.getLogger(BaseECMAScriptExecutor.class.getName()).log(Level.INFO, null, e);
            handleException(e);
            throw e;
        }
        finally {
            Context.exit();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helper methods
    //

    protected void handleException(RuntimeException e) {
        // Example: a message containing "(BaseECMAScriptExecutor#1)" becomes "(#1)"; only
        // occurrences that follow an opening parenthesis are removed, and a new RuntimeException
        // carries the result.
        String errorMessage = e.getMessage();
        if (errorMessage != null && errorMessage.contains(SOURCE_NAME)) {
            // Removes the source name from the message, e.g.:
            // Evaluation error (ChaiECMAScriptExecutor#1) in BaseECMAScriptExecutor at line number 1.
            errorMessage = errorMessage.replace("(" + SOURCE_NAME, "(");
            throw new RuntimeException(errorMessage);
        }
    }

    private void addPropertiesToScope(ScriptableObject scope, TestTask testTask) {
        // Add the standard functions.
        String[] names = { "print" };
        // Rhino finds the static method named print on this class through its (Context,
        // Scriptable, Object[], Function) signature; DONTENUM hides it from property enumeration.
        scope.defineFunctionProperties(names, BaseECMAScriptExecutor.class, ScriptableObject.DONTENUM);
        // Add the legacy functions.
        List<Function> functions = FunctionExtensionPointRegistry.getInstance().getFunctions();
        // Every registered legacy function is exposed under its own name; a name that cannot be
        // defined is logged and skipped so the other functions still load.
        for (Function function : functions) {
            try {
                scope.defineProperty(function.getName(), 
                        new ECMALegacyFunctionWrapper(function.getName(), testTask.getContext()), 
                        ScriptableObject.DONTENUM);
            } catch (Exception e) {
                Logger.getLogger(BaseECMAScriptExecutor.class.getName()).log(
                        Level.INFO,
                        "Unable to add function " + function.getName() + " to context, likelyhood is that the name has already been used.");

            }
        }
        
    }

    private void addBindings(TagDataStore tagDataStore, ScriptableObject scope) throws SecurityException, NoSuchMethodException {
        Map<String, Object> tagMap = new TagDataStoreAdapter(tagDataStore);
        
        // The same adapter is published twice: directly as tags and, wrapped in MapKeyDecorator,
        // as dm. Both names read and write the same store.
        ScriptableObject.putProperty(scope, JavaxScriptExecutor.TAGS_MAP_NAME, tagMap);
        ScriptableObject.putProperty(scope, JavaxScriptExecutor.DATA_MODEL_MAP_NAME, new MapKeyDecorator(tagMap));
        
        addUserDefinedTags(scope, tagDataStore);
    }

    private void addUserDefinedTags(ScriptableObject scope, TagDataStore tds) throws SecurityException, NoSuchMethodException {
        for (final Iterator<String> it = tds.getNames().iterator(); it.hasNext();) {
            try {
                // A name can vanish between listing and lookup; that case is logged at fine level
                // and the loop moves on.
                Tag tag = tds.getTag(it.next());
                // Only tags of type USER become bare properties; other tags are reachable only
                // through the tags and dm maps.
                if (tag.getType().equals(TagType.USER)) {
                    boolean added = addUserDefinedTag(scope, tag);
                    if (!added) {
                        Logger.getLogger(BaseECMAScriptExecutor.class.getName()).log(
                                Level.INFO,
                                "Unable to add tag "
                                        + tag.getName() 
                                        + " to context, likelyhood is that the name has already been used.");

                    }
                }
            } catch (TagNotFoundException tnfe) {
                Logger.getLogger(getClass().getName()).fine(tnfe.getLocalizedMessage());
            }

        }
    }

    private boolean addUserDefinedTag(ScriptableObject scope, Tag tag) {
        String name = ScriptUtils.escapeTagName(tag.getName());
 
        Object existingProperty = ScriptableObject.getProperty(scope, name);
        boolean added = false;
          
        // Any existing property, whether a standard object, print, a legacy function, a behaviour
        // instance or an earlier tag, blocks the definition, so the first owner of a name wins.
        if (existingProperty != ScriptableObject.NOT_FOUND) {
             added = false;
        } else {
            try {
                scope.defineProperty(name, new ECMATagWrapper(tag), 
                        ECMATagWrapper.getGetterMethod(),
                        ECMATagWrapper.getSetterMethod(), ScriptableObject.EMPTY);
                added = true;
            } catch (Exception e) {
                added = false;
            }

        }
        
        return added;

    }


    ///////////////////////////////////////////////////////////////////////////
    // Methods used by script
    //

    /**
     * This writes to the test console.
     * @param cx
     * @param scope
     * @param args
     * @param funObj
     * @throws NoSuchMethodException
     */
    public static void print(Context cx, Scriptable scope, Object[] args, org.mozilla.javascript.Function funObj) throws NoSuchMethodException {
        // At least one argument is required; only the first is converted with Context.toString and
        // written, and any further arguments are ignored.
        if (args.length == 0) {
            throw new NoSuchMethodException("no print() method defined try: print(value)");
        }
        
        if (scope instanceof ScriptableObject) {
            ScriptableObject so = (ScriptableObject) scope;
            // Retrieves the writer that execute associated with the scope; if the scope is not a
            // ScriptableObject, nothing is printed.
            TestConsoleWriter writer = (TestConsoleWriter) so.getAssociatedValue("writer");
            try {
                writer.write(Context.toString(args[0]));
            } catch (IOException e) {
                Logger.getLogger(BaseECMAScriptExecutor.class.getName()).log(Level.INFO, null, e);
            }
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Abstract methods
    //

    /** 
     * Extends the script executor with additional capabilities.
     * 
     * @param context This is the Java scripting context.
     * @param scope This is the Java scripting scope object to which all the related objects and methods should be applied.
     * @param testTask This is the test task upon the execution of which this is running for.
     */
    protected abstract void extendScriptExecutor(org.mozilla.javascript.Context context, ScriptableObject scope, TestTask testTask);
}
