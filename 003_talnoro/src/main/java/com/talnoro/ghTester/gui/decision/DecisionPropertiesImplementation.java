package com.talnoro.ghTester.gui.decision;

import com.talnoro.config.Config;
import com.talnoro.ghTester.expressions.InfoBoolean;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.script.execution.EvaluationEngine;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.tags.TagDataStore;

import java.util.Collection;

/**
 * A Decision implementation.
 * <p>
 * This class is responsible for:
 * <ul>
 * <li> The visual representation of implementation, i.e. an 
 * {@link Editor Editor}; and
 * <li> Evaluating the given implementation.
 * </ul>
 *
 */
public interface DecisionPropertiesImplementation<T extends DecisionPropertiesData> {

    /**
     * @return The internal ID for this implementation.
     */
    String getId();

    /**
     * @return The display name given this implementation.
     */
    String getDisplayName();
    
    /**
     * Add properties specific to this implementation to the log.
     * @param decision The implementation to be added to the log
     * @param log The log to add to.
     */
    void addToLog(T decision, DefaultLogNode log);

    /**
     * Append a message for a failed decision
     * @param decision The implementation that should be used to explain the
     * message.
     * @param message To append the message to.
     * @param result The result of the evaluation.
     */
    void appendFailureMessage(T decision, StringBuilder message, InfoBoolean result);

    /**
     * @return The engine which evaluates this implementation
     */
    EvaluationEngine getEvaluationEngine();

    /**
     * Create an implementation specific form for the decision.
     * @param decision The implementation that should be used to create this
     *        form.
     * @param tds The tag data store
     * @return A non-null editor
     */
    Editor createEditor(T decision, TagDataStore tds);

    /**
     * Evaluate the decision.
     * @param decision The implementation which should be evaluated.
     * @param evalServices Used while evaluating the decision.
     * @param task The test task running when this decision is being evaluated.
     * @return The result of the evaluation
     * @throws Exception if any problem occurs
     */
    InfoBoolean eval(T decision, EvalServices evalServices, TestTask task) throws Exception;

    /**
     * Create a technical description of the implementation.
     * <p>
     * This is normally used for display but can be overruled by
     * <code>DecisionPropertiesData.getIntent()</code>
     * 
     * @param decision The implementation to be explained
     * @return A technical description for the implementation
     * @see DecisionPropertiesData#getIntent()
     */
    String getTechnicalDescription(T decision);

    /**
     * @return Create a new instance of decision properties so that properties
     *         can be based on sensible defaults.
     */
    T createData();

    /**
     * Check that the decision has been configured.
     *
     * @param decision A decision definition.
     * @return <code>true</code> if no values have been set, i.e. the decision
     * has the default definition.
     */
    boolean isEmpty(T decision);

    /**
     * Extract all the tags which this implementation references either directly
     * or as dependencies from values to be added to the tags collection.
     * 
     * @param decision The implementation that defines this decision
     * @param tds The tag data store
     * @param tags Used to collect the tag names.
     */
    void referencedTags(T decision, TagDataStore tds, Collection<? super String> tags);

    /**
     * Initialize the decision from the attributes present in the configuration.
     * @param decision The decision to be set up.
     * @param config The config to read the data from.
     */
    void restoreState(final T decision, final Config config);

    /**
     * Write out a representation of this decision into the given config.
     * @param decision The decision data to be written out.
     * @param config The config to write the data to.
     */
    void saveState(final T decision, final Config config);
}
