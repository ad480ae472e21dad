/*
 * A Swing summary tab for a database stub resource that edits the stub's options and shows
 * read-only text about the bound database and the stub's stored artifacts. The options are
 * persistence, stored-procedure call mode, stored-procedure error mode and, for DB2z stubs, a
 * profile. Edits reach the resource in two ways: widget listeners write each change at once and
 * fire FIELD_CHANGED, and applyChanges writes every widget's state in one pass. The factory
 * registers the new panel with the editor under FIELD_CHANGED. The constructor adds the panel as
 * an environment registry listener, and disposePanel removes it; selecting an environment rebuilds
 * the connection text. The query, table and sequence getters forward to sibling panels supplied
 * through setters, and they return null until those setters have been called.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.dtcn.gui.DTCNSelectionComponent;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistryListener;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.gui.DatabaseStubResource.ProcedureCallMode;
import com.talnoro.ghTester.gui.DatabaseStubResource.ProcedureErrorMode;
import com.talnoro.ghTester.gui.DatabaseStubResource.QuerySummary;
import com.talnoro.ghTester.gui.DatabaseStubResource.SequenceSummary;
import com.talnoro.ghTester.gui.DatabaseStubResource.StoredProcedureIdentifier;
import com.talnoro.ghTester.gui.DatabaseStubResource.TableSummary;
import com.talnoro.ghTester.gui.DatabaseStubResourceEditor;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewers;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.ghTester.proxy.JDBCProxyHelper.UnboundDatabaseException;
import com.talnoro.ghTester.proxy.RtcpJdbcProxyHelper;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

/**
 * The summary tab of the database stub editor, which also receives environment registry events so
 * that its connection text follows the selected environment.
 */
public class DatabaseStubSummaryPanel extends DatabaseStubPanel implements EnvironmentRegistryListener {
    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(DatabaseStubSummaryPanel.class.getName());

    public static final String TAB_NAME = GHMessages.DatabaseStubSummaryPanel_summary;
    /**
     * Property name fired with null old and new values; PropertyChangeSupport skips an event only
     * when both values are equal and non-null, so every change fires.
     */
    public static final String FIELD_CHANGED = "fieldChanged";
    /**
     * Shared factory that the stub editor uses to create this tab's page provider.
     */
    public static final SummaryPanelPageProviderFactory FACTORY = new SummaryPanelPageProviderFactory();

    private final DatabaseStubResource resource;

    private final JCheckBox persistent;

    private final ButtonGroup procCallOptions;
    private final JRadioButton procCallFirst;
    private final JRadioButton procCallReplay;

    private final ButtonGroup procErrorOptions;
    private final JRadioButton procErrorFail;
    private final JRadioButton procErrorReturn;

    private final JTextArea dbText;

    /**
     * Stays null for non-DB2z stubs and also when the database parameters cannot be resolved, so
     * every use must check for null.
     */
    private DTCNSelectionComponent dbzProfile = null;

    /**
     * Sibling panels are assigned after construction, and the matching getters return null until
     * then.
     */
    private DatabaseStubPanel queries;

    private DatabaseStubPanel tables;

    private DatabaseStubPanel sequences;

    /** Used to describe the physical resource the stub is bound to. */
    private final JDBCProxyHelper helper;

    /**
     * Computed once in the constructor; it decides the content layout and whether the profile
     * selector is built.
     */
    private final boolean isDB2z;

