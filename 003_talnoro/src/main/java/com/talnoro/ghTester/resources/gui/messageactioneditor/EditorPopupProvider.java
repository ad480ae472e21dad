/*
 * Supports applying schemas from a message editor popup. It decides whether a schema can be
 * applied to a selected message node, and it runs a schema wizard dialog whose panels come from an
 * inner panel provider. The message and field wizard methods differ only in how they configure
 * that provider and in the root name they pass. Each one returns whether the wizard applied a
 * schema. The schema selection context is shared state: its fixed message schema is read both by
 * canApplySchema and when the schema details panel is built. The two menu hooks are left empty.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardApplyAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardRunner;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.compiletypes.ICompileType;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterUtils;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.ghTester.schema.wizard.ChoosePopulationOptions;
import com.talnoro.ghTester.schema.wizard.FixedSchemaRootSelection;
import com.talnoro.ghTester.schema.wizard.SchemaFilterParameter;
import com.talnoro.ghTester.schema.wizard.SchemaSelectionWizardPanel;
import com.talnoro.ghTester.schema.wizard.SchemaWizard;
import com.talnoro.node.INode;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;
import com.talnoro.wizard.NullWizardPanel;
import com.talnoro.wizard.WizardDialog;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

public class EditorPopupProvider implements SchemaPopupMenuProvider {

    /**
     * Project passed to every wizard panel and runner this provider creates.
     */
    private final Project m_project;
    /**
     * Source of an optional fixed message schema, which widens what canApplySchema accepts at root
     * nodes and can replace the schema chooser with a fixed root selection panel.
     */
    private final SchemaSelectionContext m_schemaSelectionContext;

    public EditorPopupProvider(Project project, SchemaSelectionContext schemaSelectionContext) {
        m_project = project;
        m_schemaSelectionContext = schemaSelectionContext;
    }

    /**
     * Uses SchemaSelectionContext.NULL_OBJECT, so the context field is never null on this path and
     * can be dereferenced without a check.
     */
    public EditorPopupProvider(Project project) {
        this(project, SchemaSelectionContext.NULL_OBJECT);
    }

    @Override
    public ISchemaWizardRunner getSchemaWizardRunner() {
        // Builds a new runner bound to the project on each call; no runner is cached.
        return new DefaultSchemaWizardRunner(m_project);
    }

	public Project getProject() {
        return m_project;
    }

	/**
	 * Runs the message variant: not a field wizard and no compile type. The details panel is
	 * therefore a fixed schema root selection if the context has a fixed schema, else a chooser
	 * filtered by the given types, else an XML-only chooser.
	 */
	public boolean runMessageSchemaWizard(Component parent, String title, String nodeFormatterID, ISchemaWizardApplyAction action, SchemaType[] types) {
        PanelProvider panelProvider = new PanelProvider(false, null, null, types);
        SchemaWizard wizard = new SchemaWizard(WorkspacePreferences.getInstance(), panelProvider, null, title, nodeFormatterID, action);
        WizardDialog dialog = new WizardDialog(parent, "Select Schema", wizard);
        // Enlarges the dialog relative to its preferred size, truncating through the int casts.
        // For example, a preferred 400x300 becomes 700x600.
        Dimension d = new Dimension((int)(dialog.getPreferredSize().getWidth()*1.75), (int)(dialog.getPreferredSize().getHeight()*2));
        dialog.setSize(d);
        GeneralGUIUtils.centreOnScreen(dialog);
        dialog.setVisible(true);

        // Read after setVisible returns, so it reports the wizard's outcome once the dialog has
        // been dismissed.
        return wizard.appliedSchema();
    }

	public boolean runFieldSchemaWizard(Component parent, List<String> nodeFormatterIDs, ICompileType nodeFormatterType, String rootNameFromLibrary, String title, String nodeFormatterID, ISchemaWizardApplyAction action) {
        // nodeFormatterType must be non-null because getID is called on it. A non-null compile
        // type rules out the fixed schema panel, and with null types the chooser filters by
        // nodeFormatterIDs as given.
        PanelProvider panelProvider = new PanelProvider(true, nodeFormatterType.getID(), nodeFormatterIDs, null);
        SchemaWizard wizard = new SchemaWizard(WorkspacePreferences.getInstance(), panelProvider, rootNameFromLibrary, title, nodeFormatterID, action);
        WizardDialog dialog = new WizardDialog(parent, "Select Schema", wizard);
        Dimension d = new Dimension((int)(dialog.getPreferredSize().getWidth()*1.75), (int)(dialog.getPreferredSize().getHeight()*2));
        dialog.setSize(d);
        GeneralGUIUtils.centreOnScreen(dialog);
        dialog.setVisible(true);

        return wizard.appliedSchema();
    }

    /**
     * Determines whether the specified node is the root node of its associated message field
     * or a message leaf node and returns whether a schema wizard dialog can be 
     * displayed (i.e. there is an applicable command).
     *
     * @param node
     *      the node for which the schema wizard dialog is to be displayed
     * @param types
     *      a list of message schema types; or null if not present
     * @param errorStrings
     *      a collection of reasons why the schema wizard dialog cannot 
     *      be displayed; must not be null
     * @return true if a schema wizard dialog can be displayed
     */
    @Override
	public boolean canApplySchema(MessageFieldNode node, SchemaType[] types, List<String> errorStrings) {
        // Because the parameter is already a MessageFieldNode, only a null node fails this test;
        // the caller then gets the generic reason.
        if (!(node instanceof MessageFieldNode)) {
            errorStrings.add("Cannot apply schema to the selected node.");
            return false;
        }
        
        MessageFieldNode msg = node;
        AssocDef assocDef = msg.getAssocDef();
        
        // apply schema to root node
        if (MessageFieldNodes.isRoot(msg)) {
            
            MessageFieldNode parent = msg.getParent();
            // A root is accepted when any one of these holds: it has a parent, schema types were
            // supplied, or the context fixes a message schema.
            if (parent != null || types != null  || m_schemaSelectionContext.getFixedMessageSchema() != null) {
                return true;
            }
            
            errorStrings.add("Cannot apply schema to the selected root node. Currently there are no schema types available for this type of node.");
            return false;
        }
        
        // An any node depends only on supplied types; its parent and the fixed schema are not
        // considered here.
        if (assocDef != null && assocDef.isAny()) {   
            if (types != null) {
                return true;
            }
            
            errorStrings.add("Cannot apply schema to the selected any node. Currently there are no schema types available for this type of node.");
            return false;
        }
        
        // apply schema to leaf node
        if (!FieldExpanderUtils.canExpandField(msg) && msg.getFieldExpanderProperties() == null) {
            errorStrings.add("Cannot apply schema to the selected scalar node.");
            return false;
        }
        
        if( NodeFormatterUtils.canSetNodeFormatter(msg)) {
            return true;
        }
        
        errorStrings.add("Cannot apply schema to the selected scalar node.");
        return false;
    }
    
    /**
     * Inner, non-static class so that it can read the outer project and schema selection context
     * when panels are requested.
     */
    private class PanelProvider implements WizardPanelProvider {

        private final boolean m_isFieldSchemaWizard;
        private final String m_nodeCompileType;
        private final List<String> m_nodeFormatters;
        private final SchemaType[] m_schemaTypes;

        public PanelProvider(boolean isFieldSchemaWizard, String nodeFormatterType, List<String> nodeFormatters, SchemaType[] schemaTypes) {
            m_isFieldSchemaWizard = isFieldSchemaWizard;
            m_nodeCompileType = nodeFormatterType;
            m_nodeFormatters = nodeFormatters;
            m_schemaTypes = schemaTypes;
        }

        @Override
		public WizardPanel createNewPanel(String wizardPanelID) {
            // Returned unchanged for a null ID or any ID other than the two recognised panel IDs.
            WizardPanel panel = new NullWizardPanel();

            if (wizardPanelID != null) {
                if (wizardPanelID.equals("schema.details.panel")) {
                    MRUHistorySource historySource = UserProfile.getInstance();
                    String schemaSourceID = m_schemaSelectionContext.getFixedMessageSchema();

                    // The fixed schema applies only when no compile type was given, which is the
                    // message wizard case, so field wizards always get a chooser.
                    if (schemaSourceID != null && m_nodeCompileType == null) {
                        panel = new FixedSchemaRootSelection(m_project, schemaSourceID, historySource, new ProjectBaseDirectory(m_project));
                    } else if (m_schemaTypes != null) {
                        List<String> nodeFormatters = new ArrayList<>();
                        panel = new SchemaSelectionWizardPanel(m_project, historySource, SchemaFilterParameter.forSchemaTypes(m_schemaTypes));
                    } else {
                        List<String> nodeFormatters = m_nodeFormatters;
                        if (!m_isFieldSchemaWizard) {
                            //only xml message schemas are supported - display xml only
                            nodeFormatters = new ArrayList<>();
                            nodeFormatters.add("XML");
                        }
                        panel = new SchemaSelectionWizardPanel(m_project, historySource, SchemaFilterParameter.forFormatters(nodeFormatters));
                    }
                } else if (wizardPanelID.equals("population.options.panel")) {
                    // Built from the project's schema provider, independent of the wizard mode.
                    panel = new ChoosePopulationOptions(m_project.getSchemaProvider());
                }
            }
            return panel;
        }
        
    }

    /**
     * Intentionally adds no preview entries to the menu.
     */
    @Override
	public void buildApplySchemaPreviewMenu( JMenu menu, Component parent, MessageTree messageTree, MessageFieldNode node){}
    
    /**
     * Adds no extra menu items.
     */
    @Override
	public void addAdditionalMenuItems(JMenu menu, Component parent, MessageTree messageTree, MessageFieldNode node) {}

}
