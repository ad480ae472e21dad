/*
 * A wizard page that lists sequences in a checkbox table and, when processed, reads a start value
 * for each checked sequence from the real database and stores it in the stub resource. The table
 * model reads and writes the selection flags on the shared LearnSequenceHelper objects, so the
 * selection lives in that list and not in the table. Moving on and finishing both require at least
 * one checked sequence. process() records each updated sequence name in a report, and next()
 * passes that report to the summary page.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.SequenceHelper;
import com.talnoro.ghv.jdbc.common.SimpleReport;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.eclipse.core.runtime.IProgressMonitor;

class LearnSequenceWizardPanel
extends DatabaseStubWizardPanel {
    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(LearnSequenceWizardPanel.class.getName());

    /**
     * Shared list from the caller; the table model toggles the selection flags on these objects
     * directly, and validateNext and process read those flags back.
     */
    private final List<LearnAction.LearnSequenceHelper> sequences;

    private JTable sequenceTable;
    private SequenceTableModel sequenceTableModel;

    /**
     * Filled by process() with the names of updated sequences, then passed on by next(), so the
     * summary shows only what process() recorded.
     */
    private final JDBCReport report = new SimpleReport();

    public LearnSequenceWizardPanel(DatabaseStubResource resource,
                                DbConnectionPoolParameters params,
                                BannerPanel.BannerBuilder builder,
                                List<LearnAction.LearnSequenceHelper> sequences,
                                AbstractEditAction action) {
        super(resource, params, builder, action);

        this.sequences = sequences;

        buildPanel();
    }

    @Override
    protected JComponent buildBody() {
        JPanel panel = new JPanel();
        // A single fill cell, so the table grows with the panel.
        panel.setLayout(new TableLayout(new double[][]{{TableLayout.FILL},{TableLayout.FILL}}));

        sequenceTableModel = new SequenceTableModel();
        sequenceTable = new JTable(sequenceTableModel);
        // Column 0 holds only a checkbox, so it is capped at 18 pixels.
        sequenceTable.getColumnModel().getColumn(0).setMaxWidth(18);
        // The default String renderer is wrapped, not replaced, so names keep their normal look
        // and also get a tooltip.
        TableCellRenderer defaultRenderer = sequenceTable.getDefaultRenderer(String.class);
        sequenceTable.setDefaultRenderer(String.class, new HoverHelpCellRenderer(defaultRenderer));

        JScrollPane scroolPane = new JScrollPane(sequenceTable);

        panel.add(scroolPane, "0,0");

        return panel;
    }

    public boolean hasNext() {
        return validateNext(new ArrayList<String>());
    }

    /**
     * Uses the same rule as moving on, so the user can finish here as soon as one sequence is
     * checked.
     */
    public boolean canFinish() {
        return validateNext(new ArrayList<String>());
    }

    @Override
    public boolean validateNext(List<String> status) {
        // Returns at the first checked sequence; an empty list or a list with nothing checked adds
        // the message and returns false.
        for(LearnAction.LearnSequenceHelper s : sequences) {
            if(s.isSelected()) {
                return true;
            }
        }

        status.add(GHMessages.LearnSequenceWizardPanel_pleaseSelect);
        return false;
    }

    @Override
    public boolean validateFinish(List<String> status) {
        return validateNext(status);
    }

    @Override
    public boolean requiresProcessing() {
        return true;
    }

    @Override
    public void process(IProgressMonitor monitor) {
        Connection realConnection = null;

        // Number of selected sequences plus a fixed number of extra steps.
        int count = 0;
        for(LearnAction.LearnSequenceHelper s : sequences) {
            if(s.isSelected()) {
                count++;
            }
        }
        // Total work is the number of checked sequences plus 7; for example, 3 checked sequences
        // start the task with 10 units.
        count += 7;
        monitor.beginTask(GHMessages.LearnSequenceWizardPanel_updatingTheSeq, count);
        try {
            // Connect to the real database.
            DbConnectionFactory factory = new DbConnectionFactory();
            realConnection = factory.getConnection(this.params);
            monitor.worked(1);

            // The vendor support comes from the real connection, so SequenceHelper reads the start
            // value using the real database's dialect.
            final VendorSupport support_real = VendorSupport.getVendorSupport(realConnection);

            SequenceHelper helper = new SequenceHelper(support_real);
            for(LearnAction.LearnSequenceHelper sequence : sequences) {
                if(sequence.isSelected()) {
                    // The sequence is identified by name only, with alias and schema left null.
                    IdentifiedTable table = new IdentifiedTable(sequence.getName(), null, null);

                    // The start value read from the real database is stored in the resource under
                    // the same sequence name.
                    int start = helper.findStartValue(realConnection, table);
                    this.resource.updateSequence(sequence.getName(), start);

                    report.sequenceUpdated(sequence.getName());
                }
            }

            // Closed and set to null on success, so the catch block does not try to close it
            // again.
            realConnection.close();
            realConnection = null;
         } catch(Exception e) {
            log.log(Level.WARNING, "Caught exception", e);
            try {
                // Closes the connection only when it is still open; a failure while closing is
                // logged at FINEST and does not replace the original error.
                if(realConnection != null && !realConnection.isClosed()) {
                    realConnection.close();
                }
            } catch(SQLException ex) {
                log.log(Level.FINEST, "Caught exception closing real connection", e);
            }

            // The original exception goes to the action after the connection has been cleaned up.
            this.action.handleException(e);
        } finally {
            monitor.done();
        }
    }

    @Override
    public WizardPanel next() {
         // The last page of the wizard is the Summary page
        return new SummaryWizardPanel(this.project, this.params, this.builder, report, this.action);
    }

    /**
     * Two columns, a checkbox and a name, with each row read straight from the sequences list and
     * not copied.
     */
    private class SequenceTableModel
    extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        public int getColumnCount() {
            return 2;
        }

        public int getRowCount() {
            return sequences.size();
        }

        @Override
        public String getColumnName(int column) {
            // The checkbox column has an empty header.
            if(column == 0) {
                return "";
            }

            return GHMessages.LearnSequenceWizardPanel_sequenceName;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Declaring column 0 as Boolean makes JTable draw and edit it as a checkbox.
            if(columnIndex == 0) {
                return Boolean.class;
            }

            return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the checkbox can be edited; sequence names are read-only.
            if(columnIndex == 0) {
                return true;
            }

            return false;
        }

        public Object getValueAt(int row, int col) {
            LearnAction.LearnSequenceHelper helper = sequences.get(row);

            if(col == 0) {
                return helper.isSelected();
            }

            return helper.getName();
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            // Values that are not Boolean are ignored; the new flag is written into the helper so
            // validateNext sees it, and the cell is repainted.
            if (columnIndex == 0 && value instanceof Boolean) {
                LearnAction.LearnSequenceHelper sequence = sequences.get(rowIndex);
                sequence.setSelected((Boolean)value);
                fireTableCellUpdated(rowIndex, columnIndex);
            }
        }
    }

    /**
     * Calls the wrapped renderer, then sets the cell's text as its tooltip so long names can be
     * read on hover; non-String values and non-JComponent results are returned unchanged.
     */
    private class HoverHelpCellRenderer
    implements TableCellRenderer {
        private final TableCellRenderer delegate;

        public HoverHelpCellRenderer(TableCellRenderer delegate) {
            this.delegate = delegate;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            Component result = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if(result instanceof JComponent && value instanceof String) {
                JComponent c = (JComponent)result;
                c.setToolTipText((String)value);
            }

            return result;
        }
    }
}