    public DatabaseStubSummaryPanel(DatabaseStubResource resource) {
        this.resource = resource;

        Project project = resource.getProject();
        // Used only to obtain the physical resource description in getDBConnectionSummary.
        helper = new RtcpJdbcProxyHelper(project, project);

        isDB2z = StubV2Utils.isDB2zStub(project, resource.getID());

        // The checkbox starts from the resource's stored persistence flag.
        persistent = new JCheckBox(GHMessages.DatabaseStubSummaryPanel_persistent, resource.isPersistent());

        procCallFirst = new JRadioButton(ProcedureCallMode.RETURN_FIRST_MATCH.getLabel());
        procCallFirst.setToolTipText(ProcedureCallMode.RETURN_FIRST_MATCH.getTooltip());
        procCallReplay = new JRadioButton(ProcedureCallMode.RETURN_REPLAY.getLabel());
        procCallReplay.setToolTipText(ProcedureCallMode.RETURN_REPLAY.getTooltip());
        procCallOptions = new ButtonGroup();
        procCallOptions.add(procCallFirst);
        procCallOptions.add(procCallReplay);
        // Any mode other than RETURN_REPLAY, including null, selects first-match, so exactly one
        // button in the group starts selected.
        if (resource.getProcCallMode() == ProcedureCallMode.RETURN_REPLAY) {
            procCallReplay.setSelected(true);
        } else {
            procCallFirst.setSelected(true);
        }

        procErrorFail = new JRadioButton(ProcedureErrorMode.FAIL_ON_ERROR.getLabel());
        procErrorFail.setToolTipText(ProcedureErrorMode.FAIL_ON_ERROR.getTooltip());
        procErrorReturn = new JRadioButton(ProcedureErrorMode.RETURN_TO_APP.getLabel());
        procErrorReturn.setToolTipText(ProcedureErrorMode.RETURN_TO_APP.getTooltip());
        procErrorOptions = new ButtonGroup();
        procErrorOptions.add(procErrorFail);
        procErrorOptions.add(procErrorReturn);
        // Likewise, anything other than RETURN_TO_APP selects fail-on-error, so the error group
        // also starts with one button selected.
        if (resource.getProcErrorMode() == ProcedureErrorMode.RETURN_TO_APP) {
            procErrorReturn.setSelected(true);
        } else {
            procErrorFail.setSelected(true);
        }

        // One column; row 0 holds the toolbar at its preferred height and row 1 takes the
        // remaining space for the scrolled content.
        setLayout(new TableLayout(new double[][]{
                {TableLayout.FILL},
                {TableLayout.PREFERRED, TableLayout.FILL}}));

        CommandBar toolBar = new DatabaseStubGeneriCommandBar(resource, this);
        add(toolBar, "0,0");

        JPanel mainContent = new JPanel();
        mainContent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        if (isDB2z) {
            // Columns and rows use TableLayout sizes: 5 is a fixed gap in pixels. Section cells are
            // at even rows 0 to 10 with gaps between them.
            mainContent.setLayout(new TableLayout(new double[][]{
                    {TableLayout.FILL},
                    {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL}}));

            // Null when the stub's application item has no parent; the value is passed straight to
            // parameter resolution.
            String logicalDatabaseId = getLogicalDatabaseId();
            try {
                // If resolution throws UnboundDatabaseException, the selector is never created:
                // dbzProfile stays null and row 0 stays empty while the other sections still
                // build.
                dbzProfile = new DTCNSelectionComponent(project, JDBCProxyHelper.resolveParameters(resource.getProject(), logicalDatabaseId), false);
                dbzProfile.setProfileById(resource.getDB2zProfileId());
                // Only SELECTED events are handled; a combo-style change also sends a DESELECTED
                // event for the old item, so the resource is written once per change.
                dbzProfile.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            DatabaseStubSummaryPanel.this.resource.setDB2zProfile(dbzProfile.getSelectedProfileId());
                            firePropertyChange(FIELD_CHANGED, null, null);
                        }
                    }
                });
                mainContent.add(dbzProfile, "0,0");
            } catch (UnboundDatabaseException e1) {
                log.log(Level.SEVERE, "Unable to retrieve database parameters.", e1);
            }
        } else {
            // Rows 0 and 1 have zero height here, so every section below keeps the same cell
            // ("0,2" to "0,10") in both layouts and nothing sits in row 0.
            mainContent.setLayout(new TableLayout(new double[][]{
                    {TableLayout.FILL},
                    {0, 0, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL}}));
        }

        JPanel persistencePanel = new JPanel();
        persistencePanel.setBorder(BorderFactory.createTitledBorder(GHMessages.DatabaseStubSummaryPanel_stubOption));
        persistencePanel.setLayout(new BorderLayout());
        persistencePanel.add(persistent, BorderLayout.SOUTH);
        mainContent.add(persistencePanel, "0,2");

        JPanel procCallPanel = new JPanel();
        procCallPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.DatabaseStubSummaryPanel_defaultStoredMatched));
        procCallPanel.setLayout(new BorderLayout());
        String callDSescription = GHMessages.DatabaseStubSummaryPanel_chooseDefault;
        JTextArea callText = new JTextArea(callDSescription);
        callText.setBackground(procCallPanel.getBackground());
        callText.setLineWrap(true);
        callText.setWrapStyleWord(true);
        procCallPanel.add(callText, BorderLayout.NORTH);
        procCallPanel.add(procCallFirst, BorderLayout.CENTER);
        procCallPanel.add(procCallReplay, BorderLayout.SOUTH);
        mainContent.add(procCallPanel, "0,4");

        JPanel procErrorPanel = new JPanel();
        procErrorPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.DatabaseStubSummaryPanel_defaultStoredUnmatched));
        procErrorPanel.setLayout(new BorderLayout());
        JTextArea errorText = new JTextArea(GHMessages.DatabaseStubSummaryPanel_chooseDefaultBehavior);
        errorText.setBackground(procErrorPanel.getBackground());
        errorText.setLineWrap(true);
        errorText.setWrapStyleWord(true);
        procErrorPanel.add(errorText, BorderLayout.NORTH);
        procErrorPanel.add(procErrorFail, BorderLayout.CENTER);
        procErrorPanel.add(procErrorReturn, BorderLayout.SOUTH);
        mainContent.add(procErrorPanel, "0,6");

        // The connection text is built once here and rebuilt only when currentEnvironmentSelected
        // is called.
        String dbSummary = getDBConnectionSummary();
        JPanel dbConnPanel = new JPanel();
        dbConnPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.DatabaseStubSummaryPanel_dbBinding));
        dbConnPanel.setLayout(new BorderLayout());
        dbText = new JTextArea(dbSummary);
        dbText.setBackground(dbConnPanel.getBackground());
        // Read-only display; the binding is changed elsewhere and only reflected here.
        dbText.setEditable(false);
        dbText.setLineWrap(true);
        dbText.setWrapStyleWord(true);
        dbConnPanel.add(dbText, BorderLayout.CENTER);
        mainContent.add(dbConnPanel, "0,8");

        // Artifact counts are read once at construction, and this panel never refreshes them.
        String artifactSummary = getArtifactSummary();
        JPanel artifactPanel = new JPanel();
        artifactPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.DatabaseStubSummaryPanel_stubData));
        artifactPanel.setLayout(new BorderLayout());
        JTextArea text = new JTextArea(artifactSummary);
        text.setBackground(artifactPanel.getBackground());
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        artifactPanel.add(text, BorderLayout.CENTER);
        mainContent.add(artifactPanel, "0,10");

        add(new JScrollPane(mainContent), "0,1");

        // The checkbox writes through to the resource immediately, and the fired event tells the
        // editor about the change.
        persistent.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent paramActionEvent) {
                DatabaseStubSummaryPanel.this.resource.setPersistent(DatabaseStubSummaryPanel.this.persistent.isSelected());
                firePropertyChange(FIELD_CHANGED, null, null);
            }
        });

        // One listener serves all four buttons and tells them apart by event source.
        RadioButtonListener l = new RadioButtonListener();
        procCallFirst.addActionListener(l);
        procCallReplay.addActionListener(l);
        procErrorFail.addActionListener(l);
        procErrorReturn.addActionListener(l);

        // Registration must be paired with disposePanel; otherwise the registry keeps a reference
        // to this panel after the editor closes.
        project.getEnvironmentRegistry().addEnvironmentRegistryListener(this);
    }

    public void setQueries(DatabaseStubPanel queries) {
        this.queries = queries;
    }

    public void setTables(DatabaseStubPanel tables) {
        this.tables = tables;
    }

    public void setSequences(DatabaseStubPanel sequences) {
        this.sequences = sequences;
    }

    /**
     * Looks up the stub's application item by its ID and returns the parent's ID, treated as the
     * logical database; returns null when the item has no parent.
     */
    private String getLogicalDatabaseId() {
        IApplicationItem item = resource.getProject().getApplicationModel().getItem(resource.getID());
        IApplicationItem parentItem = item.getParent();
        if (parentItem != null) {
            return parentItem.getID();
        }

        return null;
    }
    /**
     * Builds multi-line text for the live and simulation connections. Any exception is logged and
     * the text built so far is returned: a failure in resolveParameters, the first call, yields an
     * empty string, and a later failure yields partial text.
     */
    private String getDBConnectionSummary(){
        StringBuilder sb = new StringBuilder();
        try {
            String logicalDatabaseId = getLogicalDatabaseId();
            DbConnectionPoolParameters params = JDBCProxyHelper.resolveParameters(resource.getProject(), logicalDatabaseId);
            String desc = helper.getPhysicalResourceSelfDescription (logicalDatabaseId);
            sb.append (GHMessages.DatabaseStubSummaryPanel_physicalResource).append(desc).append("\n").append("\n");

            // The decoded form shows internationalised host names in Unicode and the encoded form
            // shows their ASCII (Punycode) form. A host with non-ASCII characters prints both, the
            // ASCII one in parentheses, while a plain ASCII host prints once because the two
            // strings are equal.
            String urlDec = IDNUtils.decodeHostWithinURI(params.getURL());
            String urlEnc = IDNUtils.encodeHostWithinURI(params.getURL());
            String stubURLDec = IDNUtils.decodeHostWithinURI(params.getStubUrl());
            String stubURLEnc = IDNUtils.encodeHostWithinURI(params.getStubUrl());

            sb.append(GHMessages.DatabaseStubSummaryPanel_liveDB);
            sb.append(GHMessages.DatabaseStubSummaryPanel_url1).append(urlDec);
            if(!urlDec.equals(urlEnc)){
                sb.append("  (").append(urlEnc).append(")");//$NON-NLS-1$ //$NON-NLS-2$
            }
            sb.append("\n");
            sb.append(GHMessages.DatabaseStubSummaryPanel_username1).append(params.getUser()).append("\n");
            sb.append("\n");
            sb.append(GHMessages.DatabaseStubSummaryPanel_simulation);
            // With the integrated database, the stub URL, user and schema lines are left out and a
            // single line replaces them.
            if (params.getUseIntegratedDB()) {
                sb.append(GHMessages.DatabaseStubSummaryPanel_UsingIntegratedDB).append("\n");
            } else {
                sb.append(GHMessages.DatabaseStubSummaryPanel_url2).append(stubURLDec);
                if(!stubURLDec.equals(stubURLEnc)){
                    sb.append("  (").append(stubURLEnc).append(")");//$NON-NLS-1$ //$NON-NLS-2$
                }
                sb.append("\n");
                sb.append(GHMessages.DatabaseStubSummaryPanel_username2).append(params.getStubUser()).append("\n");
                sb.append(GHMessages.DatabaseStubSummaryPanel_schema).append(params.getStubSchema()).append("\n");
            }

        } catch (Exception e){
            log.log(Level.SEVERE, "Failed to get the summary data.", e);
        }
        return sb.toString();
    }
    /**
     * Produces four lines of "label count", for example "<queries label> 3", one line each for
     * queries, tables, sequences and stored procedures; an empty list shows 0.
     */
    private String getArtifactSummary(){
        StringBuilder sb = new StringBuilder();

        List<QuerySummary> queries = resource.getQuerySummary();
        List<TableSummary> tables = resource.getTableSummary();
        List<SequenceSummary> sequences = resource.getSequenceSummary();
        List<StoredProcedureIdentifier> storedProcs = resource.getStoredProcedureIdentifiers();

        sb.append(GHMessages.DatabaseStubSummaryPanel_queries).append(" ").append(queries.size()).append("\n");
        sb.append(GHMessages.DatabaseStubSummaryPanel_table).append(" ").append(tables.size()).append("\n");
        sb.append(GHMessages.DatabaseStubSummaryPanel_seq).append(" ").append(sequences.size()).append("\n");
        sb.append(GHMessages.DatabaseStubSummaryPanel_storedProcedure).append(" ").append(storedProcs.size()).append("\n");

        return sb.toString();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Writes every widget's current state, whether or not it changed. A call-mode group with no
     * replay selection maps to RETURN_FIRST_MATCH, and an error group with no return selection
     * maps to FAIL_ON_ERROR.
     */
    @Override
    public void applyChanges() {
        ProcedureCallMode callMode = ProcedureCallMode.RETURN_FIRST_MATCH;
        if (procCallReplay.isSelected()) {
            callMode = ProcedureCallMode.RETURN_REPLAY;
        }

        ProcedureErrorMode errorMode = ProcedureErrorMode.FAIL_ON_ERROR;
        if (procErrorReturn.isSelected()) {
            errorMode = ProcedureErrorMode.RETURN_TO_APP;
        }

        resource.setPersistent(persistent.isSelected());
        resource.setProcCallMode(callMode);
        resource.setProcErrorMode(errorMode);

        // The profile selector is missing when the database parameters could not be resolved.
        if (isDB2z && dbzProfile != null) {
            resource.setDB2zProfile(dbzProfile.getSelectedProfileId());
        }
    }

    @Override
    public void currentEnvironmentSelected(String environmentID) {
        // Recomputes the connection text through the same resolution path as construction,
        // replacing whatever was shown before.
        if (dbText != null){
            dbText.setText(getDBConnectionSummary());
        }
    }

    /**
     * Other registry events leave the panel unchanged; only a change of current environment
     * refreshes it.
     */
    @Override
    public void environmentAdded(String environmentID) {

    }

    @Override
    public void environmentUpdated(String environmentID) {

    }

    @Override
    public void environmentRemoved(String environmentID) {

    }

    @Override
    public void visibleEnvironmentsUpdated() {

    }

    @Override
    public void disposePanel() {
        // Undoes the registration made at the end of the constructor.
        resource.getProject().getEnvironmentRegistry().removeEnvironmentRegistryListener(this);
    }

    @Override
    public JList getQueries() {
        // Forwards to the sibling query panel when one has been set.
        if (queries != null) {
            return queries.getQueries();
        }

        return null;
    }

    @Override
    public JTable getTables() {
        // Forwards to the sibling table panel when one has been set; otherwise returns null.
        if (tables != null) {
            return tables.getTables();
        }

        return null;
    }

    @Override
    public JTable getSequences() {
        // Forwards to the sibling sequence panel when one has been set; otherwise returns null.
        if (sequences != null) {
            return sequences.getSequences();
        }

        return null;
    }

    @Override
    public JTable getStoredProcedureInvocations() {
        //Summary tab does not need the stored procedure UI handling.
        return null;
    }

    /**
     * Provides page providers for the database stub summary tab.
     */
    public static class SummaryPanelPageProviderFactory {
        public String getName() {
            return TAB_NAME;
        }

        /**
         * Builds a panel for the editor's resource and registers it with the editor under
         * FIELD_CHANGED so that listener-driven edits are seen. The returned provider forwards
         * applyChanges to the panel. The sibling query, table and sequence panels are not set
         * here, so their getters return null until a caller sets them.
         */
        public PageProvider newInstance(final DatabaseStubResourceEditor editor) {
            final DatabaseStubResource resource = editor.getResource();
            final DatabaseStubSummaryPanel panel = new DatabaseStubSummaryPanel(resource);

            AbstractResourceViewers.registerResourceChanger(editor, FIELD_CHANGED, panel);

            return new ComponentPageProvider(getName(), panel) {
                @Override
                public void applyChanges() {
                    panel.applyChanges();
                }
            };
        }
    }

    /**
     * Handles changes in the radio buttons.
     */
    private class RadioButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Each event comes from one button, so at most one of the two modes is set below.
            ProcedureCallMode callMode = null;
            ProcedureErrorMode errorMode = null;
            JRadioButton source = (JRadioButton) e.getSource();

            // A mode is written only when the clicked button is selected and differs from the
            // resource's current mode. For example, clicking procCallFirst while the resource
            // already holds RETURN_FIRST_MATCH writes nothing and fires no event.
            if (source.isSelected()) {
                if (source == procCallFirst && resource.getProcCallMode() != ProcedureCallMode.RETURN_FIRST_MATCH) {
                    callMode = ProcedureCallMode.RETURN_FIRST_MATCH;
                } else if (source == procCallReplay && resource.getProcCallMode() != ProcedureCallMode.RETURN_REPLAY) {
                    callMode = ProcedureCallMode.RETURN_REPLAY;
                } else if (source == procErrorFail && resource.getProcErrorMode() != ProcedureErrorMode.FAIL_ON_ERROR) {
                    errorMode = ProcedureErrorMode.FAIL_ON_ERROR;
                } else if (source == procErrorReturn && resource.getProcErrorMode() != ProcedureErrorMode.RETURN_TO_APP) {
                    errorMode = ProcedureErrorMode.RETURN_TO_APP;
                }
            }

            if (callMode != null) {
                resource.setProcCallMode(callMode);
            } else if (errorMode != null) {
                resource.setProcErrorMode(errorMode);
            }

            // The event fires only after a real change to the resource, so the editor is not
            // signalled when an already-current option is clicked again.
            if (callMode != null || errorMode != null) {
                firePropertyChange(FIELD_CHANGED, null, null);
            }
        }
    }
}
