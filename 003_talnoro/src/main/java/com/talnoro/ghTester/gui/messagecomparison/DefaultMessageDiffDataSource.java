/*
 * Pairs an expected and an actual message for the comparison view, wrapping each in a decorator
 * that expands its fields the first time it is read, using a validation field action context built
 * on the project. The expected side is expanded before the actual one, because preparing the
 * actual message reads the expected envelope. When an editor for the same resource is open, the
 * action definition's state is captured at construction so discardChanges can restore it;
 * setAsStale is what lets persist write through.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.ForwardingEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.MessageFromProjectPathStrategy;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.gui.workspace.ui.actions.AbstractConsoleAction;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;

import java.util.List;
import java.util.Collections;

/**
 * This class implements a data source for the message comparison view of a
 * stored expected message and an actual message received. Both messages are
 * expanded the first time they are accessed.
 */

public class DefaultMessageDiffDataSource implements MessageDiffDataSource {

    /**
     * Held as the expanding decorator, so the first call through it of any kind, even
     * getActionDefinition, runs the expected expansion.
     */
    private final ExpectedMessageDiffDataSource m_expected;
    private final Envelope<MessageFieldNode> m_actual;
    /**
     * Its resource ID is what picks out the open editor, and setAsStale flags it as updated.
     */
    private final FieldUpdateContext m_context;
    private final String m_LHSLabel;
    private final String m_RHSLabel;
    private final TestRepairCommandFactory m_commandFactory;
    private final Project m_project;
    /**
     * Validation-category context with the project's tag data store and message path strategy;
     * every field expansion done here uses it.
     */
    private final FieldActionProcessingContext m_messageProcContext;

    /**
     * Assume that the test has not been marked as stale.
     */
    private boolean m_isStale;

    /**
     * The configuration of the action definition, saved on construction if an
     * editor for the resource is open, and restored by {@link #discardChanges()}.
     */
    private Config m_originalConfig = null;

