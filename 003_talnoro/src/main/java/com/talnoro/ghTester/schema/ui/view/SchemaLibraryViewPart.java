/*
 * Builds a Swing view that embeds a schema library component for the workspace's project, and
 * keeps that component in step with the project by registering a shared update handler on the
 * project's application model. createPartControl does the wiring. It resolves the workspace from
 * the page input, creates and initialises the component, and registers the handler. It then
 * publishes a selection provider and binds global Find, Delete, Save, Save All and Open handlers
 * to the view site. restoreState and saveState move the component's root selection panel state to
 * and from the view's Config, so they rely on createPartControl having assigned the component.
 * dispose unregisters the handler.
 */
package com.talnoro.ghTester.schema.ui.view;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.AbstractActionIActionAdapter;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.actions.DeleteAction;
import com.talnoro.ghTester.schema.ui.SchemaLibraryComponent;
import com.talnoro.ghTester.schema.ui.SchemaLibraryComponentListener;
import com.talnoro.ghTester.schema.ui.SchemaLibrarySelectionProvider;
import com.talnoro.ghTester.schema.ui.SchemaLibraryUpdateHandler;
import com.talnoro.ghTester.schema.ui.SelectionProviderResourceSelection;
import com.talnoro.ghTester.schema.wizard.SchemaFilterParameter;
import com.talnoro.ghTester.schema.wizard.SchemaWizardPanelState;
import com.talnoro.lang.Provider;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The schema library view provides user access to the schema library, allowing
 * editing, saving and removal of schemas.
 */
public class SchemaLibraryViewPart extends ViewPart {

    public static final String ID = "schema_library_view";
    public static final String PATH = "com/talnoro/ghTester/schema/books.png";

    private GHTesterWorkspace m_workspace;
    private SchemaLibraryComponent m_schemaLibraryComponent;
    private IAction m_deleteActionHandler;

    @Override
    public void createPartControl(final JPanel jparent) {
        // The workspace is reached only by adapting the page input, and every later step in this
        // method goes through its project.
        IAdaptable input = getViewSite().getPage().getInput();
        if(input != null) {
            m_workspace = input.getAdapter(GHTesterWorkspace.class);
        }
        
        // The delete action is passed through a Provider because m_deleteActionHandler is only
        // assigned further down, after the component exists. The provider reads the field each
        // time get is called, so the component sees the handler once it is set.
        m_schemaLibraryComponent = new SchemaLibraryComponent(m_workspace.getProject(), UserProfile.getInstance(), true, 
                SchemaFilterParameter.forAllFormatters(),
                new Provider<IAction>() {
                    @Override
                    public IAction get() {
                        return m_deleteActionHandler;
                    }
        });
        m_schemaLibraryComponent.init(input, getViewSite());
        
        // The handler is a singleton shared across views, so it is pointed at this project before
        // it is added as a listener below.
        SchemaLibraryUpdateHandler.getInstance().init(m_workspace.getProject());
        
        // The handler subscribes to ITEM_ADDED, ITEM_REMOVED, ITEM_CHANGED and END_BATCH_MODE for
        // all items, and dispose removes it again.
        m_workspace.getProject().getApplicationModel().addListener(SchemaLibraryUpdateHandler.getInstance(), 
                EnumSet.of(
                        ApplicationModelEvent.ApplicationModelEventType.ITEM_ADDED,
                        ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED,
                        ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED,
                        ApplicationModelEvent.ApplicationModelEventType.END_BATCH_MODE),
                IApplicationModel.ALL_ITEMS);
        
        X_buildUI(m_workspace, jparent);
        
        // Setup actions
        SchemaLibrarySelectionProvider selectionProvider = new SchemaLibrarySelectionProvider(m_schemaLibraryComponent);
        // The selection provider must be set before the Delete and Open actions are built, because
        // both read it back from the view site.
        getViewSite().setSelectionProvider(selectionProvider);
        
        // The Find action targets the whole parent panel and searches the component's search
        // source, and the adapter lets the Swing action act as an IAction.
        ShowFinderPanelAction findAction = new ShowFinderPanelAction(jparent, m_schemaLibraryComponent.getSearchSource());
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.FIND.getId(), new AbstractActionIActionAdapter(findAction));
        
        m_deleteActionHandler = new DeleteAction<>(m_workspace.getProject(), jparent, getViewSite().getSelectionProvider());
        // Delete starts enabled only when a schema source is already selected.
        m_deleteActionHandler.setEnabled(m_schemaLibraryComponent.getSelectedSchemaSourceID() != null);
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), m_deleteActionHandler);
        
        // One SaveAction object serves both Save and Save All, and as a component listener it
        // keeps its own enablement current.
        SaveAction saveAction = new SaveAction();
        m_schemaLibraryComponent.addListener(saveAction);
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.SAVE.getId(), saveAction);
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.SAVE_ALL.getId(), saveAction);
        
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.OPEN.getId(), 
                new OpenAction(getViewSite().getPage().getWorkbenchWindow(), new SelectionProviderResourceSelection(getViewSite().getSelectionProvider())));
        
        setDefaultFocusComponent((JComponent) m_schemaLibraryComponent.getComponent());
    }

    @Override
    public void restoreState(Config state) {
        super.restoreState(state);
        // A fresh panel state is filled from the Config and handed to the component, replacing
        // whatever root selection state it held.
        SchemaWizardPanelState wizardState = new SchemaWizardPanelState();
        wizardState.restoreState(state);
        m_schemaLibraryComponent.setSchemaRootSelectionPanelState(wizardState);
    }
    
    
    @Override
    public void saveState(Config state) {
        super.saveState(state);
        
        SchemaWizardPanelState panelState = m_schemaLibraryComponent.getSchemaRootSelectionPanelState();
        panelState.saveState(state);
    }

    @Override
    public void dispose() {
        m_workspace.getProject().getApplicationModel().removeListener(SchemaLibraryUpdateHandler.getInstance());
    }
    
    private void X_buildUI(GHTesterWorkspace context, JPanel jparent) {
        jparent.setLayout(new BorderLayout());
        jparent.add(m_schemaLibraryComponent.getComponent(), BorderLayout.CENTER);
    }
    
    /**
     * Enabled while the component reports unsaved configuration changes. A successful save
     * disables it until the next change event.
     */
    private class SaveAction extends Action implements SchemaLibraryComponentListener {

        @Override
        public void librarySchemaChanged() {
            setEnabled(m_schemaLibraryComponent.isConfigurationChanged());
        }

        @Override
        public void schemaSelected() {
        }
        
        @Override
        public void run() {
            // Programmatic runs share the event path, which ignores the event.
            runWithEvent(null);
        }

        @Override
        public void runWithEvent(ActionEvent event) {
            // If saving throws a RuntimeException, the failure is logged and shown in a dialog.
            // The method then returns early, so the action stays enabled and the user can retry.
            try {
                m_schemaLibraryComponent.saveChanges();
            } catch(RuntimeException e) {
                Logger.getLogger(SchemaLibraryViewPart.class.getName()).log(Level.SEVERE, "Failed to save the schema library", e);
                JOptionPane.showMessageDialog(null, "Failed to save the schema library: " + e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
                return;
            }
            setEnabled(false);
        }
        
    }
    
}
