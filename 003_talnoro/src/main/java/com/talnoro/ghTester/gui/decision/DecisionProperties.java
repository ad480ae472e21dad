/*
 * Holds the settings of one decision as a single DecisionPropertiesData object whose
 * getImplementation picks the DecisionPropertiesImplementation that evaluates, describes, edits,
 * logs and persists it; each public operation looks up that implementation and hands it the data
 * through a generic helper. Alongside the data sits an Option recording whether the decision is
 * empty, one of two preset exists checks, or a custom expression; setOption may replace the data
 * with a preset and notifies OptionChangedListeners. restoreState rebuilds data and option from a
 * Config in a fixed order, and saveState writes the same attributes back.
 */
package com.talnoro.ghTester.gui.decision;

import com.talnoro.config.Config;
import com.talnoro.ghTester.expressions.InfoBoolean;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.script.execution.ECMAScriptExecutor;
import com.talnoro.ghTester.runtime.actions.script.execution.ScriptExecutorFactory;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.tags.TagDataStore;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang.StringUtils;

/**
 * Collection of properties for a decision.
 */
public final class DecisionProperties implements Cloneable {

    /**
     * Config keys for the implementation id and the intent; the option is stored under the literal
     * key "option".
     */
    private static final String ATTRIBUTE_TYPE = "type";
    private static final String ATTRIBUTE_INTENT = "intent";

    /**
     * Non-null once a constructor has finished: both constructors reach set, which rejects null.
     */
    private DecisionPropertiesData data = null;
    /**
     * Null until setOption is called; getOption then derives the answer from isEmpty.
     */
    private Option option = null;
    /**
     * Copy-on-write set: duplicates are ignored and notification iterates a snapshot, so a
     * listener may remove itself while being notified.
     */
    private final Collection<OptionChangedListener> optionChangedListeners = new CopyOnWriteArraySet<OptionChangedListener>();

    public DecisionProperties() {
        // Uses the first entry of ScriptExecutorFactory.DECISION_ENGINES as the default
        // implementation.
        this(ScriptExecutorFactory.DECISION_ENGINES.get(0));
    }
    
    public DecisionProperties(final DecisionPropertiesImplementation<?> impl) {
        setImplementation(impl);
    }
    
