/*
 * Swing panel in the stub editor that shows and edits the output message of the selected event
 * handler (transition). setTransition saves pending edits, then tears down and rebuilds the panel
 * for the new transition. Non-operation transitions get a button for choosing a response operation
 * through OperationSelectionDialog. When the model holds an output action, a ResponseEditor is
 * added inside a titled panel whose checkbox turns the response on or off. Editor edits, checkbox
 * clicks and operation changes are all reported as "dirty" property changes. Message resources
 * dropped onto the panel replace the output's contents after a formatter check and a confirmation.
 */
package com.talnoro.ghTester.stub.ui.v2.output;

import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceEvent;
import com.talnoro.ghTester.gui.EditableResourceListener;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.SerialisedMessageResource;
import com.talnoro.ghTester.gui.project.ResourceTransferable;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.stub.ui.v2.AbstractStubEditorConfigViewPart;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubConfigView;
import com.talnoro.ghTester.stub.ui.v2.StubEditorSelection;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Visitor;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.tags.TagDataStores;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.ComponentStateOriginator;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

import org.apache.commons.lang.ObjectUtils;

public final class OutputComponent extends AbstractStubEditorConfigViewPart implements
                                                                            PropertyChangeListener,
                                                                            EditableResourceListener {
    private final StubEditorV2Model m_model;
    private final Project m_project;
    private final JCheckBox m_useResponse = new JCheckBox(GHMessages.OutputComponent_sendResponse);
    private final JButton m_selectOperationButton = new JButton(GHMessages.OutputComponent_selectOperation);
    private final ActionListener m_listener = new OperationSelectionListener();
    /**
     * Null whenever no output action exists for the current transition. Each method that uses it
     * first checks for null.
     */
    private ResponseEditor m_responseEditor;
    private EventHandler m_transition;
    private ButtonTitledPanel m_checkedTitledBorder;
    /**
     * Captures the enabled states of the response editor's child components. It is recreated for
     * each new editor.
     */
    private ComponentStateOriginator<Boolean> originator;
    /**
     * Holds the memento taken when the response is disabled, so those child states can be restored
     * when it is enabled again.
     */
    private final ComponentStateOriginator.ComponentStateMementoCaretaker<Boolean> caretaker = new ComponentStateOriginator.ComponentStateMementoCaretaker<Boolean>();

    /**
     * While false, X_fireDirtyProperty drops its event. It is cleared only while a freshly built
     * editor gets its initial enabled state.
     */
    private boolean acknowledgeChanges = true;

    /**
     * Supplies the visitor that is applied to the output action after each save that had changes.
     */
    private final Provider<Visitor<ActionDefinition>> m_applyOutputChanges;

    public OutputComponent(final AbstractResourceViewer<?> editor, final StubEditorV2Model model, final Project project,
                    final SelectionProviderSupport selectionProviderSupport,
                    final Provider<Visitor<ActionDefinition>> applyOutputChanges) {
        super(editor, selectionProviderSupport, true);
        m_model = model;
        m_project = project;
        m_applyOutputChanges = applyOutputChanges;
        // A user click on the checkbox updates both the action's enabled flag and the editor's
        // read-only state, then marks the view dirty.
        m_useResponse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                setResponseEnabled(m_useResponse.isSelected());
                X_fireDirtyProperty();
            }
        });
        setTransferHandler(new OutputComponentTransferHandler());
        setLayout(new BorderLayout());
    }

    /**
     * Does nothing when there is no response editor, not even updating the checkbox.
     */
    private void setResponseEnabled(boolean enabled) {
        if (m_responseEditor != null) {
            m_useResponse.setSelected(enabled);
            m_responseEditor.getActionEditor().getResource().setEnabled(enabled);

            // While the response is disabled the editor stays visible but read-only; the previous
            // enabled states of its children are restored when the response is enabled again.
            if (originator != null) {
                if (enabled) {
                    originator.restoreMemento(caretaker.getMemento());
                } else {
                    caretaker.addMemento(originator.createMemento());
                    GeneralGUIUtils.setEnabled(m_responseEditor, false);
                }
            }
        }
    }

    @Override
    public final void setTransition(final String error) {
        showError(this, error);
    }

    @Override
    public void setTransition(final EventHandler transition) {
        // Saves edits to the outgoing transition before X_setSelectedTransition disposes its
        // editor. Without this step, those edits would be lost.
        applyChanges();
        X_setSelectedTransition(transition);
    }

    @Override
    public boolean canSave() {
        if (m_responseEditor != null) {
            return m_responseEditor.canSave();
        } else {
            return true;
        }
    }

    /**
     * Skips saving when there is no transition or the model no longer lists it, so edits are not
     * written back for a removed handler.
     */
    @Override
    public void applyChanges() {
        if (m_transition == null || !m_model.getTransitions().contains(m_transition)) {
            return;
        }

        if (m_responseEditor != null) {
            m_responseEditor.applyChanges();
        }
    }

    @Override
    public void dispose() {
        // removeAll empties the panel. Removing the button listener here keeps X_addNorth from
        // registering it a second time on each rebuild.
        removeAll();
        if (m_responseEditor != null) {
            X_disposeOfResponseEditor();
        }
        if (m_selectOperationButton != null) {
            m_selectOperationButton.removeActionListener(m_listener);
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Re-fires the response editor's "dirty" events as this component's own, so listeners on
        // this view see them.
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }

    private void X_setSelectedTransition(final EventHandler transition) {
        // dispose clears the previous editor and components before X_build fills the panel again.
        // The search capability is added only after the new editor exists.
        dispose();
        m_transition = transition;
        X_build();
        if (m_responseEditor != null) {
            m_responseEditor.addSearchCapability(getFinderPanelAction());
        }
        invalidate();
        validate();
    }

    private void X_build() {
        // Operation transitions get no select-operation button.
        if (!m_transition.isOperationTransition()) {
            X_addNorth();
        }
        // If no output action comes back, an operation transition shows an explanatory message. A
        // non-operation transition shows only the button.
        final MessageActionDefinition responseEditor = m_model.getOrCreateOutputAction(m_transition, null, false);
        if (responseEditor != null) {
            X_buildResponseEditorComponent(responseEditor, responseEditor.isEnabled());
            X_addCentre();
        } else if (m_transition.isOperationTransition()) {
            showError(this, "<html><font size=\"3\">No output is specified for this event. It can be created from within business logic.</html>");
        }
    }

    private void X_addNorth() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(m_selectOperationButton, BorderLayout.EAST);
        m_selectOperationButton.addActionListener(m_listener);
        add(panel, BorderLayout.NORTH);
    }

    private void X_addCentre() {
        add(StubConfigView.asScrollable(m_checkedTitledBorder), java.awt.BorderLayout.CENTER);
    }

    /**
     * The anonymous ResponseEditor forwards dirty notifications to this view. After a save that
     * had changes, it also applies the visitor to the action. The visitor is obtained once per
     * build.
     */
    private void X_buildResponseEditorComponent(final MessageActionDefinition responseAction, final boolean useResponse) {
        m_useResponse.setSelected(useResponse);
        m_checkedTitledBorder = new ButtonTitledPanel(m_useResponse);
        final JComponent internalPanel = m_checkedTitledBorder.getContentPane();
        internalPanel.setLayout(new BorderLayout());
        final Visitor<ActionDefinition> apply = m_applyOutputChanges.get();
        m_responseEditor = new ResponseEditor(responseAction.getResourceViewer(getEditor().getTagDataStoreFrameProvider())) {
            @Override
            protected void fireDirty() {
                X_fireDirtyProperty();
            }

            @Override
            public boolean applyChanges() {
                if (super.applyChanges()) {
                    apply.visit(responseAction);
                    return true;
                }
                return false;
            }
        };
        originator = ComponentStateOriginator.createEnabledStateOriginator(m_responseEditor);
        // Clears mementos that belonged to a previous editor, so they are never restored onto this
        // new one.
        caretaker.clear();
        try {
            // Any dirty events that reach X_fireDirtyProperty while the initial enabled state is
            // applied are dropped, so building alone never marks the view dirty.
            acknowledgeChanges = false;
            setResponseEnabled(useResponse);
        } finally {
            acknowledgeChanges = true;
        }

        // The listeners are registered after the initial setResponseEnabled call, so that call
        // does not come back through resourceChanged.
        internalPanel.add(m_responseEditor, BorderLayout.CENTER);
        m_responseEditor.addPropertyChangeListener("dirty", this);
        m_responseEditor.getActionEditor().getResource().addEditableResourceListener(this);
    }

    /**
     * Removes exactly the two listeners registered in X_buildResponseEditorComponent before
     * disposing. Setting the field to null makes the other methods behave as if no editor exists.
     */
    private void X_disposeOfResponseEditor() {
        m_responseEditor.removePropertyChangeListener("dirty", this);
        m_responseEditor.getActionEditor().getResource().removeEditableResourceListener(this);
        m_responseEditor.dispose();
        m_responseEditor = null;
    }

    /**
     * The old and new values always differ (false to true), so each call that passes the gate
     * fires an event.
     */
    private void X_fireDirtyProperty() {
        if (acknowledgeChanges) {
            firePropertyChange("dirty", false, true);
        }
    }

    // TODO: This is being quite deceiving, it does not actually set the resource editor as dirty but simply fires a
    // change event...
    private void X_setDirty(final boolean state) {
        X_fireDirtyProperty();
    }

    private class OperationSelectionListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent e) {
            // A JButton's default action command is its text, so this matches clicks on
            // m_selectOperationButton.
            if (e.getActionCommand().equals(GHMessages.OutputComponent_selectOperation)) {
                new OperationSelectionDialog(OutputComponent.this, GHMessages.OutputComponent_selectOperation, m_project) {
                    @Override
                    protected void onOK() {
                        super.onOK();
                        // Stores the chosen operation ID on the transition. The view is then
                        // rebuilt for that transition and marked dirty.
                        m_transition.setBehaviourResponseOperation(getSelectedOperation());
                        X_setSelectedTransition(m_transition);
                        X_fireDirtyProperty();
                    }
                }.showDialog();
            }
        }
    }

    private class OutputComponentTransferHandler extends TransferHandler {
        @Override
        public boolean canImport(final TransferSupport support) {
            final DataFlavor[] dataFlavors = support.getDataFlavors();
            for (final DataFlavor df : dataFlavors) {
                if (df.equals(ResourceTransferable.s_msgFlavor)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean importData(final TransferSupport support) {
            final AbstractMessageResource message = X_getFirstGHMessage(support.getTransferable());
            if (message == null) {
                return false;
            }

            // The existing output definition is kept and updated in place; it is not replaced.
            final MessageActionDefinition currDef = m_responseEditor.getActionEditor().getResource();
            // A message whose formatter differs is refused with an error and nothing is changed.
            if (X_differentFormatters(message, currDef)) {
                GeneralUtils.showErrorWithTitle(GHMessages.OutputComponent_requirementHasDifferentFormatter,
                                GHMessages.OutputComponent_overwriteOutputMessage,
                                OutputComponent.this);
                return false;
            }

            if (GeneralUtils.showConfirm(GHMessages.OutputComponent_overwriteDataInTheOutput,
                            GHMessages.OutputComponent_overwriteOutputMessage, OutputComponent.this) == JOptionPane.YES_OPTION) {
                // On confirmation the old editor and its scrollable centre component are removed.
                // The message is copied into the current definition, and the editor is rebuilt
                // around that same definition, keeping the checkbox's current state.
                X_disposeOfResponseEditor();
                remove(((BorderLayout)getLayout()).getLayoutComponent(BorderLayout.CENTER));
                X_importNewMessage(message, currDef);
                X_buildResponseEditorComponent(currDef, m_useResponse.isSelected());
                X_addCentre();

                invalidate();
                validate();
                X_setDirty(true);
                return true;
            }

            return false;
        }

        /**
         * Compares formatters null-safely: two nulls count as equal, but "A" against null counts
         * as different.
         */
        private boolean X_differentFormatters(final AbstractMessageResource message, final MessageActionDefinition currDef) {
            final String newFormatter = message.getMessageProperties().getFormatter();
            final String oldFormatter = currDef.getDefinitionProperties().getFormatter();
            return !ObjectUtils.equals(newFormatter, oldFormatter);
        }

        private void X_importNewMessage(final AbstractMessageResource message, final MessageActionDefinition currDef) {
            if (message != null) {
                final MessageDefinition currProps = currDef.getDefinitionProperties();
                final MessageDefinition newProps = message.getMessageProperties();
                // Overwrites the current definition's message properties with the dropped
                // message's, then adds the message's tags to the definition's tag store.
                currProps.setFrom(newProps);
                X_extractTags(message, currDef);
            }
        }

        private void X_extractTags(final AbstractMessageResource source, final ActionDefinition targetDef) {
            final Iterable<String> tagNames = Arrays.asList(source.getTags(true));
            TagDataStores.addTags(targetDef.getTagDataStore(), tagNames, null);
        }

        /**
         * Only the first entry of the transferred list becomes a resource for this project. An
         * empty or null list gives null, and flavor or IO failures are logged as warnings and give
         * null.
         */
        private AbstractMessageResource X_getFirstGHMessage(final Transferable transferable) {
            List<SerialisedMessageResource> smrList = null;

            try {
                smrList = (List<SerialisedMessageResource>) transferable.getTransferData(ResourceTransferable.s_msgFlavor);
            } catch (final UnsupportedFlavorException e) {
                Logger.getLogger(OutputComponentTransferHandler.class.getName()).log(Level.WARNING, null, e);
                return null;
            } catch (final IOException e) {
                Logger.getLogger(OutputComponentTransferHandler.class.getName()).log(Level.WARNING, null, e);
                return null;
            }

            if (smrList != null) {
                for (final SerialisedMessageResource smr : smrList) {
                    return smr.createResource(m_project);
                }
            }

            return null;
        }
    }

    @Override
    public void fireSelectionEvent() {
        // Publishes the current action editor, or null when there is none, together with the ID of
        // the resource that the enclosing editor is editing.
        getSelectionProvider().setSelection(new StubEditorSelection(m_responseEditor != null ? m_responseEditor.getActionEditor() : null,
                        ((EditableResource)getEditor().getResource()).getID()));
    }

    @Override
    public void resourceChanged(EditableResourceEvent event) {
        // Syncs the checkbox and the editor's read-only state when the action's enabled flag
        // changes elsewhere. A change that the checkbox made already matches the checkbox, so it
        // is skipped.
        final boolean enabled = ((ActionDefinition)event.getSource()).isEnabled();
        if (enabled != m_useResponse.isSelected()) {
            setResponseEnabled(enabled);
        }
    }

    @Override
    public boolean stopEditing() {
        // With no response editor there is nothing to stop, so this returns true.
        if (m_responseEditor != null) {
            return m_responseEditor.stopEditing();
        } else {
            return true;
        }
    }
}
