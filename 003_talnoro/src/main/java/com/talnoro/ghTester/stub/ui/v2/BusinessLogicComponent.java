/*
 * Lets the user edit how one stub event handler's business logic is set up. A radio row at the top
 * picks a data model action (none, create, update, delete) or "other". The centre shows either the
 * handler's action tree or a read-only summary of the chosen data model action. setTransition
 * binds a handler by saving edits into the previous one, disposing its ActionsPanel and building a
 * new one. Radio clicks then arrive through DataModelOptionsPanel's property event in
 * X_fireBusinessLogicActionChanged, which edits the tree through CrudActionHelper, marks the
 * editor dirty and redoes the centre area.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.datamodel.ui.DataModelItems;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Visitor;
import com.talnoro.lang.Visitors;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

public class BusinessLogicComponent extends AbstractStubEditorConfigViewPart implements Scrollable, PropertyChangeListener {

    private final StubEditorV2Model m_virtualAppModel;
    private final DataModelOptionsPanel m_dataModelOptions;

    private ShowFinderPanelAction m_finderPanelAction;
    /**
     * Action tree panel for the current handler; it is null before the first setTransition and
     * after dispose, so its users here check for null.
     */
    private ActionsPanel m_otherPanel;
    private final JTextComponent m_datamodelActionSummary;
    /**
     * Handler last passed to setTransition; applyChanges writes the selected business logic action
     * back to it.
     */
    private EventHandler m_transition;
    /**
     * Root entity names of the data model, never null because a null input is replaced by an empty
     * set; they are passed to the CRUD helper and to the summary text.
     */
    private Collection<String> m_rootEntities = Collections.emptySet();

    /**
     * False while setTransition rebuilds the panel, so selection changes made then neither rewrite
     * CRUD actions nor fire "dirty". The finally block sets it back to true even if the rebuild
     * throws.
     */
    private boolean m_armedCrudActions = false;
    /**
     * Run when the action panel asks to show its output tab.
     */
    private final Runnable m_toOutput;

    BusinessLogicComponent(AbstractResourceViewer<?> editor, StubEditorV2Model virtualAppModel, Runnable toOutput, SelectionProviderSupport selectionProviderSupport) {
        super(editor, selectionProviderSupport);
        setLayout(new BorderLayout());

        this.m_toOutput = toOutput;

        this.m_datamodelActionSummary = new JTextArea();
        this.m_datamodelActionSummary.setEditable(false);
        this.m_datamodelActionSummary.setBorder(GeneralGUIUtils.emptyBorder());
        this.m_datamodelActionSummary.setBackground(GeneralGUIUtils.getComponentColor(false));


        m_dataModelOptions = new DataModelOptionsPanel();
        m_dataModelOptions.setBorder(GeneralGUIUtils.emptyBorder());
        // The options start enabled only when the referenced data model name is a known data model
        // item.
        m_dataModelOptions.setEnabled(DataModelItems.INSTANCE.contains(virtualAppModel.getDataModelRef().getName()));

        this.m_virtualAppModel = virtualAppModel;

        this.m_virtualAppModel.getDataModelRef().addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                // A null new name means the data model was cleared, so the options are disabled,
                // given an explanatory tooltip and forced to OTHER so the action tree is shown.
                // setSelectedAction does not fire BUSINESS_LOGIC_ACTION_PROPERTY, so no CRUD
                // actions are edited here.
                if("dataModelName".equals(event.getPropertyName())) {
                    final boolean dataModelExists = event.getNewValue() != null;
                    m_dataModelOptions.setEnabled(dataModelExists);
                    if(dataModelExists) {
                        m_dataModelOptions.setToolTipText(null);
                    } else {
                        m_dataModelOptions.setToolTipText(GHMessages.BusinessLogicComponent_dataModelOptionsTooltip);
                        m_dataModelOptions.setSelectedAction(BusinessLogicAction.OTHER);
                        X_handleBottomComponent();
                        invalidate();
                        repaint();
                    }
                }
            }
        });


        // Fired only by a click on a radio button, not by setSelectedAction.
        m_dataModelOptions.addPropertyChangeListener(DataModelOptionsPanel.BUSINESS_LOGIC_ACTION_PROPERTY, new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                BusinessLogicAction selectedBusinessLogicAction = m_dataModelOptions.getSelectedAction();
                X_fireBusinessLogicActionChanged(selectedBusinessLogicAction);
            }
        });

        X_setupFinderBar();
    }

    @Override
    public final void setTransition(final String error) {
        // Error path: the error text is shown on this component and no handler is bound.
        showError(this, error);
    }

    @Override
    public void setTransition(final EventHandler transition) {
        // Order matters: applyChanges saves the old panel into the old handler before dispose
        // drops that panel and m_transition is replaced.
        m_armedCrudActions = false;
        try {
            applyChanges();
            dispose();
            removeAll();

            m_transition = transition;
            m_otherPanel = X_buildActionPanel(m_transition);
            m_finderPanelAction = m_otherPanel.getFinderPanelAction();

            add(m_dataModelOptions, BorderLayout.NORTH);

            BusinessLogicAction action = transition.getBusinessLogicAction();
            // Without a data model the stored action is overridden with OTHER. For example, a
            // handler saved as CREATE opens with OTHER and its action tree visible.
            if(!m_virtualAppModel.isDataModelSet()) {
                action = BusinessLogicAction.OTHER;
            }

            m_dataModelOptions.setSelectedAction(action);

            X_handleBottomComponent();


            invalidate();
            repaint();
        } finally {
            m_armedCrudActions = true;
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Re-fires the "dirty" event from the ActionsPanel as this component's own event, so
        // listeners on this component see edits made in the tree.
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }

    @Override
    public void applyChanges() {
        // Tree edits are written before the selected action, and both go to the same handler.
        if(m_otherPanel!=null) {
            m_otherPanel.applyChanges();
        }

        if(m_transition!=null) {
            m_transition.setBusinessLogicAction(m_dataModelOptions.getSelectedAction());
        }
    }

    @Override
    public void dispose() {
        if(m_otherPanel!=null) {
            // Removes the listener added in X_buildActionPanel before the panel is dropped.
            m_otherPanel.removePropertyChangeListener("dirty", this);

            m_otherPanel.dispose();
            m_otherPanel = null;
        }
    }

    public void setDataModelRootEntities(Collection<String> rootEntites) {
        if(rootEntites==null) {
            rootEntites = Collections.emptySet();
        }
        this.m_rootEntities = rootEntites;

        X_updateTextExplanation();
    }

    private void X_fireBusinessLogicActionChanged(final BusinessLogicAction businessLogicAction) {
        // Tree edits are skipped while disarmed or when there is no panel, but the centre area is
        // still refreshed below.
        if(m_armedCrudActions && m_otherPanel != null) {
            CrudActionHelper crudActionHelper = m_otherPanel.getCrudActionHelper();
            switch (businessLogicAction) {
            case NONE:
                crudActionHelper.removeCrudActions();
                break;

            case CREATE:
                crudActionHelper.addCreateAction(m_rootEntities);
                break;

            case UPDATE:
                crudActionHelper.addMergeAction(m_rootEntities);
                break;

            case DELETE:
                crudActionHelper.addDeleteAction(m_rootEntities);
                break;
            case OTHER:
                crudActionHelper.otherActions();
                break;
            default:
                break;
            }

            // Any pass through the helper marks the editor dirty, even when the same action is
            // applied again.
            firePropertyChange("dirty", false, true);
        }

        /*
         * okay, we're done with the CRUD actions, now we set the panel by action
         */
        X_handleBottomComponent();

        invalidate();
        repaint();
    }

    private void X_updateTextExplanation() {
        Collection<String> entities = m_rootEntities;

        if(m_otherPanel != null) {
            // The name in an existing data model action's path takes precedence. With root
            // entities {"A","B"} and an action whose path names "Order", the summary is built from
            // {"Order"} alone.
            String existing = m_otherPanel.getCrudActionHelper().getDataModelActionPath();
            if(StringUtils.isNotBlank(existing)) {
                entities = Collections.singleton(existing);
            }
        }

        BusinessLogicAction selection = m_dataModelOptions.getSelectedAction();
        m_datamodelActionSummary.setText(selection.getSummaryText(entities));
    }

    /**
     * @param transition
     * @return An action panel
     */
    private ActionsPanel X_buildActionPanel(final EventHandler transition) {
        ActionsPanel panel = new ActionsPanel(getEditor(), this.m_virtualAppModel, transition) {
            @Override protected void showOutputTab() {
                m_toOutput.run();
            }
        };

        panel.addPropertyChangeListener("dirty", this);

        panel.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(final TreeSelectionEvent e) {
                // Any tree selection closes the finder and detaches it from this panel.
                m_finderPanelAction.hide();
                m_finderPanelAction.setParentPanel(null);
            }
        });

        return panel;
    }

    /**
     * Shows the action tree or the data model action summary, depending on the selected action.
     */
    private void X_handleBottomComponent() {
        BusinessLogicAction selection = m_dataModelOptions.getSelectedAction();


        remove(m_datamodelActionSummary);
        // The tree is shown for OTHER or when no data model is set; in every other case the
        // summary is refreshed and shown. If the tree is wanted but no panel exists yet, the
        // centre stays empty.
        boolean showActionTree = selection == BusinessLogicAction.OTHER || !m_virtualAppModel.isDataModelSet();
        if(m_otherPanel != null) {
            remove(m_otherPanel);

            if(showActionTree) {
                add(m_otherPanel, BorderLayout.CENTER);
            }
        }

        if(!showActionTree) {
            X_updateTextExplanation();
            add(m_datamodelActionSummary, BorderLayout.CENTER);
        }
    }

    private void X_setupFinderBar() {
        KeyStroke find = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyUtils.getPortableControlMask());
        // Ctrl+F, or the platform's equivalent modifier, works whenever focus is anywhere inside
        // this component.
        getInputMap (JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put (find, ActionFactory.FIND.getId ());

        getActionMap().put(ActionFactory.FIND.getId (),
                new AbstractAction () {
            @Override
            public void actionPerformed (final ActionEvent e) {
                if (m_finderPanelAction != null){
                    // The finder is attached to this panel before it runs; before the first action
                    // panel exists the key does nothing.
                    m_finderPanelAction.setParentPanel(BusinessLogicComponent.this);
                    m_finderPanelAction.actionPerformed (e);
                }
            }
        });
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
        // Both increments are a fixed 20 pixels, whatever the orientation or direction.
        return 20;
    }

    @Override
    public int getScrollableBlockIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
        return 20;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Tracking the viewport width means there is no horizontal scrolling. Height is not
        // tracked, so tall content scrolls vertically.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    TestEditor<?> getTestEditor() {
        // Returns null when no action panel is bound.
        ActionsPanel panel = m_otherPanel;
        if(panel != null) {
            return panel.getTestEditor();
        }

        return null;
    }

    public Provider<Visitor<ActionDefinition>> getActionDefinitionUpdater() {
        return new Provider<Visitor<ActionDefinition>> () {
            @Override
            public Visitor<ActionDefinition> get() {
                // The editor is looked up on each get call, so the provider follows later
                // setTransition rebuilds. When there is no editor, a do-nothing visitor is
                // returned.
                final TestEditor<?> testEditor = getTestEditor();
                if (testEditor == null) {
                    return Visitors.nullObject();
                }

                return new Visitor<ActionDefinition>() {

                    @Override
                    public void visit(final ActionDefinition visited) {
                        // Refreshes the visited action's tree node in the current editor.
                        testEditor.getController ().refresh(visited.getRoot());
                    }

                };
            }
        };
    }

    @Override
    public void fireSelectionEvent() {
        // Publishes a selection that carries only the edited resource's ID; the resource must be
        // an EditableResource or the cast fails.
        getSelectionProvider().setSelection(new StubEditorSelection(null, ((EditableResource)getEditor().getResource()).getID()));
    }
}
