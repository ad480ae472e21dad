package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.MessageFromProjectPathStrategy;
import com.talnoro.ghTester.project.ProjectTagDataStore;

/**
 * Default handler for methods returning the expected data.
 */
public abstract class DefaultExpectedHandler<T extends ActionDefinition> implements ExpectedHandler<T>{

    /**
     * the expected data
     */
    private FormattedEnvelope expected;

    /**
     * used to indicate that the expected data has
     * changed but the changes have not been saved.
     */
    private boolean dirtyState;
    private final T actionDefinition;
    private final DefaultFieldActionProcessingContext messageProcessingContext;

    /**
     * The action definition must be non-null; its project supplies the tag store and message
     * lookup for validation.
     */
    public DefaultExpectedHandler(T actionDefinition) {
        this.actionDefinition = actionDefinition;
        this.messageProcessingContext = new DefaultFieldActionProcessingContext(FieldActionCategory.VALIDATE, new ProjectTagDataStore(actionDefinition.getProject()), new MessageFromProjectPathStrategy(actionDefinition.getProject()));
    }

    /**
     * Creates a {@link FormattedEnvelope} representing
     * the Expected node in this data source.
     *
     * @return the FormattedEnvelope
     */
    protected abstract FormattedEnvelope createExpected(T actionDefinition);

    @Override
    public final FormattedEnvelope getExpected() {

        // Created once on first call; later calls return the same envelope, so edits build up
        // there until updateActionDefinition writes them back.
        if (expected == null) {
            // Works on a copy so that expansion and edits never touch the envelope that
            // createExpected returned.
            expected = copyExpected(createExpected(getActionDefinition()));
            ComparatorUtils.processExpansion(expected, messageProcessingContext);
        }

        return expected;
    }

    @Override
    public boolean hasChanged() {
        // Only flagChanged sets this, and nothing shown here clears it.
        return dirtyState;
    }

    @Override
    public void flagChanged() {
        dirtyState = true;
    }

    @Override
    public void updateActionDefinition() {
        // Creates the expected envelope if it does not exist yet, so this can be called before
        // getExpected.
        updateActionDefinition(getActionDefinition(), getExpected());
    }

    /**
     * Apply changes that were made to the updated expected node to the
     * Action Definition underlying this data source.
     *
     * @param actionDefinition
     *            needs to be updated with changes since this data source was
     *            created
     * @param expected
     *            changes made to the expected node
     */
    protected abstract void updateActionDefinition(T actionDefinition, Envelope<MessageFieldNode> expected);

    @Override
    public boolean isPublisher() {
        return false;
    }

    /**
     * Creates a deep copy of the given envelope.
     *
     * @param source
     *            the original object
     * @return the copy
     */
    private FormattedEnvelope copyExpected(final FormattedEnvelope source) {
        // Header and body are cloned with cloneNode. The formatter is read from the source on each
        // call, so the source stays referenced.
        final MessageFieldNode h = source.getHeader().cloneNode();
        final MessageFieldNode b = source.getBody().cloneNode();

        final FormattedEnvelope copy = new FormattedEnvelope() {
            private final MessageFieldNode header = h;
            private final MessageFieldNode body = b;

            @Override
            public MessageFieldNode getHeader() {
                return header;
            }

            @Override
            public MessageFieldNode getBody() {
                return body;
            }

            @Override
            public String getFormatter() {
                return source.getFormatter();
            }
        };

        return copy;
    }

    @Override
    public T getActionDefinition() {
        return actionDefinition;
    }

    @Override
    public boolean isRepairable() {
        return true;
    }

}
