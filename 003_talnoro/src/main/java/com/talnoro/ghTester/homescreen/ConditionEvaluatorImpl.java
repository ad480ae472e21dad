package com.talnoro.ghTester.homescreen;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.actions.script.JavaMapAdapter;
import com.talnoro.utils.StringUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * Evaluates conditions as JavaScript with Rhino, against a shared scope that holds the adapters
 * given to the constructor.
 */
public class ConditionEvaluatorImpl implements ConditionEvaluator {

    private static final Logger LOG = LoggerFactory.getLogger(ConditionEvaluatorImpl.class);

    /**
     * The set of Java types that can be constructed from JavaScript as well as visible as objects in the JS
     * environment.
     */
    private static Set<String> VISIBLE_JAVA_TYPES;

    static {
        // Only these class names pass the class shutter, so scripts cannot see or construct any
        // other Java class.
        Set<String> temp = new HashSet<>();
        temp.add(Object.class.getName());
        temp.add(HashMap.class.getName());

        VISIBLE_JAVA_TYPES = Collections.unmodifiableSet(temp);
    }

    private final Scriptable sharedScope;

    public ConditionEvaluatorImpl(Map<String, Object> adapters) {
        // Rhino contexts are bound to the current thread, and every enter must be paired with an
        // exit. The shared scope outlives this context.
        final Context rootContext = Context.enter();

        // Initialise a shared scope for all contexts
        sharedScope = rootContext.initStandardObjects();

        // Add each of the configured adapters to the shared Rhino environment
        for (Map.Entry<String, Object> adapterEntry : adapters.entrySet()) {
            // Each key becomes a global name that every evaluated condition can read.
            sharedScope.put(adapterEntry.getKey(), sharedScope, adapterEntry.getValue());
        }

        Context.exit();
    }

    /** {@inheritDoc} */
    @Override
    public boolean evaluateCondition(String condition) {
        if (StringUtils.isBlankOrNull(condition)) {
            return true; // Default to available if no condition specified
        }

        try {
            final Context context = Context.enter();
            final Scriptable instanceScope = createInstanceScope(context);

            final Object result;

            try {
                // Used as the source name in Rhino error messages. Line numbers start at 0.
                String fakeFileName = getClass().getName();
                int lineNumber = 0;
                result = context.evaluateString(instanceScope, condition, fakeFileName, lineNumber, null);
                // Context.toBoolean applies JavaScript truthiness, so 0, "", NaN, null and
                // undefined all give false.
                return Context.toBoolean(result);
            } catch (Throwable t) {
                // Log the error and treat the condition as not met.
                evaluationExceptionOccurred(condition, t);
                return false;
            }
        } finally {
            // Pairs with Context.enter on every path, including the error return.
            Context.exit();
        }
    }

    /**
     * Some {@link Throwable} was encountered while evaluating the JS condition. This method logs the error by default.
     * 
     * @param condition The condition being evaluated
     * @param t The error encountered
     */
    protected void evaluationExceptionOccurred(String condition, Throwable t) {
        LOG.log(Level.WARNING, t, MessageFormat.format(GHMessages.ConditionEvaluatorImpl_ErrorEvaluatingCondition, condition), t);
    }

    private Scriptable createInstanceScope(Context context) {
        // Use a separate scope for each call. Otherwise Rhino will
        // wrap the java objects separately each time, and Java objects
        // will not be equal to themselves.
        Scriptable instanceScope = context.newObject(sharedScope);
        // Names a script defines land on this object rather than the shared scope, so they do not
        // carry over into later calls.
        instanceScope.setPrototype(sharedScope);
        // A null parent makes this object the top-level scope for the script.
        instanceScope.setParentScope(null);

        // Do not convert an array of single number into a value if there is just one!
        context.setWrapFactory(new CustomWrapFactory());
        // Rhino hands out the setter only once per context, and null means a shutter is already
        // set on it.
        final Context.ClassShutterSetter shutterSetter = context.getClassShutterSetter();
        if (shutterSetter != null) {
            shutterSetter.setClassShutter(new ClassShutter() {
                @Override
                public boolean visibleToScripts(String fullClassName) {
                    return VISIBLE_JAVA_TYPES.contains(fullClassName);
                }
            });
        }

        return instanceScope;
    }

    /**
     * A custom {@link WrapFactory} which can be used to add some transparency as to how the underlying java objects
     * are passed to the script environment. Lists and other collections are exposed as JS arrays, maps through a
     * {@link JavaMapAdapter}, and Java primitives are not wrapped as Java objects.
     */
    private static class CustomWrapFactory extends WrapFactory {
        public CustomWrapFactory() {
            setJavaPrimitiveWrap(false); // this does most of the work for us!
        }

        @Override
        public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class staticType) {
            Scriptable retvalue = null;

            // The order of these checks matters: every List is a Collection, and a Map is not.
            if (javaObject instanceof List) {
                // Expose lists as JS arrays
                retvalue = new NativeJavaArray(scope, ((List) javaObject).toArray());
            } else if (javaObject instanceof Collection) {
                // Expose other collections as JS arrays too
                retvalue = new NativeJavaArray(scope, new ArrayList((Collection) javaObject).toArray());
            } else if (javaObject instanceof Map) {
                retvalue = new JavaMapAdapter(scope, javaObject, staticType);
            }

            if (retvalue == null) {
                // Anything else gets Rhino's default Java object wrapping.
                retvalue = super.wrapAsJavaObject(cx, scope, javaObject, staticType);
            }

            return retvalue;

        }
    }
}
