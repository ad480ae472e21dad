/*
 * A Swing tabbed editor for one SQL query action. The Config tab holds the database connection
 * picker, the query text, the callable flag, a test area and the retry options; the Assert and
 * Store tabs are table views built by a view factory over a copy of the action's data model. The
 * constructor copies the properties object into the widgets, every user edit fires the
 * caller-chosen property name, and applyChanges writes the widgets back. The test button runs the
 * query as a job, previews its result, and on acceptance copies that result into the editable
 * model.
 */
package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.InfrastructureComponentResourceFilterModel;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionAdditionalFilters;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.sql.SQLQueryActionDefinition;
import com.talnoro.ghTester.resources.sql.SQLQueryActionProperties;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModel;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModelListener;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.edittime.EditTimeStoreProvider;
import com.talnoro.tags.edittime.UIProperties;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.statepersistence.ComponentStatePersistence;
import com.talnoro.utils.genericGUI.statepersistence.PagedComponentSerialisationPersistence;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponentGroup;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Cursor;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class SQLQueryActionEditorPanel extends JTabbedPane implements SerialisableComponentGroup {

    /**
     * The execute/cancel listener checks for this command to cancel the running job instead of
     * starting a new one; canClose sends it.
     */
    private static final String CANCEL_ACTION_COMMAND = "CANCEL";
    /**
     * Row-limit text put into the testing field on every populate, and never read from the
     * properties; the field's text goes to the job unparsed.
     */
    private static final String ROWS_TO_FETCH = "100";

    /**
     * Persistence over an empty component array with this panel as the group; restoreInternalState
     * and serialiseInternalState hand their work straight to it.
     */
    private final ComponentStatePersistence m_persistence = new PagedComponentSerialisationPersistence(new SerialisableComponent[] {}, this);

    @Override
    public void restoreInternalState(String param, boolean perInstance) {
        // The perInstance flag is not consulted; the stored string goes directly to the
        // persistence object.
        this.m_persistence.restoreState(param);
    }

    @Override
    public String serialiseInternalState(boolean perInstance) {
        return this.m_persistence.getSerialisedState();
    }

    private final JButton m_jbExecuteNow = new JButton(GHMessages.SQLQueryActionEditorPanel_test);
    private final JCheckBox m_jcbIsCallableStatement = new JCheckBox(
            GHMessages.SQLQueryActionEditorPanel_isStoredProcedure);

    /**
     * Toggling this box enables or disables the interval and timeout widgets through X_buildState.
     */
    private final JCheckBox m_jcbRepeat = new JCheckBox(GHMessages.SQLQueryActionEditorPanel_retryQuery);
    private final JLabel m_jlInterval = new JLabel(GHMessages.SQLQueryActionEditorPanel_interval);
    /**
     * Parsed by applyChanges; text that is not an integer is stored as 0.
     */
    private final IntegerTextField m_jtfInterval = new IntegerTextField();

    private final JLabel m_jlTimeout = new JLabel(GHMessages.SQLQueryActionEditorPanel_timeout);
    private final IntegerTextField m_jtfTimeout = new IntegerTextField();

    /**
     * Read by X_populateGUI to fill the widgets and written by applyChanges; its data model seeds
     * the view factory through getClone, and applyChanges hands the factory's model back.
     */
    private final SQLQueryActionProperties m_props;

    private final Project m_project;

    /**
     * The action's tag store, used by the query pane, the view factory and as the template for the
     * tag prompt shown before a test run.
     */
    private final TagDataStore m_store;

    private final ComponentTreeModel m_unfilteredModel;

    /**
     * Created in X_layoutConfig rather than at declaration, so X_setActions and X_populateGUI
     * depend on the layout running first.
     */
    private ResourceSelectionPanel m_resourceSelectionPanel;

    /**
     * Also created in X_layoutConfig; the document listener and the test run both read it.
     */
    private TagAwareTextPane m_jtpQuery;

    private final ApplicationModelUIStateModel m_stateModel;

    /**
     * Used as the referenced ID for resource selection and to look up the test's name for the
     * preview title.
     */
    private final String m_containingTestID;

    private final JCheckBox m_jcbvalidateColumnTypes = new JCheckBox(
            GHMessages.SQLQueryActionEditorPanel_validateColumn);
    private final JCheckBox m_jcbdisableCellAssertions = new JCheckBox(
            GHMessages.SQLQueryActionEditorPanel_disableCellAsser);
    private final JCheckBox m_jcbdisableColumnAssertions = new JCheckBox(
            GHMessages.SQLQueryActionEditorPanel_disableColumnAssertion);

    /**
     * Builds the Assert and Store views over one shared model; that model's events mark the action
     * changed, and its editing state is checked on tab switches and in canClose.
     */
    private final SQLSelectDataViewFactory m_viewFactory;
    /**
     * Holds the three assertion check boxes and is passed into the Assert view as its options
     * area.
     */
    private final JPanel m_jpAssertionOptionsPanel = new JPanel();
    /**
     * Kept in a field so canClose can send the cancel command through the same listener instance
     * that holds the current job.
     */
    private ActionListener m_dualListener;
    /**
     * Passed to both the view factory and the preview pane.
     */
    private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;
    private final JLabel testingLabel = new JLabel(GHMessages.SQLQueryActionEditorPanel_testingLabel);
    /**
     * Row limit for test runs only; the subclass supplies its own error tooltip, and applyChanges
     * does not save its value.
     */
    private final IntegerTextField limitFetchedRowField = new IntegerTextField() {
        @Override
        protected String getErrorToolTipText() {
            return GHMessages.SQLQueryActionEditorPanel_limitRowsTextFieldToolTip;
        }
    };

    /**
     * changePropery is the property name fired for every edit. The action definition supplies the
     * containing test ID, the project and the tag store before any layout runs, because
     * X_layoutConfig reads them.
     */
    public SQLQueryActionEditorPanel(ActionDefinition resource, ComponentTreeModel unfilteredModel, ApplicationModelUIStateModel stateModel, String changePropery,
            SQLQueryActionProperties props, TaggedFilePathUtils.BaseDirectory baseDirectory) {

        m_unfilteredModel = unfilteredModel;
        m_stateModel = stateModel;
        m_baseDirectory = baseDirectory;
        m_containingTestID = resource.getContainingTest().getID();
        m_project = resource.getProject();
        m_props = props;
        m_store = resource.getTagDataStore();
        m_viewFactory = new SQLSelectDataViewFactory(m_props.getDataModel().getClone(), m_store, baseDirectory);

        // layouts the GUI
        X_layoutConfig();
        X_layoutAssertOptions();
        X_layoutAssertAndStore();
        // now we know the layouts use this to set up the actions
        X_setActions(changePropery);

        // Population runs after the listeners are attached, so setting the query text goes through
        // the document listener like an edit.
        X_populateGUI();

        // Runs last so the enabled state of the interval and timeout widgets matches the repeat
        // flag just restored from the properties.
        X_buildState();
    }

    /**
     * Every listener fires changePropery with the old value false and the new value true. Because
     * the two values differ, each event reaches the listeners instead of being dropped as a no-op.
     */
    private void X_setActions(final String changePropery) {

        // Any change in the shared assert/store model marks the action changed.
        m_viewFactory.getModel().addSQLSelectDataModelListener(X_getSQLDataModelListener(changePropery));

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
        m_jcbRepeat.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Recomputes which widgets are enabled before announcing the change, so listeners
                // see a consistent state.
                X_buildState();
                firePropertyChange(changePropery, false, true);
            }

        });

        // A single listener instance is shared by both numeric fields.
        DocumentListener docListener = new DocumentListenerAllAdapter() {
            @Override
            public void update(DocumentEvent e) {
                firePropertyChange(changePropery, false, true);
            }
        };

        m_jtfInterval.getDocument().addDocumentListener(docListener);
        m_jtfTimeout.getDocument().addDocumentListener(docListener);

        m_jcbIsCallableStatement.setToolTipText(GHMessages.SQLQueryActionEditorPanel_isStoredProcedureTooltip);
        m_jcbIsCallableStatement.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                firePropertyChange(changePropery, false, true);
            }

        });

        this.m_jcbvalidateColumnTypes.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                firePropertyChange(changePropery, false, true);
            }

        });

        this.m_jcbdisableCellAssertions.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                firePropertyChange(changePropery, false, true);
            }

        });

        this.m_jcbdisableColumnAssertions.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                firePropertyChange(changePropery, false, true);
            }

        });
        // One listener serves both execute and cancel; canClose reuses the stored reference.
        this.m_dualListener = X_createExecuteCancelListener();
        this.m_jbExecuteNow.addActionListener(this.m_dualListener);

        // Only the "resourceSelected" property of the selection panel counts as an edit.
        this.m_resourceSelectionPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                firePropertyChange(changePropery, false, true);
            }
        });

        // Deals with issue where an editor of the table can remain "on" when switching tabs.
        this.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // If the table is being edited, stop it.
                if (SQLQueryActionEditorPanel.this.m_viewFactory.isEditing()) {
                    SQLQueryActionEditorPanel.this.m_viewFactory.stopEditing();
                }
            }
        });

    }

    /**
     * Each of the eight model callbacks fires the same change event and ignores its indexes. Any
     * row, column, cell or structure change in either table therefore marks the action changed.
     */
    private SQLSelectDataModelListener X_getSQLDataModelListener(final String changePropery) {
        return new SQLSelectDataModelListener() {

            @Override
            public void cellUpdated() {
                firePropertyChange(changePropery, false, true);
            }

            @Override
            public void columnUpdated() {
                firePropertyChange(changePropery, false, true);
            }

            @Override
            public void modelStructureChanged() {
                firePropertyChange(changePropery, false, true);
            }

            @Override
            public void rowsInserted(int[] rowIndexes) {
                firePropertyChange(changePropery, false, true);
            }

            @Override
            public void rowsRemoved(int[] rowIndexes) {
                firePropertyChange(changePropery, false, true);
            }

            @Override
            public void columnAdded(int columnIndex) {
                firePropertyChange(changePropery, false, true);
            }

            @Override
            public void columnRemoved(int colIndex) {
                firePropertyChange(changePropery, false, true);
            }

            @Override
            public void rowsUpdated(int[] rowIndexes) {
                firePropertyChange(changePropery, false, true);
            }

        };
    }

    /**
     * The returned listener keeps the last job it started in its own field, so a cancel reaches
     * only that job. A cancel before any run finds null and does nothing, which is the normal case
     * when canClose is called.
     */
    private ActionListener X_createExecuteCancelListener() {
        return new ActionListener() {

            private SQLQueryJob m_currentJob;

            public void actionPerformed(ActionEvent e) {
                // Only the exact command CANCEL cancels; any other action command starts a new
                // run.
                if (CANCEL_ACTION_COMMAND.equals(e.getActionCommand())) {
                    if (this.m_currentJob != null) {
                        this.m_currentJob.cancel();
                    }
                } else {
                    Component parent = SQLQueryActionEditorPanel.this;
                    String text = m_jtpQuery.getText();
                    // A null result means the tag prompt returned no store; in that case nothing
                    // is executed.
                    text = X_processTaggedQuery(parent, m_store, text);
                    if (text != null) {

                        // Fallback title used when the containing test cannot be found in the
                        // application model.
                        String testName = SQLQueryActionDefinition.SQL_QUERY_DISPLAY_NAME;
                        IApplicationItem item = m_project.getApplicationModel().getItem(m_containingTestID);
                        if (item != null) {
                            testName = item.getName();
                        }

                        // The job receives the tag-resolved text, the callable flag, the selected
                        // resource ID, the project, a store built by
                        // TagDataStores.addUserAndSystemTags from the action's tags and a project
                        // tag store, and the properties' result set mapper.
                        this.m_currentJob = new SQLQueryJob(text, m_jcbIsCallableStatement.isSelected(),
                                m_resourceSelectionPanel.getResourceID(), m_project,
                                TagDataStores.addUserAndSystemTags(m_store, new ProjectTagDataStore(m_project)), m_props.getResultSetMapper());
                        // The factory's current model is captured here as the expected model, and
                        // an accepted preview writes into it.
                        this.m_currentJob.addJobChangeListener(X_getJobStatusChangeListener(testName, m_viewFactory.getModel()));
                        // The limit is passed as raw text; for example, the default "100" goes to
                        // the job exactly as typed.
                        m_currentJob.setMaxRows(limitFetchedRowField.getText());

                        ProgressDialog dialog = new ProgressDialog(
                                SQLQueryActionEditorPanel.this.getParent(), new JobInfo(
                                        GHMessages.SQLQueryActionEditorPanel_executingQuery,
                                        GHMessages.SQLQueryActionEditorPanel_pleaseWaitWhilst,
                                        GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/RIT_48.png" )));
                        // Runs the job under a progress dialog parented to this panel's container.
                        // Each run replaces m_currentJob.
                        dialog.invokeAndWait(m_currentJob);
                    }
                }
            }

            // The job callbacks switch the parent's cursor to wait when the job starts and back to
            // default when it ends. Both are posted to the event dispatch thread because Swing
            // components are touched.
            public JobChangeAdapter X_getJobStatusChangeListener(final String updatedTestName, final SQLSelectDataModel expectedModel) {
                return new JobChangeAdapter() {


                    public void aboutToRun(IJobChangeEvent event) {
                        GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {

                            @Override
                            public void run() {
                                SQLQueryActionEditorPanel.this.getParent().setCursor(new Cursor(Cursor.WAIT_CURSOR));
                            }
                        });
                    }

                    // OK severity leads to the preview and ERROR shows the result message. Any
                    // other severity shows nothing. The finally block resets the cursor even when
                    // the preview or the error dialog throws.
                    public void done(IJobChangeEvent event) {
                        GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    IStatus result = event.getResult();
                                    if (result.getSeverity() == IStatus.OK) {

                                        X_handleOKCondition(updatedTestName, expectedModel);
                                    } else if (IStatus.ERROR == result.getSeverity()) {

                                        GeneralGUIUtils.showError(result.getMessage(),
                                                SQLQueryActionEditorPanel.this);
                                    }
                                } finally {
                                    SQLQueryActionEditorPanel.this.getParent().setCursor(
                                            new Cursor(Cursor.DEFAULT_CURSOR));
                                }
                            }
                        });
                    }
                    
                    // The preview compares a copy of the expected model with the model the job
                    // produced, so edits in the preview touch only the copy. Only on YES is the
                    // copy written back with saveState and restoreState through a fresh XML
                    // config, which updates the existing model object the views are built on.
                    public void X_handleOKCondition(final String updatedTestName, final SQLSelectDataModel expectedModel) {
                        SQLQueryPreviewPane previewPane = new SQLQueryPreviewPane();
                        SQLSelectDataModel previewModel = m_currentJob.getModel();

                        SQLSelectDataModel clonedExpectedModel = X_cloneDataModel(expectedModel);
                        int option = previewPane.showPreview(SQLQueryActionEditorPanel.this,
                                clonedExpectedModel, previewModel, m_jtpQuery.getText(),
                                updatedTestName, SQLQueryActionEditorPanel.this.m_baseDirectory);
                        if (option == JOptionPane.YES_OPTION) {
                            Config config = new SimpleXMLConfig();
                            clonedExpectedModel.saveState(config);
                            expectedModel.restoreState(config);
                        }
                    }

                    // Copies a model by a save/restore round trip through an XML config into a new
                    // instance; null passes through as null.
                    private SQLSelectDataModel X_cloneDataModel(SQLSelectDataModel model) {
                        if (model == null) {
                            return null;
                        } else {
                            Config config = new SimpleXMLConfig();
                            model.saveState(config);
                            
                            SQLSelectDataModel clonedModel = new SQLSelectDataModel();
                            clonedModel.restoreState(config);
                            return clonedModel;
                        }
                    }
                };
            }
        };
    }

    /**
     * Shows the edit-time tag dialog seeded from the template store and listing the tags found in
     * the query. It returns the query with those tags replaced, or null when the dialog yields no
     * store. Appending "" turns the replacer's result into a String.
     */
    private String X_processTaggedQuery(Component parent, TagDataStore template, String text) {
        UIProperties props = new UIProperties(parent, GHMessages.SQLQueryActionEditorPanel_sqlQuery, GHMessages.SQLQueryActionEditorPanel_executeQuery,
                GHMessages.SQLQueryActionEditorPanel_inputTagDialogDescription);
        TagDataStore editStore = EditTimeStoreProvider.showEditTimeStore(template,
                props, TagUtils.extractTags2(new String[] { text }));
        if (editStore != null) {
            TagReplacer r = new TagDataStoreTagReplacer(editStore);
            return r.processTaggedString(text) + ""; //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Copies every widget into the properties object, including the factory's model. The repeat
     * values are saved even while their fields are disabled, and the row limit is not saved.
     */
    public void applyChanges() {

        this.m_props.setDBServerReference(this.m_resourceSelectionPanel.getResourceReference());
        this.m_props.setSqlStatement(this.m_jtpQuery.getText());
        this.m_props.setDataModel(this.m_viewFactory.getModel());
        this.m_props.setCallableStatement(this.m_jcbIsCallableStatement.isSelected());
        this.m_props.setValidateColumnTypes(this.m_jcbvalidateColumnTypes.isSelected());
        this.m_props.setDisableCellAssertions(this.m_jcbdisableCellAssertions.isSelected());
        this.m_props.setDisableColumnAssertions(this.m_jcbdisableColumnAssertions.isSelected());
        this.m_props.setRepeat(this.m_jcbRepeat.isSelected());

        try {

            // Empty or non-numeric text such as "" or "12a" raises NumberFormatException and
            // stores 0.
            this.m_props.setInterval(Integer.parseInt(this.m_jtfInterval.getText()));
        } catch (NumberFormatException nfe) {
            this.m_props.setInterval(0);
        }

        try {
            // The same fallback applies to the timeout: unparsable text becomes 0.
            this.m_props.setTimeout(Integer.parseInt(this.m_jtfTimeout.getText()));
        } catch (NumberFormatException nfe) {
            this.m_props.setTimeout(0);
        }

    }

    /**
     * First cancels any running job through the shared listener. It then refuses to close while a
     * cell in the assert or store table is still being edited.
     */
    public boolean canClose() {
        if (this.m_dualListener != null) {
            this.m_dualListener.actionPerformed(new ActionEvent(this, 2, CANCEL_ACTION_COMMAND));
        }

        return !this.m_viewFactory.isEditing();
    }

    /**
     * The labels and fields follow the repeat box. Their values stay in place while disabled and
     * are still written by applyChanges.
     */
    private void X_buildState() {
        this.m_jlInterval.setEnabled(m_jcbRepeat.isSelected());
        this.m_jtfInterval.setEnabled(m_jcbRepeat.isSelected());

        this.m_jlTimeout.setEnabled(m_jcbRepeat.isSelected());
        this.m_jtfTimeout.setEnabled(m_jcbRepeat.isSelected());

    }

    /**
     * Copies the properties into the widgets. The row limit is reset to the constant each time
     * instead of being read back.
     */
    private void X_populateGUI() {
        this.m_resourceSelectionPanel.setResourceReference(this.m_props.getDBServerReference());
        this.m_jtpQuery.setText(this.m_props.getSqlStatement());
        this.m_jcbIsCallableStatement.setSelected(m_props.isCallableStatement());

        this.m_jcbvalidateColumnTypes.setSelected(this.m_props.isValidateColumnTypes());
        this.m_jcbdisableCellAssertions.setSelected(this.m_props.isDisableCellAssertions());
        this.m_jcbdisableColumnAssertions.setSelected(this.m_props.isDisableColumnAssertions());

        this.m_jcbRepeat.setSelected(this.m_props.isRepeat());
        // Numbers are written as decimal text so that applyChanges can parse them back, for
        // example 0 becomes "0".
        this.m_jtfInterval.setText(m_props.getInterval() + ""); //$NON-NLS-1$
        this.m_jtfTimeout.setText(m_props.getTimeout() + ""); //$NON-NLS-1$
        this.limitFetchedRowField.setText(ROWS_TO_FETCH);
    }

    /**
     * One row with PREFERRED cells at columns 0, 2 and 4, separated by 5-pixel gaps and followed
     * by a filler. The constraints "col,row" place cell assertions at 0, column assertions at 2
     * and type validation at 4.
     */
    private void X_layoutAssertOptions() {
        double nameSize[][] = { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
                TableLayout.FILL }, { TableLayout.PREFERRED } };
        this.m_jpAssertionOptionsPanel.setLayout(new TableLayout(nameSize));

        this.m_jpAssertionOptionsPanel.add(this.m_jcbvalidateColumnTypes, "4,0");

        this.m_jcbdisableCellAssertions.setToolTipText(GHMessages.SQLQueryActionEditorPanel_turnOffAllCellValidation);
        this.m_jcbdisableColumnAssertions.setToolTipText(GHMessages.SQLQueryActionEditorPanel_turnOffAllColumn);

        this.m_jpAssertionOptionsPanel.add(this.m_jcbdisableCellAssertions, "0,0");
        this.m_jpAssertionOptionsPanel.add(this.m_jcbdisableColumnAssertions, "2,0");
    }

    /**
     * Each tab is a single filling cell. Both views come from the same factory; only the Assert
     * view receives the assertion options panel.
     */
    private void X_layoutAssertAndStore() {
        double nameSize[][] = { { TableLayout.FILL }, { TableLayout.FILL } };

        JPanel assertPanel = new JPanel(new TableLayout(nameSize));
        assertPanel.add(this.m_viewFactory.createView(SQLSelectTable.SQLSelectEditorPrefs.ASSERT,
                this.m_jpAssertionOptionsPanel), "0,0");

        JPanel storePanel = new JPanel(new TableLayout(nameSize));
        storePanel.add(this.m_viewFactory.createView(SQLSelectTable.SQLSelectEditorPrefs.STORE, null), "0,0");

        // These tabs follow Config, which X_layoutConfig added earlier, so the order is Config,
        // Assert, Store.
        this.addTab(MultipageConstants.ASSERT_PAGE, assertPanel);
        this.addTab(MultipageConstants.STORE_PAGE, storePanel);

    }

    /**
     * One column; the odd rows are 5-pixel spacers. Row 0 holds the connection picker, row 2 the
     * query (FILL, so it takes the spare height), row 4 the callable flag, row 6 the testing area
     * and row 8 the retry options.
     */
    private void X_layoutConfig() {
        double nameSize[][] = { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                TableLayout.PREFERRED } };

        JPanel settingsPanel = new JPanel(new TableLayout(nameSize));
        settingsPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        m_jtpQuery = new TagAwareTextPane(m_store);
        // Only database connection resources can be selected, and the additional filter below
        // narrows the tree to the same type.
        Set<String> selectableTypes = Collections.singleton("database_connection_resource");
        


        ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(this, m_project);
        builder.setInfrastructureComponent(true);
        builder.setShowOptions(true);
        builder.setUnfilteredModel(m_unfilteredModel);
        builder.setStateModel(m_stateModel);
        builder.setSelectableTypes(selectableTypes);
        builder.setReferencedId(m_containingTestID);
        
        // A fresh filter model and list are built on every call.
        builder.setAdditionalFilters(new ResourceSelectionAdditionalFilters() {
            
            @Override
            public List<FilterModel> getFilterModels() {
                FilterModel fm = new InfrastructureComponentResourceFilterModel(
                        m_project, m_unfilteredModel,
                        "database_connection_resource");
                
                List<FilterModel> list = new ArrayList<FilterModel>();
                list.add(fm);
                return list;
            }
        });

        m_resourceSelectionPanel = builder.build();

        JPanel selectionPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL },
                { TableLayout.PREFERRED } }));
        // The query scroll pane uses the span "0,1,1,1", covering columns 0 to 1 of row 1, so it
        // spans the full width below its label and grows with the FILL row.
        JPanel statementPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.FILL } }));
        JPanel optionsPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
        statementPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));

        selectionPanel.add(new JLabel(GHMessages.SQLQueryActionEditorPanel_dbServer), "0,0");
        selectionPanel.add(m_resourceSelectionPanel, "2,0");

        statementPanel.add(new JLabel(GHMessages.SQLQueryActionEditorPanel_query), "0,0");
        statementPanel.add(new JScrollPane(m_jtpQuery), "0,1,1,1");
        
        optionsPanel.add(m_jcbIsCallableStatement, "0,0");

        settingsPanel.add(selectionPanel, "0,0");
        settingsPanel.add(statementPanel, "0,2");
        settingsPanel.add(optionsPanel, "0,4");
        settingsPanel.add(createTestingPanel(), "0,6");
        settingsPanel.add(X_createRepeatPanel(), "0,8");

        this.addTab(MultipageConstants.CONFIG_PAGE, settingsPanel);
    }

    /**
     * The repeat check box serves as the title of the titled panel. Interval and timeout sit below
     * it as label/field rows, with a 5-pixel gap between rows and between each label and its
     * field.
     */
    private JPanel X_createRepeatPanel() {

        double[][] size = new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL},
        { TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};

        ButtonTitledPanel repeatPanel = new ButtonTitledPanel(m_jcbRepeat);
        JComponent main = repeatPanel.getContentPane();
        main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        main.setLayout(new TableLayout(size));

        main.add(m_jlInterval, "0,0");
        main.add(m_jtfInterval, "2,0");

        main.add(m_jlTimeout, "0,2");
        main.add(m_jtfTimeout, "2,2");

        return repeatPanel;
    }

    /**
     * Label, a stretching row-limit field, then the execute button on the right, with 10- and
     * 5-pixel gaps between them.
     */
    private JPanel createTestingPanel() {
        double[][] size = { { TableLayout.PREFERRED, 10, TableLayout.FILL, 5, TableLayout.PREFERRED },
                { TableLayout.PREFERRED } };
        JPanel testPanel = new JPanel();
        testPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.SQLQueryActionEditorPanel_testingPane));
        testPanel.setLayout(new TableLayout(size));
        testPanel.add(testingLabel, "0,0");
        testPanel.add(limitFetchedRowField, "2,0");
        testPanel.add(m_jbExecuteNow, "4,0");
        return testPanel;
    }
}