    public DefaultMessageDiffDataSource(final ExpectedMessageDiffDataSource expectedDS, final Envelope<MessageFieldNode> actualDS, final Project project,
                                        final FieldUpdateContext context, final String LHSLabel, final String RHSLabel, final TestRepairCommandFactory commandFactory) {

        // The project and the two labels are not checked and may be null.
        if (expectedDS == null) {
            throw new IllegalArgumentException("@param expectedDS cannot be null");
        }
        if (actualDS == null) {
            throw new IllegalArgumentException("@param actualDS cannot be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("@param context cannot be null");
        }
        if (commandFactory == null) {
            throw new IllegalArgumentException("@param commandFactory cannot be null");
        }

        // Must be assigned before the editor check below, which reaches the action definition
        // through it.
        m_expected = new ExpandingExpectedMessageDiffDataSource(expectedDS);
        m_actual = new ExpandingActualMessageDiffDataSource(actualDS);
        m_context = context;
        m_LHSLabel = LHSLabel;
        m_RHSLabel = RHSLabel;
        m_commandFactory = commandFactory;
        m_project = project;

        // Built before the editor check because that check, via X_getActionDefinition, can trigger
        // the expected expansion, which needs this context.
        m_messageProcContext = new DefaultFieldActionProcessingContext(FieldActionCategory.VALIDATE, new ProjectTagDataStore(m_project), new MessageFromProjectPathStrategy(m_project));
        if (isEditorOpen()) {
            // The snapshot is taken only when an editor is open; otherwise m_originalConfig stays
            // null and discardChanges restores nothing.
            final Config config = new SimpleXMLConfig();
            X_getActionDefinition().saveState(config);
            m_originalConfig = config;
        }
    }

    @Override
    public void discardChanges() {

        // Restores only when a snapshot exists and the editor is still open, but the editor is
        // reloaded in every case so it shows the test's current state.
        if ((m_originalConfig != null) && isEditorOpen()) {

            final ActionDefinition ad = X_getActionDefinition();
            ad.restoreState(m_originalConfig, ResourceDeserialisationContext.createDefaultContext());
        }
        X_updateEditor();
    }

    @Override
    public String getActionFullName() {
        return ActionDefinitionUtils.getDisplayName(X_getActionDefinition());
    }

    private ActionDefinition X_getActionDefinition() {
        return getExpectedDataSource().getActionDefinition();
    }

    @Override
    public Envelope<MessageFieldNode> getActualDataSource() {
        return m_actual;
    }

    @Override
    public TestRepairCommandFactory getCommandFactory() {
        return m_commandFactory;
    }

    @Override
    public final ExpectedMessageDiffDataSource getExpectedDataSource() {
        return m_expected;
    }

    @Override
    public final FieldUpdateContext getFieldUpdateContext() {
        return m_context;
    }

    @Override
    public String getLHSLabel() {
        return m_LHSLabel;
    }

    public FieldActionProcessingContext getMessageProcessingContext() {
        return m_messageProcContext;
    }

    public List<AbstractConsoleAction> getQuickFixActions() {
        return Collections.emptyList();
    }

    @Override
    public String getRHSLabel() {
        return m_RHSLabel;
    }

    @Override
    public boolean isEditorOpen() {
        // The editors are searched on each call and nothing is cached, so the answer follows
        // editors opened or closed since construction.
        if (X_getOpenEditor() != null) {
            return true;
        }
        return false;
    }

    public boolean isStale() {
        return m_isStale;
    }

    @Override
    public void setAsStale() {
        // The flag is set first, so anything reacting to the context or resource change below
        // already sees isStale as true and persist writes through.
        m_isStale = true;
        m_context.flagUpdated();
        X_getTestDefinition().fireResourceChanged();
    }

    /**
     * Editors in the active page that are not ResourceEditorParts are skipped. Returns the first
     * viewer whose resource ID equals the context's resource, or null.
     */
    private ResourceViewer<?> X_getOpenEditor() {

        // Only the active page of the active workbench window is searched.
        final List<IEditorPart> editors = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditors();

        for (final IEditorPart editor : editors) {
            if (!(editor instanceof ResourceEditorPart)) {
                continue;
            }
            final ResourceViewer<?> viewer = ((ResourceEditorPart) editor).getResourceViewer();
            if (viewer == null) {
                continue;
            }
            final EditableResource editableResource = viewer.getResource();

            // Matching is by resource ID against the field update context, not by object identity;
            // the first match wins.
            if (editableResource.getID().equals(getFieldUpdateContext().getResourceId())) {
                return viewer;
            }
        }
        return null;
    }

    private void X_processExpansion(final Envelope<MessageFieldNode> envelope) {

        X_processExpansion(envelope.getHeader());
        X_processExpansion(envelope.getBody());
    }

    /**
     * Nodes the expander already reports as expanded are left alone, so running this again on the
     * same message does not expand it a second time.
     */
    private void X_processExpansion(final MessageFieldNode mfn) {

        if (!FieldExpanderUtils.isNodeAnExpandedField(mfn)) {
            MessageProcessingUtils.expandFieldAllAndSetProcessConfiguration(mfn, getMessageProcessingContext());
        }
    }

    private void X_updateEditor() {
        final ResourceViewer resourceEditor = this.X_getOpenEditor();
        if (resourceEditor != null) {
            resourceEditor.reload(X_getTestDefinition());
        }
    }

    private TestDefinition X_getTestDefinition() {
        return X_getActionDefinition().getContainingTest();
    }

    /**
     * This class provides an auto expanding capability for the actual message diff data source.
     * The first time the envelope is accessed it is processed against the expected message and
     * expanded in place, so the values are reflected in the originally provided envelope.
     */
    private class ExpandingActualMessageDiffDataSource extends ForwardingEnvelope<MessageFieldNode> {

        private final Provider<Envelope<MessageFieldNode>> delegate;

        public ExpandingActualMessageDiffDataSource(final Envelope<MessageFieldNode> collapsed) {

            // getExpected here goes through the expanding expected decorator, so the expected
            // message is expanded before the received one is processed against it.
            this.delegate = Providers.once(new Provider<Envelope<MessageFieldNode>>() {
                @Override
                public Envelope<MessageFieldNode> get() {
                    // The project and tag data store both come from the test that contains the
                    // action definition.
                    AbstractConsoleAction.processReceivedNode(getExpectedDataSource().getExpected(), collapsed, X_getTestDefinition().getProject(), X_getTestDefinition().getTagDataStore());
                    X_processExpansion(collapsed);
                    return collapsed;
                }
            });
        }

        /**
         * The first call here runs the processing and expansion set up in the constructor.
         */
        protected Envelope<MessageFieldNode> delegate() {
            return delegate.get();
        }
    }

    /**
     * Forwarding decorator for an expected message diff data source which expands the
     * expected message the first time the decorated data source is accessed.
     */
    private class ExpandingExpectedMessageDiffDataSource extends ForwardingExpectedMessageDiffDataSource {

        private final Provider<ExpectedMessageDiffDataSource> delegate;

        public ExpandingExpectedMessageDiffDataSource(final ExpectedMessageDiffDataSource decorated) {
            // The decorated source is returned unchanged; expansion happens as a side effect on
            // the envelope its getExpected hands back.
            this.delegate = Providers.once(new Provider<ExpectedMessageDiffDataSource>() {
                @Override
                public ExpectedMessageDiffDataSource get() {
                    X_processExpansion(decorated.getExpected());
                    return decorated;
                }
            });
        }

        /**
         * Persists only once the test has been marked as stale; otherwise reports success
         * without persisting.
         */
        @Override
        public boolean persist(final Envelope<MessageFieldNode> expected) {
            if (isStale()) {
                return super.persist(expected);
            }
            return true;
        }

        @Override
        protected ExpectedMessageDiffDataSource delegate() {
            // The first call here expands the expected message; the forwarding base calls this for
            // getExpected, persist and getActionDefinition alike.
            return delegate.get();
        }
    }
}