    @Override
    public DecisionProperties clone() {
        try {
            // super.clone copies fields shallowly, so the option and the listener set are shared
            // with the original; only the data is cloned, so edits to one copy's data do not reach
            // the other.
            DecisionProperties copy = (DecisionProperties)super.clone();
            copy.data = copy.data.clone();
            return copy;
        } catch(CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
    
    public void addToLog(DefaultLogNode log) {
        addToLogHelper(data.getImplementation(), data, log);
    }

    public void appendFailureMessage(StringBuilder sb, InfoBoolean result) {
        appendFailureMessageHelper(data.getImplementation(), data, sb, result);
    }
    
    public Editor createEditor(TagDataStore store) {
        return createEditorHelper(data.getImplementation(), data, store);
    }

    public InfoBoolean eval(EvalServices evalServices, TestTask task) throws Exception {
        return evalHelper(data.getImplementation(), data, evalServices, task);
    }
    public InfoBoolean eval(EvalServices evalServices, TestTask task, ActionDefinitionDescriptor descriptor) throws Exception {
    	// For script implementations the descriptor is set on the implementation object, not on
    	// the data, before the common evaluation path runs.
    	if (data.getImplementation()  instanceof ScriptImplementation){
    		((ScriptImplementation)data.getImplementation()).setActionDescriptor(descriptor);
    	}
        return evalHelper(data.getImplementation(), data, evalServices, task);
    }

    @SuppressWarnings("unchecked")
    public DecisionPropertiesImplementation<? extends DecisionPropertiesData> getImplementation() {
        return (DecisionPropertiesImplementation<? extends DecisionPropertiesData>)data.getImplementation();
    }

    public String getTechnicalDescription() {
        String intent = data.getIntent();
        // A non-empty intent takes precedence over the implementation's own description.
        if(StringUtils.isNotEmpty(intent)) {
            return intent;
        }
        return getTechnicalDescriptionHelper(data.getImplementation(), data);
    }

    /**
     * Test if this guard has been defined or just default values.
     *
     * @return <code>true</code> if this is a default guard
     */
    public boolean isEmpty() {
        return isEmptyHelper(data.getImplementation(), data);
    }

    public void referencedTags(TagDataStore tds, Collection<? super String> tags) {
        referencedTagsHelper(data.getImplementation(), data, tds, tags);
    }

    public void restoreState(Config config) {
        final String type = config.getString(ATTRIBUTE_TYPE);
        // An unknown type leaves this object unchanged: data and option keep their current values.
        DecisionPropertiesImplementation<?> impl = ScriptExecutorFactory.getDecisionEngineFromAllKnownDecisionEngineByType(type);
        if(impl != null) {
            // Replaces the data with the implementation's defaults; intent and implementation
            // state are then read into that fresh object.
            setImplementation(impl);
            data.setIntent(config.getString(ATTRIBUTE_INTENT));
            restoreStateHelper(data.getImplementation(), data, config);
            // Enum constants are singletons, so this points NOTHING at this instance for every
            // caller, and the last call wins. Direct callers of NOTHING.getExpressionData rely
            // on it.
            Option.NOTHING.setDecisionProperties(this);
            // The default option is computed from the just-restored data, e.g. a restored
            // non-empty script with no stored option yields OTHER; a stored NOTHING, EXISTS or
            // DOES_NOT_EXIST makes setOption replace the restored data, intent included.
            setOption(config.getEnum(Option.class, "option", isEmpty() ? Option.NOTHING : Option.OTHER));
        }
    }

    public void saveState(Config config) {
        // Implementation id first, since restoreState uses it to choose which implementation reads
        // the rest.
        config.set(ATTRIBUTE_TYPE, data.getImplementation().getId());
        config.set(ATTRIBUTE_INTENT, data.getIntent());
        saveStateHelper(data.getImplementation(), data, config);
        // Goes through getOption, so a never-set option is saved as NOTHING or OTHER according to
        // isEmpty.
        config.set("option", getOption());
    }

    public final void set(DecisionPropertiesData data) {
        if(data == null) {
            throw new NullPointerException("data must not be null");
        }
        // Stores the caller's instance without copying, so later changes to it show through this
        // object; the option is not updated here.
        this.data = data;
    }

    /**
     * Replaces the data with the implementation's defaults, discarding the current intent as well.
     */
    public void setImplementation(DecisionPropertiesImplementation<?> impl) {
        set(impl.createData());
    }

    public String getIntent() {
        return data.getIntent();
    }

    public Option getOption() {
        // Once data is non-empty a stored NOTHING is upgraded to OTHER and kept, without notifying
        // listeners; e.g. option NOTHING plus a typed script returns OTHER from then on.
        if(Option.NOTHING == option && !isEmpty()) {
            option = Option.OTHER;
        }

        if(option == null) {
            // Derived but not stored, so the answer follows the data until setOption is called.
            return isEmpty() ? Option.NOTHING : Option.OTHER;
        }
        
        return option;
    }
    
    public void setOption(Option option) {
        if(option == null) {
            throw new NullPointerException("option can not be null");
        }
        
        // The raw field, so the old value passed to listeners can be null.
        Option old = this.option;
        this.option = option;
        
        // OTHER keeps the current data. NOTHING uses default data of this instance's
        // implementation, and the other two use fixed script presets.
        if(option == Option.NOTHING) {
           set(getImplementation().createData());
        } else if(option != Option.OTHER) {
           set(option.getExpressionData());
        }
        // Fired after the data is replaced, so listeners see the new data.
        fireOptionChanged(old, this.option);
    }
    
    public void addOptionChangeListener(OptionChangedListener l) {
        optionChangedListeners.add(l);
    }
    
    public void removeOptionChangeListener(OptionChangedListener l) {
        optionChangedListeners.remove(l);
    }
    
    private void fireOptionChanged(Option from, Option to) {
        // Identity comparison suffices for enum constants; no event when the option is unchanged.
        if(from == to) {
            return;
        }
        
        for(OptionChangedListener l : optionChangedListeners) {
            l.optionChanged(from, to);
        }
    }
    
    public boolean hasSriptSupported(){

    	// True only when an engine is registered under this implementation's id.
    	DecisionPropertiesImplementation<?> decisionEvaluationEngine = ScriptExecutorFactory.getDecisionEngineById(getImplementation().getId());
    	if (decisionEvaluationEngine == null){
    		return false;
    	}
    	return true;
    }
    
    
    public static void setEcmaScript(final DecisionProperties guard, final String script) {
        // OTHER keeps the current data, so the script data set next stays in place; listeners are
        // notified before the script is set.
        guard.setOption(Option.OTHER);
        // Fresh data from the default implementation, cast on the basis that it is ScriptData; the
        // previous intent is not carried over.
        final ScriptData expr = (ScriptData) new DecisionProperties().getImplementation().createData();
        expr.setScript(script);
        guard.set(expr);
    }
    public static String getEcmaScript(final DecisionProperties guard) {
        // getOption may upgrade NOTHING to OTHER here, so a guard with a non-empty script counts
        // as OTHER.
        if (Option.OTHER != guard.getOption()) {
            return null;
        }
        
        // Non-script data also yields null.
        if (guard.data instanceof ScriptData) {
            return ((ScriptData) guard.data).getScript();
        }
        return null;
    }
    
    public enum Option {
        NOTHING {
            @Override
            public DecisionPropertiesData getExpressionData() {
                return dp.getImplementation().createData();
            }
            
            @Override
            public String toString() {
                return GHMessages .DecisionProperties_none;
            }
        },
        EXISTS {
            @Override
            public DecisionPropertiesData getExpressionData() {
                // A throwaway DecisionProperties is built only to reach the Rhino engine's default
                // ScriptData; each call returns a new object.
                ScriptData expr = (ScriptData)new DecisionProperties(ScriptExecutorFactory.getDecisionEngine(ECMAScriptExecutor.RHINO_ENGINE)).getImplementation().createData();
                expr.setScript("exists()");
                return expr;
            }
            @Override
            public String toString() {
                return GHMessages.DecisionProperties_recordExist;
            }
        },
        DOES_NOT_EXIST {
            @Override
            public DecisionPropertiesData getExpressionData() {
                ScriptData expr = (ScriptData)new DecisionProperties(ScriptExecutorFactory.getDecisionEngine(ECMAScriptExecutor.RHINO_ENGINE)).getImplementation().createData();
                expr.setScript("!exists()");
                return expr;
            }
            @Override
            public String toString() {
                return GHMessages.DecisionProperties_recordDoesnotExist;
            }
        },
        OTHER {
            @Override
            public DecisionPropertiesData getExpressionData() {
                // OTHER has no preset; setOption never asks it for data.
                return null;
            }
            @Override
            public String toString() {
                return GHMessages.DecisionProperties_expression;
            }
        };
        
        /**
         * Read only by NOTHING; the other constants ignore it.
         */
        DecisionProperties dp;
        
        private void setDecisionProperties(DecisionProperties dp) {
            this.dp = dp;
        }
        
        public abstract DecisionPropertiesData getExpressionData();
    }
    
    public interface OptionChangedListener {
        public void optionChanged(Option from, Option to);
    }
    
    /* Helper methods which allow implementation to state which subclass of
     * DecisionPropertiesData they support without the containing class having
     * to do a cast which may fail at runtime leaving the containing class in
     * an inconsistent state between the data and implementation.
     */
    
    private static <T extends DecisionPropertiesData> void addToLogHelper(DecisionPropertiesImplementation<T> impl, Object data, DefaultLogNode log) {
        // The cast to T is erased to its bound, so data of the wrong subclass is not caught here
        // but fails where the implementation uses its concrete type.
        T cast = (T)data;
        impl.addToLog(cast, log);
    }

    private static <T extends DecisionPropertiesData> void appendFailureMessageHelper(DecisionPropertiesImplementation<T> impl, DecisionPropertiesData data, StringBuilder sb, InfoBoolean result) {
        T cast = (T)data;
        impl.appendFailureMessage(cast, sb, result);
    }
    
    private static <T extends DecisionPropertiesData> Editor createEditorHelper(DecisionPropertiesImplementation<T> impl, DecisionPropertiesData data, TagDataStore store) {
        T cast = (T)data;
        return impl.createEditor(cast, store);
    }

    private static <T extends DecisionPropertiesData> InfoBoolean evalHelper(DecisionPropertiesImplementation<T> impl, DecisionPropertiesData data, EvalServices evalServices, TestTask task) throws Exception {
        T cast = (T)data;
        // Exceptions from the implementation propagate unchanged to eval's caller.
        return impl.eval(cast, evalServices, task);
    }

    private static <T extends DecisionPropertiesData> String getTechnicalDescriptionHelper(DecisionPropertiesImplementation<T> impl, DecisionPropertiesData data) {
        T cast = (T)data;
        return impl.getTechnicalDescription(cast);
    }

    private static <T extends DecisionPropertiesData> boolean isEmptyHelper(DecisionPropertiesImplementation<T> impl, DecisionPropertiesData data) {
        T cast = (T)data;
        return impl.isEmpty(cast);
    }

    private static <T extends DecisionPropertiesData> void referencedTagsHelper(DecisionPropertiesImplementation<T> impl, DecisionPropertiesData data, TagDataStore tds, Collection<? super String> tags) {
        T cast = (T)data;
        impl.referencedTags(cast, tds, tags);
    }

    private static <T extends DecisionPropertiesData> void restoreStateHelper(DecisionPropertiesImplementation<T> impl, DecisionPropertiesData data, Config config) {
        T cast = (T)data;
        impl.restoreState(cast, config);
    }

    private static <T extends DecisionPropertiesData> void saveStateHelper(DecisionPropertiesImplementation<T> impl, DecisionPropertiesData data, Config config) {
        T cast = (T)data;
        impl.saveState(cast, config);
    }
}
