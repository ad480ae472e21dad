/*
 * Shows a database stub resource as a tabbed editor of eight pages: six stub panels (summary,
 * passthru, queries, tables, stored procedures, sequences) plus logging and documentation.
 * getComponent builds the pages and gives the summary panel the query, table and sequence panels.
 * reloadState tears down and rebuilds the same tabs whenever the resource reports a change,
 * keeping the selected tab index. A listener registered in the constructor drives that reload on
 * the event dispatch thread, and a dispose hook unregisters it and disposes the stub panels.
 * doSave pushes every built page's edits back through applyChanges.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.gui.dbstub.DatabaseStubPanel;
import com.talnoro.ghTester.gui.dbstub.DatabaseStubPassthruPanel;
import com.talnoro.ghTester.gui.dbstub.DatabaseStubQueryPanel;
import com.talnoro.ghTester.gui.dbstub.DatabaseStubSequencesPanel;
import com.talnoro.ghTester.gui.dbstub.DatabaseStubStoredProceduresPanel;
import com.talnoro.ghTester.gui.dbstub.DatabaseStubSummaryPanel;
import com.talnoro.ghTester.gui.dbstub.DatabaseStubTablesPanel;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.LoggingPanel;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;

import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class DatabaseStubResourceEditor extends AbstractResourceViewer<DatabaseStubResource> {
	
	private static final Logger LOG = Logger.getLogger(DatabaseStubResourceEditor.class.getName());

    /**
     * Page providers stay null until getComponent runs and are replaced on each reload, so every
     * use below checks them first.
     */
    private PageProvider m_docs;
    private PageProvider m_summary;
    private PageProvider m_passthru;
    private PageProvider m_queries;
    private PageProvider m_tables;
    private PageProvider m_sequences;
    private PageProvider m_storedProcedures;
    private PageProvider m_logging;

    /**
     * Null until getComponent builds it; reloadState does nothing while it is null, so changes
     * reported before the editor is shown are ignored.
     */
    private JTabbedPane m_pane;

    public DatabaseStubResourceEditor(final DatabaseStubResource resource) {
        super(resource);

        // Rebuilding touches Swing components, so a change reported on any other thread is run on
        // the event dispatch thread with invokeAndWait, which blocks the notifying thread until
        // the rebuild finishes.
        final EditableResourceListener reloader = new EditableResourceListener() {
            public void resourceChanged(final EditableResourceEvent event) {
                final boolean edt = SwingUtilities.isEventDispatchThread();
                if (edt) {
                    reloadState();
                } else {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                reloadState();
                            }
                        });
                    } catch (final Exception e) {
                        // An interrupted wait or an exception thrown by reloadState is logged and
                        // not rethrown, so the resource's listener call returns normally.
                        LOG.severe("Exception reloading database stub resource state: " + e);
                    }
                }
            }
        };
        // The listener is kept in the local reloader so the dispose hook can remove this same
        // instance.
        resource.addEditableResourceListener(reloader);

        // The fields stay null until getComponent has run, hence the checks. Only the six stub
        // pages are disposed; the logging and documentation pages are left alone. The resource
        // may outlive the editor, so its reload listener goes too.
        addDisposeHook(new Runnable() {
            public void run() {
                resource.removeEditableResourceListener(reloader);

                if (m_summary != null) {
                    ((DatabaseStubPanel) m_summary.getComponent()).disposePanel();
                }
                if (m_passthru != null) {
                    ((DatabaseStubPanel) m_passthru.getComponent()).disposePanel();
                }
                if (m_queries != null) {
                    ((DatabaseStubPanel) m_queries.getComponent()).disposePanel();
                }
                if (m_tables != null) {
                    ((DatabaseStubPanel) m_tables.getComponent()).disposePanel();
                }
                if (m_sequences != null) {
                    ((DatabaseStubPanel) m_sequences.getComponent()).disposePanel();
                }
                if (m_storedProcedures != null) {
                    ((DatabaseStubPanel) m_storedProcedures.getComponent()).disposePanel();
                }
            }
        });
    }

    /**
     * Each call creates fresh providers and a new tabbed pane, overwriting the fields; the parent
     * argument is not used. The tab order here (stored procedures before sequences, logging and
     * documentation last) differs from creation order and must match reloadState, which restores
     * the selection by index.
     */
    public JComponent getComponent(final Component parent) {

        m_summary = DatabaseStubSummaryPanel.FACTORY.newInstance(this);
        m_passthru = DatabaseStubPassthruPanel.FACTORY.newInstance(this);
        m_queries = DatabaseStubQueryPanel.FACTORY.newInstance(this);
        m_tables = DatabaseStubTablesPanel.FACTORY.newInstance(this);
        m_sequences = DatabaseStubSequencesPanel.FACTORY.newInstance(this);
        m_storedProcedures = DatabaseStubStoredProceduresPanel.FACTORY.newInstance(this);
        m_logging = LoggingPanel.FACTORY.newInstance(this);
        m_docs = DocumentationPanel.FACTORY.newInstance(this);

        // The summary page receives the query, table and sequence panels, which must already exist
        // at this point; the passthru and stored procedure panels are not passed to it.
        final DatabaseStubSummaryPanel summary = ((DatabaseStubSummaryPanel) m_summary.getComponent());        	
        summary.setQueries((DatabaseStubPanel) m_queries.getComponent());
        summary.setTables((DatabaseStubPanel) m_tables.getComponent());
        summary.setSequences((DatabaseStubPanel) m_sequences.getComponent());

        m_pane = new JTabbedPane();

        m_pane.addTab(m_summary.getName(), m_summary.getComponent());
        m_pane.addTab(m_passthru.getName(), m_passthru.getComponent());
        m_pane.addTab(m_queries.getName(), m_queries.getComponent());
        m_pane.addTab(m_tables.getName(), m_tables.getComponent());
        m_pane.addTab(m_storedProcedures.getName(), m_storedProcedures.getComponent());
        m_pane.addTab(m_sequences.getName(), m_sequences.getComponent());
        m_pane.addTab(m_logging.getName(), m_logging.getComponent());
        m_pane.addTab(m_docs.getName(), m_docs.getComponent());

        return m_pane;
    }

    /**
     * Replaces all eight pages inside the existing pane rather than creating a new one, so the
     * pane that getComponent returned stays in its container.
     */
    private void reloadState() {
        if (m_pane != null) {
            // Saved before removeAll, which clears the selection. Example: with the stored
            // procedures tab (index 4) selected, index 4 is selected again after the tabs are
            // re-added in the same order.
            final int currentTab = m_pane.getSelectedIndex();

            // The old stub panels must be disposed here, before the fields are overwritten,
            // because the dispose hook only reaches the panels the fields hold when it runs.
            if (m_summary != null) {
                ((DatabaseStubPanel) m_summary.getComponent()).disposePanel();
            }
            if (m_passthru != null) {
                ((DatabaseStubPanel) m_passthru.getComponent()).disposePanel();
            }
            if (m_queries != null) {
                ((DatabaseStubPanel) m_queries.getComponent()).disposePanel();
            }
            if (m_tables != null) {
                ((DatabaseStubPanel) m_tables.getComponent()).disposePanel();
            }
            if (m_sequences != null) {
                ((DatabaseStubPanel) m_sequences.getComponent()).disposePanel();
            }
            if (m_storedProcedures != null) {
                ((DatabaseStubPanel) m_storedProcedures.getComponent()).disposePanel();
            }

            m_pane.removeAll();

            m_logging = LoggingPanel.FACTORY.newInstance(this);
            m_summary = DatabaseStubSummaryPanel.FACTORY.newInstance(this);
            m_passthru = DatabaseStubPassthruPanel.FACTORY.newInstance(this);

            m_queries = DatabaseStubQueryPanel.FACTORY.newInstance(this);
            m_tables = DatabaseStubTablesPanel.FACTORY.newInstance(this);
            m_sequences = DatabaseStubSequencesPanel.FACTORY.newInstance(this);
            m_storedProcedures = DatabaseStubStoredProceduresPanel.FACTORY.newInstance(this);

            m_docs = DocumentationPanel.FACTORY.newInstance(this);

            final DatabaseStubSummaryPanel summary = ((DatabaseStubSummaryPanel) m_summary.getComponent());
            summary.setQueries((DatabaseStubPanel) m_queries.getComponent());
            summary.setTables((DatabaseStubPanel) m_tables.getComponent());
            summary.setSequences((DatabaseStubPanel) m_sequences.getComponent());

            m_pane.addTab(m_summary.getName(), m_summary.getComponent());
            m_pane.addTab(m_passthru.getName(), m_passthru.getComponent());
            m_pane.addTab(m_queries.getName(), m_queries.getComponent());
            m_pane.addTab(m_tables.getName(), m_tables.getComponent());
            m_pane.addTab(m_storedProcedures.getName(), m_storedProcedures.getComponent());
            m_pane.addTab(m_sequences.getName(), m_sequences.getComponent());
            m_pane.addTab(m_logging.getName(), m_logging.getComponent());
            m_pane.addTab(m_docs.getName(), m_docs.getComponent());

            m_pane.setSelectedIndex(currentTab);
            
            // Marks the editor dirty after every rebuild, even when no page was edited.
            fireDirty();
        }
    }
    
    @Override
    public void doSave() {
        if (m_docs != null) {
            m_docs.applyChanges();
        }
        if (m_logging != null) {
            m_logging.applyChanges();
        }
        if (m_summary != null) {
            m_summary.applyChanges();
        }
        if (m_queries != null) {
            m_queries.applyChanges();
        }
        if (m_passthru != null) {
            m_passthru.applyChanges();
        }
        if (m_tables != null) {
            m_tables.applyChanges();
        }
        if (m_sequences != null) {
            m_sequences.applyChanges();
        }
        if (m_storedProcedures != null) {
            m_storedProcedures.applyChanges();
        }
    }
}
