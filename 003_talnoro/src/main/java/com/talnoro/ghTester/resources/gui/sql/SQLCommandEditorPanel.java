/*
 * Swing panel that edits an SQL command action's properties across two tabs. The settings tab
 * holds the database server selection, the statement text and the callable and auto-commit
 * options; the actions tab holds validate and store result actions. The constructor lays out the
 * widgets, then attaches listeners, then loads values; the last two steps use components created
 * during layout. Every edit fires the same caller-named property, applyChanges writes the widgets
 * back to the properties, and the execute button runs the current, unsaved settings in a test
 * dialog. Two mapping functions let the persisting tabbed pane save and restore the selected tab,
 * including the inner actions tab.
 */
package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.gui.ActionEditorPanelFactory;
import com.talnoro.fieldactions.gui.ActionsEditorPanel;
import com.talnoro.fieldactions.gui.DefaultActionsEditorPanel;
import com.talnoro.fieldactions.gui.FieldActionEditorListener;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.InfrastructureComponentResourceFilterModel;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionAdditionalFilters;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.ghTester.resources.sql.SQLCommandActionProperties;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.edittime.EditTimeStoreProvider;
import com.talnoro.tags.edittime.UIProperties;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.utils.genericGUI.statepersistence.PersistenceTabbedPane;
import com.google.common.base.Function;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SQLCommandEditorPanel extends JPanel {
    private static final String ACTIONS_TITLE = GHMessages.SQLCommandEditorPanel_actions;
    private static final String SETTINGS_TITLE = GHMessages.SQLCommandEditorPanel_settings;

    /**
     * Turns a selected outer tab title into the value the tabbed pane persists. Settings maps to
     * the config page. On the actions tab, the inner tab's title is used when it is a known page,
     * and the validate tab is stored as the assert page; any other title comes back unchanged.
     * Fields initialise in textual order, so both functions must stay above m_tabs, which receives
     * them.
     */
    private final Function<String, String> TITLE_TO_VALUE = new Function<String, String>() {
        @Override
        public String apply(String from) {
            if (SETTINGS_TITLE.equals(from)) {
                return MultipageConstants.CONFIG_PAGE;
            }
            if (ACTIONS_TITLE.equals(from) && m_actionsComponent instanceof JTabbedPane) {
                JTabbedPane actionsTab = (JTabbedPane) m_actionsComponent;
                final String title = actionsTab.getTitleAt(actionsTab.getSelectedIndex());
                if (MultipageConstants.PAGES.contains(title)) {
                    return title;
                }
                else if (FieldActionCategory.VALIDATE.getName().equals(title)) {
                    return MultipageConstants.ASSERT_PAGE;
                }
            }
            return from;
        }
    };
    /**
     * Reverse of TITLE_TO_VALUE, with a side effect: when the value names an inner actions tab,
     * that tab is selected and ACTIONS_TITLE is returned, so the outer pane selects the actions
     * tab too. For example, the assert page becomes the validate title, is found among the inner
     * tabs, gets selected, and ACTIONS_TITLE comes back. A value that matches no inner tab is
     * returned as is.
     */
    private final Function<String ,String> VALUE_TO_TITLE = new Function<String, String>() {
        @Override
        public String apply(String from) {
            if (MultipageConstants.CONFIG_PAGE.equals(from)) {
                return SETTINGS_TITLE;
            }
            if (m_actionsComponent instanceof JTabbedPane) {
                JTabbedPane actionsTab = (JTabbedPane) m_actionsComponent;

                if (MultipageConstants.ASSERT_PAGE.equals(from)) {
                    from = FieldActionCategory.VALIDATE.getName();
                }
                for (int i = 0; i < actionsTab.getTabCount(); i++) {
                    if (actionsTab.getTitleAt(i).equals(from)) {
                        actionsTab.setSelectedIndex(i);
                        return ACTIONS_TITLE;
                    }
                }
            }
            return from;
        }
    };

    /**
     * Tabbed pane
     */
    private final JTabbedPane m_tabs = new PersistenceTabbedPane(TITLE_TO_VALUE, VALUE_TO_TITLE);

    /**
     * Test button
     */
    private final JButton m_jbExecuteNow = new JButton(GHMessages.SQLCommandEditorPanel_executeNow);

    /**
     * Check box to determine if callable statement
     */
    private final JCheckBox m_jcbIsCallableStatement = new JCheckBox(GHMessages.SQLCommandEditorPanel_isStoredProcedure);

    /**
     * A checkbox to determine if we are using autocommit.
     */
    private final JCheckBox m_isAutoCommit = new JCheckBox(GHMessages.SQLCommandEditorPanel_autoCommit);

    /**
     * Text Pane for the SQL query.
     */
    private TagAwareTextPane m_jtpQuery;

    /**
     * The properties on which we operate
     */
    private final SQLCommandActionProperties m_props;

    // the following are only set at construction
    private final Project m_project;
    /**
     * The edited resource's tag data store. It backs the query pane and the actions editor
     * factory, and it is the starting template when a test run asks for tag values.
     */
    private final TagDataStore m_store;

    /**
     * The panel into which action editors are fed.
     */
    private ActionsEditorPanel m_actionsEditorPanel;

    /**
     * A panel for selecting resources that represent the database servers.
     */
    private ResourceSelectionPanel m_resourceSelectionPanel;


    private final ComponentTreeModel m_unfilteredModel;
    private final ApplicationModelUIStateModel m_stateModel;

    private final String m_containingTestID;
    /**
     * Stays null until layout, so until then both mapping functions skip the inner-tab handling;
     * even afterwards they handle inner tabs only when it is a JTabbedPane.
     */
    private JComponent m_actionsComponent;
    private final ActionDefinition m_resource;

    public SQLCommandEditorPanel(ActionDefinition resource, ComponentTreeModel unfilteredModel, ApplicationModelUIStateModel stateModel, String changePropery, SQLCommandActionProperties props, String containingTestID) {
        m_resource = resource;
        m_stateModel = stateModel;
        m_containingTestID = containingTestID;
    	m_project = resource.getProject();
    	m_store = resource.getTagDataStore();
    	m_unfilteredModel = unfilteredModel;

    	m_props = props;

    	// Layout must come first, because it creates the query pane, the resource selector and the
    	// actions editor that the next two steps use.
    	X_layoutGUI();
    	X_setActions(changePropery);
    	// Loading runs after the listeners are attached, so setting the query text does fire the
    	// change property. The owning editor only subscribes after construction, so this does not
    	// mark it dirty.
    	X_populateGUI();
    }

    /**
     * Set the properties based on the values in the GUI.
     */
    public void applyChanges() {
    	// Overwrites every stored setting from the widgets, even when nothing changed. The result
    	// actions are not copied here; the actions editor was given the group from
    	// getResultActions at construction.
    	m_props.setDBServerReference(m_resourceSelectionPanel.getResourceReference());
    	m_props.setSqlStatement(m_jtpQuery.getText());
    	m_props.setCallableStatement(m_jcbIsCallableStatement.isSelected());
    	m_props.setAutoCommit(m_isAutoCommit.isSelected());
    	m_actionsEditorPanel.stopEditing();
    }

    /**
     * Layout the GUI components
     */
    private void X_layoutGUI() {
    	JPanel settingsPanel = new JPanel(new BorderLayout());
    	settingsPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

    	m_jtpQuery = new TagAwareTextPane(m_store);

        // Only resources of this one type can be picked as the database server.
        Set<String> selectableTypes = Collections.singleton("database_connection_resource");
        ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(this, m_project);
        builder.setInfrastructureComponent(true);
        builder.setShowOptions(true);
        builder.setUnfilteredModel(m_unfilteredModel);
        builder.setStateModel(m_stateModel);
    		builder.setSelectableTypes(selectableTypes);
    		builder.setReferencedId(m_containingTestID);
    		// Builds a new single-entry list on each call, filtering the tree to infrastructure
    		// resources of the same type.
    		builder.setAdditionalFilters(new ResourceSelectionAdditionalFilters() {
			@Override
			public List<FilterModel> getFilterModels() {
	            final FilterModel fm = new InfrastructureComponentResourceFilterModel(m_project, m_unfilteredModel, "database_connection_resource");
	            final List<FilterModel> list = new ArrayList<FilterModel>();
	            list.add(fm);
	            return list;
			}
    	});
        m_resourceSelectionPanel = builder.build();

        // The label takes its preferred width, a 5 pixel gap follows, and the selector fills the
        // rest of the row.
        JPanel selectionPanel = new JPanel(new TableLayout(new double [][] {
				{TableLayout.PREFERRED, 5, TableLayout.FILL},
				{TableLayout.PREFERRED}}));
        // The label sits in row 0, and the query's scroll pane spans both columns of row 1, which
        // fills the remaining height.
        JPanel statementPanel = new JPanel(new TableLayout(new double [][] {
				{TableLayout.PREFERRED, TableLayout.FILL},
				{TableLayout.PREFERRED, TableLayout.FILL}}));
        // The two checkboxes sit in columns 0 and 2 around a 5 pixel gap, and the filling column 3
        // pushes the execute button in column 4 to the right edge.
        JPanel optionsPanel = new JPanel(new TableLayout(new double [][] {
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
				{TableLayout.PREFERRED}}));

        statementPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));

        selectionPanel.add(new JLabel(GHMessages.SQLCommandEditorPanel_dbServer), "0,0");
        selectionPanel.add(m_resourceSelectionPanel, "2,0");

        statementPanel.add(new JLabel(GHMessages.SQLCommandEditorPanel_statement),"0,0");
        statementPanel.add(new JScrollPane(m_jtpQuery), "0,1,1,1");

        m_jcbIsCallableStatement.setToolTipText(GHMessages.SQLCommandEditorPanel_isStoredProcedureTooltip);

        optionsPanel.add(m_jcbIsCallableStatement, "0,0");
        optionsPanel.add(m_isAutoCommit, "2,0");
        optionsPanel.add(m_jbExecuteNow, "4,0");

        settingsPanel.add(selectionPanel, BorderLayout.NORTH);
        settingsPanel.add(statementPanel, BorderLayout.CENTER);
        settingsPanel.add(optionsPanel, BorderLayout.SOUTH);

        m_tabs.addTab(SETTINGS_TITLE, settingsPanel);
        // Sets m_actionsComponent, which the tab mapping functions inspect whenever they run.
        m_actionsComponent = X_getActionsEditorPanel().getComponent();
        m_tabs.addTab(ACTIONS_TITLE, m_actionsComponent);

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        add(m_tabs, BorderLayout.CENTER);
    }

    /**
     * Create the actions editor panel.
     */
    private ActionsEditorPanel X_getActionsEditorPanel(){
    	SQLCommandActionTypeMediator mediator = new SQLCommandActionTypeMediator();
    	// Offers the validate and store categories, the two for which the mediator returns action
    	// types. It also assigns m_actionsEditorPanel, which X_setActions and applyChanges rely
    	// on.
    	m_actionsEditorPanel = new DefaultActionsEditorPanel(new ActionEditorPanelFactory(UserProfile.getInstance(), m_store, new ProjectBaseDirectory(m_resource.getProject())).actions(mediator), m_props.getResultActions(), mediator, new FieldActionCategory[]{FieldActionCategory.VALIDATE, FieldActionCategory.STORE});

        m_actionsEditorPanel.getComponent().setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        return m_actionsEditorPanel;
    }

    /**
     * Register the listeners that report changes and run the test.
     */
    private void X_setActions(final String changePropery) {
    	m_jbExecuteNow.addActionListener(new ActionListener() {
    		@Override
			public void actionPerformed(ActionEvent e) {
    			X_onTest(m_store);
    		}
    	});

    	m_jcbIsCallableStatement.addActionListener(new ActionListener() {
    		@Override
			public void actionPerformed(ActionEvent e) {
    			// Old false and new true always differ, so PropertyChangeSupport never drops this
    			// event; the same pair is used by every listener below.
    			firePropertyChange(changePropery, false, true);
    		}
    	});

    	m_isAutoCommit.addActionListener(new ActionListener() {
    		@Override
			public void actionPerformed(ActionEvent e) {
    			firePropertyChange(changePropery, false, true);
    		}
    	});

    	m_jtpQuery.getDocument().addDocumentListener(new DocumentListener() {
    		@Override
			public void changedUpdate(DocumentEvent e) {
    		}

    		@Override
			public void insertUpdate(DocumentEvent e) {
    			firePropertyChange(changePropery, false, true);
    		}
    		@Override
			public void removeUpdate(DocumentEvent e) {
    			firePropertyChange(changePropery, false, true);
    		}
    	});

    	m_actionsEditorPanel.addFieldActionEditorListener(new FieldActionEditorListener() {
			@Override
			public void fieldActionEditorChanged() {
    			firePropertyChange(changePropery, false, true);
			}
    	});

    	// Picking another database server counts as an edit too.
    	m_resourceSelectionPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() {
    		@Override
			public void propertyChange(PropertyChangeEvent evt) {
    			firePropertyChange(changePropery, false, true);
    		}
    	});
    }

    /**
     * Fill the GUI components from the properties information.
     */
    private void X_populateGUI() {
    	m_resourceSelectionPanel.setResourceReference(m_props.getDBServerReference());
    	m_jtpQuery.setText(m_props.getSqlStatement());
    	m_jcbIsCallableStatement.setSelected(m_props.isCallableStatement());
    	m_isAutoCommit.setSelected(m_props.isAutoCommit());
    	m_isAutoCommit.setToolTipText(GHMessages.SQLCommandEditorPanel_ifSelectedEachIndividual);
    }

    /**
     * Run the test.
     */
    private void X_onTest(TagDataStore template) {
    	UIProperties uiprops = new UIProperties(this, GHMessages.SQLCommandEditorPanel_sqlcommand, GHMessages.SQLCommandEditorPanel_runTest, GHMessages.SQLCommandEditorPanel_inputTagDialogDescription);
    	// Asks the user for values of the tags found in the current query text, starting from the
    	// resource's store. A null result means nothing is run.
    	TagDataStore editStore = EditTimeStoreProvider.showEditTimeStore(template,uiprops,TagUtils.extractTags2(new String[]{ m_jtpQuery.getText() }));
    	if (editStore!=null) {
	    	// Builds separate properties from the current widgets rather than from m_props, so
	    	// unsaved edits are tested and the saved properties stay untouched. The result actions
	    	// are an empty group, so none of the configured validate or store actions run.
	    	SQLCommandActionProperties props = new SQLCommandActionProperties();
	    	props.setDBServerReference(m_resourceSelectionPanel.getResourceReference());
	    	props.setSqlStatement(m_jtpQuery.getText());
	    	props.setResultActions(new FieldActionGroup());
	    	props.setCallableStatement(m_jcbIsCallableStatement.isSelected());
	    	props.setAutoCommit(m_isAutoCommit.isSelected());

	    	// The dialog is modal, so setVisible blocks here until it is closed.
	    	JDialog d = new SQLCommandTestDialog(this, props, m_project, editStore);
	    	d.setVisible(true);
    	}
    }
}
