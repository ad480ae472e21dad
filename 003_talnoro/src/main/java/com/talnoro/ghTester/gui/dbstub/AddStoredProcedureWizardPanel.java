/*
 * A wizard page where the user picks or types a stored procedure name, edits its parameter list
 * (name, mode and data type), and adds the procedure to a database stub resource. processInit runs
 * first: it connects with the pool parameters, works out vendor support and the default schema,
 * then loads, sorts and resolves the database's procedures into the name combo. Picking a known
 * procedure makes its parameter list the shared currentParameters. The table model and the four
 * toolbar and popup actions all read and change that one list. validateNext checks the name,
 * clashes with procedures already in the resource, and each parameter. process adds the procedure
 * and records it in report, which next passes on to the summary page.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.ParameterList;
import com.talnoro.ghv.jdbc.common.SimpleReport;
import com.talnoro.ghv.jdbc.common.StoredProcedure;
import com.talnoro.ghv.jdbc.common.StoredProcedureHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * validateNext reads support without a null check, so it relies on processInit having set support
 * on either its success or its failure path.
 */
class AddStoredProcedureWizardPanel extends DatabaseStubWizardPanel {
    private static final long    serialVersionUID = 1L;

    /**
     * Parameter modes.
     */
    private enum ParameterMode {
        /**
         * Each constant pairs a JDBC ParameterMetaData mode value with a localized label; toString
         * returns the label, so the mode combo and the table cells show the label text.
         */
        In(ParameterMetaData.parameterModeIn, GHMessages.AddStoredProcedureWizardPanel_in), //$NON-NLS-1$
        InOut(ParameterMetaData.parameterModeInOut, GHMessages.AddStoredProcedureWizardPanel_inOut), //$NON-NLS-1$
        Out(ParameterMetaData.parameterModeOut, GHMessages.AddStoredProcedureWizardPanel_out); //$NON-NLS-1$

        private int                  val;
        private String               label;

        /**
         * Construct a parameter mode.
         * @param val    The value.
         * @param label  The label.
         */
        private ParameterMode(final int val, final String label) {
            this.val = val;
            this.label = label;
        }

        /**
         * Get the value.
         * @return The value.
         */
        public int getVal() {
            return this.val;
        }

        /**
         * Get the label.
         */
        @Override
        public String toString() {
            return this.label;
        }

        /**
         * Get a mode from the values.
         */
        static ParameterMode getMode(final int val) {
            // Linear search over the three constants. Any other value, such as
            // ParameterMetaData.parameterModeUnknown, gives null, which the table shows as an
            // empty mode cell.
            for (final ParameterMode m : values()) {
                if (m.val == val) {
                    return m;
                }
            }
            return null;
        }
    }

    /**
     * The log
     */
    private static final Logger log              = Logger.getLogger(AddStoredProcedureWizardPanel.class.getName());

    /**
     * The vendor support.
     */
    private VendorSupport       support;

    /**
     * The name model.
     */
    private DefaultComboBoxModel nameModel;

    /**
     * The name of the stored procedure.
     */
    private JComboBox           name;

    /**
     * The parameter table.
     */
    private JTable              parameterTable;

    /**
     * The parameter table model.
     */
    private ParameterTableModel parameterTableModel;

    /**
     * The same instance is handed to the summary page in next(), so what process() records here is
     * what that page reports.
     */
    private final JDBCReport     report           = new SimpleReport();

    /**
     * The stored procedures found in the database.
     */
    private List<StoredProcedure> knownProcedures;

    /**
     * The current parameters.
     */
    private ParameterList       currentParameters;

    // The banner.
    private static BannerPanel.BannerBuilder addStoredProcedureBanner;

    static {
        // Built once per class load and shared by every instance of this panel.
        addStoredProcedureBanner = new BannerPanel.BannerBuilder();
        addStoredProcedureBanner.title(GHMessages.AddStoredProcedureWizardPanel_addStoredProcedure);
        addStoredProcedureBanner.icon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/data_add.png")); //$NON-NLS-1$
        addStoredProcedureBanner.text(GHMessages.AddStoredProcedureWizardPanel_addAStoredProcedureToDBStub);
    }
    /**
     * Create the wizard panel.
     * @param resource   The resource.
     * @param params     The connection parameters.
     * @param action     The edit action.
     */
    AddStoredProcedureWizardPanel(final DatabaseStubResource resource, final DbConnectionPoolParameters params, AbstractEditAction action) {
        super(resource, params, addStoredProcedureBanner, action);
        // Set before buildPanel so the table and the Add action start with an empty list to work
        // on. While it is null, the actions do nothing and the table shows no rows.
        currentParameters = new ParameterList();
        buildPanel();
    }

    /**
     * Build the panel.
     * @return The panel.
     */
    @Override
    protected JComponent buildBody() {
        final JPanel panel = new JPanel();
        // Two columns (label, then a field that takes the remaining width) with a 5 pixel gap; the
        // second row fills the remaining height with the parameter panel.
        panel.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5.0, TableLayout.FILL },
                                                         { TableLayout.PREFERRED, 5.0, TableLayout.FILL } }));

        nameModel = new DefaultComboBoxModel();
        name = new JComboBox(nameModel);
        // Editable so a name that is not in the database can be typed. In that case the selected
        // item is a String rather than a StoredProcedure, which validateNext and process both
        // handle.
        name.setEditable(true);
        final JLabel nameLabel = new JLabel(GHMessages.AddStoredProcedureWizardPanel_name);
            
        panel.add(nameLabel, "0,0"); //$NON-NLS-1$
        panel.add(name, "2,0"); //$NON-NLS-1$

        final JPanel parameterPanel = new JPanel();
        parameterPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.AddStoredProcedureWizardPanel_parameter));
        parameterPanel.setLayout(new TableLayout(new double[][] { { TableLayout.FILL },
                                                         { TableLayout.PREFERRED, 5.0, TableLayout.FILL} }));
        final CommandBar toolBar = new CommandBar();
        toolBar.setFloatable(false);
        parameterPanel.add(toolBar, "0,0"); //$NON-NLS-1$

        this.parameterTableModel = new ParameterTableModel();
        this.parameterTable = new JTable(this.parameterTableModel);
        // This editor applies to column 1 because getColumnClass reports ParameterMode there. It
        // offers only the three modes, so setValueAt can cast the edited value to ParameterMode.
        final JComboBox component = new JComboBox();
        component.addItem(ParameterMode.In);
        component.addItem(ParameterMode.InOut);
        component.addItem(ParameterMode.Out);
        final DefaultCellEditor editor = new DefaultCellEditor(component);
        this.parameterTable.setDefaultEditor(ParameterMode.class, 
                editor);

        final JScrollPane procTablePane = new JScrollPane(parameterTable);
        parameterPanel.add(procTablePane, "0,2"); //$NON-NLS-1$
        panel.add(parameterPanel, "0,2,2,2"); //$NON-NLS-1$

        // Reacts only to SELECTED events. A known procedure swaps in its own parameter list, so
        // later table edits change that list. A typed String keeps the current list. The table is
        // refreshed in both cases.
        this.name.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent event) {
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    final Object selection = event.getItem();
                    if (selection instanceof StoredProcedure) {
                        currentParameters = ((StoredProcedure) selection).getParameters();
                    }
                    parameterTableModel.fireTableDataChanged();
                }
            }
        });

        // These actions must be created after parameterTable, because each constructor except
        // AddParameter reads the table's selection model. The same instances go to both the
        // toolbar and the popup, so their enabled state matches in both places.
        final List<Action> actions = new ArrayList<Action>();
        actions.add(new AddParameter());
        actions.add(new DeleteParameter());
        actions.add(new ParameterUp());
        actions.add(new ParameterDown());

        for (final Action action : actions) {
            toolBar.add(action);
        }

        // The popup menu is built from the same action list on each press; source is only set when
        // the press came from the parameter table.
        this.parameterTable.addMouseListener(new PopupAdapter() {
            protected void popupPressed(final MouseEvent e) {
                final Component component = e.getComponent();
                DatabaseStubPopupMenu.Source source = null;
                if(component == parameterTable) {
                	source = DatabaseStubPopupMenu.Source.STORED_PROCEDURES;
                    fixSelection(e, parameterTable);
                }

                final DatabaseStubPopupMenu menu = new DatabaseStubPopupMenu(actions, source);
                menu.show(e.getComponent(), e.getX(), e.getY());
            }
        });

        return panel;
    }

    public boolean hasNext() {
        return true;
    }

    public boolean canFinish() {
        // Passes a throwaway list, so the validation messages are discarded and only the yes or no
        // result is used.
        return validateNext(new ArrayList<String>());
    }

    @Override
    public boolean validateFinish(final List<String> list) {
        return validateNext(list);
    }

    @Override
    public WizardPanel next() {
        // A new summary page is created on every call, reusing this panel's builder, report and
        // edit action.
        final AbstractWizardPanel next = new SummaryWizardPanel(project, params, this.builder, this.report, this.action);
        return next;
    }

    @Override
    public boolean validateNext(final List<String> list) {
        // Checks stop at the first problem and add exactly one message for it, except the null
        // parameter list, which fails silently. The order is name, clash with existing procedures,
        // then each parameter in row order.
        String chosenName = null;
        int parameterCount = 0;

        // Anything other than a StoredProcedure or a String leaves chosenName null and is reported
        // as a missing name.
        final Object selection = this.name.getSelectedItem();
        if (selection instanceof StoredProcedure) {
            chosenName = ((StoredProcedure) selection).getName();
        } else if (selection instanceof String) {
            chosenName = (String) selection;
        }

        if ((chosenName == null) || (chosenName.length() == 0)) {
            list.add(GHMessages.AddStoredProcedureWizardPanel_pleaseEnterAName1);
            return false;
        }

        // With no parameter list the count stays 0, so the clash check below compares against zero
        // parameters.
        if (this.currentParameters != null) {
            parameterCount = this.currentParameters.size();
        }

        // Names are compared case-sensitively. With overloading, only the same name with the same
        // count clashes: if the resource holds P with 2 parameters, entering P with 3 passes and P
        // with 2 fails. Without overloading, any existing P fails.
        for (final DatabaseStubResource.StoredProcedureIdentifier id : this.resource.getStoredProcedureIdentifiers()) {
            if (chosenName.equals(id.getName())) {
                if (this.support.supportsOverloadedProcedures() && (id.getNumParams() == parameterCount)) {
                    list.add(MessageFormat.format(
                            GHMessages.AddStoredProcedureWizardPanel_aStoredProcedure1,
                            chosenName, parameterCount));
                    return false;
                } else if (!this.support.supportsOverloadedProcedures()) {
                    list.add(MessageFormat.format(
                            GHMessages.AddStoredProcedureWizardPanel_aStoredProcedure2,
                            chosenName));
                    return false;
                }
            }
        }

        // Rejected without adding a message.
        if (this.currentParameters == null) {
            return false;
        }

        final HashSet<String> names = new HashSet<String>();
        for (int i = 0; i < this.currentParameters.size(); i++) {
            final String name = this.currentParameters.getName(i);
            if ((name == null) || (name.length() == 0)) {
                list.add(GHMessages.AddStoredProcedureWizardPanel_pleaseEnterAName2);
                return false;
            }

            // HashSet.add returns false for a name already seen, so the second of two rows named X
            // triggers the duplicate message naming X.
            if (!names.add(name)) {
                list.add(MessageFormat.format(GHMessages.AddStoredProcedureWizardPanel_thereIsMore, name));
                return false;
            }

			// The data type is checked after the name checks for the same row, so a row missing
			// both only reports the missing name.
			final String datatype = this.currentParameters.getDataType(i);
			if (datatype == null || datatype.length() == 0) {
				list.add(GHMessages.AddStoredProcedureWizardPanel_pleaseEnterADataType);
				return false;
			}
        }

        return true;
    }

    @Override
    public boolean requiresProcessing() {
        return true;
    }

    @Override
    public void process(final IProgressMonitor monitor) {
        try {
            final String name;
            // Reads the model's selection, which is the same selection the name combo shows. A
            // typed name is expected to be a String here.
            final Object selectedName = this.nameModel.getSelectedItem();
            if (selectedName instanceof StoredProcedure) {
                name = ((StoredProcedure) selectedName).getName();
            } else {
                name = (String) selectedName;
            }

            // The vendor support decides how the procedure is added. Only after that succeeds is
            // it recorded in the report shown on the summary page.
            this.resource.addProcedure(this.support, name, currentParameters);
            report.storedProcedureCreated(name);
        } catch (final Exception e) {
        	this.action.handleException(e);
        } finally {
            monitor.done();
        }
    }

    /**
     * Grab the names of the stored procedures in the database.
     */
    @Override
    public boolean processInit(final IProgressMonitor monitor) {
        // The five units are split as: 1 for connecting and finding the schema, 1 for listing and
        // sorting, and 3 delegated to a sub-monitor for resolving parameters.
        monitor.beginTask(GHMessages.AddStoredProcedureWizardPanel_checkingForExisting, 5);
        Connection realConnection = null;
        try {
            final DbConnectionFactory factory = new DbConnectionFactory();
            realConnection = factory.getConnection(this.params);
            // support is set as early as possible so that, if a later step fails, the failure path
            // below does not replace it with the driver-class guess.
            this.support = VendorSupport.getVendorSupport(realConnection);
            final String schema = this.support.getDefaultSchema(realConnection);

            monitor.worked(1);

            final StoredProcedureHelper helper = new StoredProcedureHelper(this.support, schema, null);
            this.knownProcedures = helper.getAllProcedures(realConnection, schema);
            
            // Sorted by each procedure's display text with a locale-sensitive comparison, so the
            // combo lists names in the user's locale order.
            Collections.sort(knownProcedures, new Comparator<StoredProcedure>(){
				@Override
				public int compare(StoredProcedure object1, StoredProcedure object2) {
					return LocaleSensitiveStringComparator.compare(object1.toString(), object2.toString());
				}});

            monitor.worked(1);

            // The sub-monitor spreads its 3 parent units over one unit per procedure. For example,
            // with 30 procedures each resolved procedure advances the main bar by 3/30 of a unit.
            final SubProgressMonitor sub = new SubProgressMonitor(monitor, 3);
            sub.beginTask(GHMessages.AddStoredProcedureWizardPanel_findingStoredProcedure, this.knownProcedures.size());
            for (final StoredProcedure p : this.knownProcedures) {
                // Parameters are resolved before the procedure enters the combo, so selecting it
                // later gives a filled parameter list without another database call.
                p.resolveParameters(realConnection, helper, this.params.getURL());
                nameModel.addElement(p);
                sub.worked(1);
            }

            sub.done();
            // A failure to close is ignored; the procedures are already loaded and the page still
            // proceeds.
            try {
                realConnection.close();
            } catch (final SQLException e1) {
            }
            
            return true;
        } catch (final Exception e) {
            // The connection is also closed here on the failure path. Any close error is ignored so
            // that the original failure is the one logged.
            try {
                if ((realConnection != null) && !realConnection.isClosed()) {
                    realConnection.close();
                }
            } catch (final SQLException e1) {
            }

            AddStoredProcedureWizardPanel.log.log(Level.WARNING, "Failed to check for existing procedures", e); //$NON-NLS-1$

            // If the failure came before vendor support was found, fall back to guessing it from
            // the driver class so validateNext and process still have a support object.
            if (this.support == null) {
                this.support = VendorSupport.getFromDriverClassName(this.params.getDriverClass());
            }

            // Returns true even on failure, so the wizard continues with whatever names were added
            // before the error, possibly none, and the user can still type a name.
            return true;
        }
    }

    /**
     * The table model used for the parameter data table.
     */
    private class ParameterTableModel extends AbstractTableModel {
        /**
         * The serial version UID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Get the row count.
         * @return The row count.
         */
        @Override
        public int getRowCount() {
            // Rows follow currentParameters directly, so any change to that list needs a table
            // event fired to refresh the view.
            if (currentParameters != null) {
                return currentParameters.size();
            }
            return 0;
        }

        /**
         * Get the column count.
         * @return The column count.
         */
        @Override
        public int getColumnCount() {
            // Columns are name, mode and data type, matching getColumnName and getValueAt.
            return 3;
        }

        /**
         * All cells are editable.
         */
        @Override
        public boolean isCellEditable(final int rowIndex, final int columnIndex) {
            return true;
        }

        /**
         * Get the column name.
         */
        @Override
        public String getColumnName(final int column) {
            switch (column) {
                case 0: return GHMessages.AddStoredProcedureWizardPanel_name;
                case 1: return GHMessages.AddStoredProcedureWizardPanel_mode;
                case 2: return GHMessages.AddStoredProcedureWizardPanel_dataType;
            }
            // Only reached for an index outside 0 to 2.
            return ""; //$NON-NLS-1$
        }

        /**
         * Get the column class.
         */
        @Override
        public Class<?> getColumnClass(final int columnIndex) {
            // The class chosen here selects the cell editor: String columns get the default text
            // editor, and column 1 gets the mode combo set up in buildBody.
            switch (columnIndex) {
                case 0:
                case 2:
                    return String.class;
                default:
                    return ParameterMode.class;
            }
        }

        /**
         * Get the value.
         * @param rowIndex The row index.
         * @param columnIndex The column index.
         * @return The value.
         */
        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            if (currentParameters != null) {
                if (columnIndex == 0) {
                    return currentParameters.getName(rowIndex);
                } else if (columnIndex == 1) {
                    // The stored int mode is turned into its enum constant for display; an unknown
                    // value shows as empty.
                    return ParameterMode.getMode(currentParameters.getType(rowIndex));
                } else if (columnIndex == 2) {
                    return currentParameters.getDataType(rowIndex);
                }
            }
            return null;
        }

        /**
         * Set the value.
         */
        @Override
        public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
            // Column 0 and 2 values are Strings from the text editor; column 1 values come from
            // the mode combo, whose items are only ParameterMode constants.
            if (currentParameters != null) {
                switch (columnIndex) {
                    case 0:
                        currentParameters.setName(rowIndex, (String) aValue);
                        break;
                    case 1:
                        currentParameters.setType(rowIndex, ((ParameterMode) aValue).getVal());
                        break;
                    case 2:
                        currentParameters.setDataType(rowIndex, (String) aValue);
                        break;
                }
            }

            // Fired even when there is no list, so the view repaints the cell in that case too.
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    /**
     * This action is to add a parameter to the stored procedure.
     */
    private class AddParameter extends AbstractAction {
        /**
         * The serial version UID.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Class-path location of the icon image for this action.
         */
        public static final String ADD_ICON_PATH = "com/talnoro/ghTester/images/add.png";

        public AddParameter() {
            super(GHMessages.AddStoredProcedureWizardPanel_addParameter, GeneralGUIUtils.getIcon(ADD_ICON_PATH));
        }

        /**
         * Perform the action
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            // The new parameter is appended, so its row is the last one: with 2 parameters, the
            // new row index is 2.
            if (currentParameters != null) {
                currentParameters.addParameter();
                final int rowIndex = currentParameters.size() - 1;
                parameterTableModel.fireTableRowsInserted(rowIndex, rowIndex);
            }
        }
    }

    /**
     * This action is to delete a parameter from the stored procedure.
     */
    private class DeleteParameter extends AbstractAction {
        /**
         * The selection model.
         */
        private final ListSelectionModel model;

        /**
         * Enabled whenever at least one row is selected; events that are still adjusting (for
         * example during a drag) are skipped and only the final selection is used.
         */
        public DeleteParameter() {
            super(GHMessages.AddStoredProcedureWizardPanel_deleteParamter, ImageRegistry.getImage(SharedImages.DELETE_2));

            this.model = AddStoredProcedureWizardPanel.this.parameterTable.getSelectionModel();
            this.model.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(final ListSelectionEvent e) {
                    if (e.getValueIsAdjusting()) {
                        return;
                    }

                    final boolean empty = DeleteParameter.this.model.isSelectionEmpty();
                    DeleteParameter.this.setEnabled(!empty);
                }
            });

            // Sets the starting state to match the current selection, since the listener only
            // fires on later changes.
            setEnabled(!this.model.isSelectionEmpty());
        }

        /**
         * The action was performed.
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            if (currentParameters != null) {
                // View indices are converted to model indices and sorted ascending, which the
                // delta step below depends on.
                final int[] rows = parameterTable.getSelectedRows();
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = parameterTable.convertRowIndexToModel(rows[i]);
                }
                Arrays.sort(rows);

                // Each earlier deletion shifts later rows up by one. For example, selecting rows
                // {1,3,4} of [a,b,c,d,e] deletes index 1 (b), then 3-1=2 (d), then 4-2=2 (e),
                // leaving [a,c].
                int delta = 0;
                for (int i = 0; i < rows.length; i++) { // deleting parameters changes their indexes, so reduce the row index accordingly.
                    currentParameters.deleteParameter(rows[i] - delta);
                    ++delta;
                }
                // A full data change is fired because several rows may have gone.
                parameterTableModel.fireTableDataChanged();
            }
        }
    }

    /**
     * This class allows the user to move a parameter up.
     */
    private class ParameterUp extends AbstractAction {
        /**
         * The serial version UID.
         */
        private static final long serialVersionUID = 1L;
        
        /**
         * Icon for the action.
         */
        public static final String UP_ICON_PATH = "com/talnoro/ghTester/images/arrow_up_green.png"; //$NON-NLS-1$
        
        /**
         * The selection model.
         */
        private final ListSelectionModel model;

        public ParameterUp() {
            super(GHMessages.AddStoredProcedureWizardPanel_moveUp, GeneralGUIUtils.getIcon(UP_ICON_PATH));

            this.model = AddStoredProcedureWizardPanel.this.parameterTable.getSelectionModel();
            this.model.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(final ListSelectionEvent e) {
                    if (e.getValueIsAdjusting()) {
                        return;
                    }

                    // Enabled only when exactly one row is selected and it is not the first, so
                    // row - 1 in actionPerformed is always a valid index.
                    boolean enabled = AddStoredProcedureWizardPanel.this.parameterTable.getSelectedRowCount() == 1;
                    enabled = enabled && (AddStoredProcedureWizardPanel.this.parameterTable.getSelectedRow() > 0);
                    ParameterUp.this.setEnabled(enabled);
                }
            });

            // Sets the starting state from the current selection; the listener only applies its
            // stricter rule on later changes.
            setEnabled(!this.model.isSelectionEmpty());
        }

        /**
         * Perform the action
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            if (currentParameters != null) {
                // Swaps the selected row with the one above, field by field. For example, with row
                // 2 the values at 1 are saved, row 2 is copied into 1, then the saved values go
                // into 2.
                int row = parameterTable.getSelectedRow();
                row = parameterTable.convertRowIndexToModel(row);

                final String name = currentParameters.getName(row - 1);
                final int type = currentParameters.getType(row - 1);
                final String dataType = currentParameters.getDataType(row - 1);

                currentParameters.setName(row - 1, currentParameters.getName(row));
                currentParameters.setType(row - 1, currentParameters.getType(row));
                currentParameters.setDataType(row - 1, currentParameters.getDataType(row));

                currentParameters.setName(row, name);
                currentParameters.setType(row, type);
                currentParameters.setDataType(row, dataType);

                parameterTableModel.fireTableRowsUpdated(row - 1, row);
                // Moves the selection with the row so that repeated clicks keep moving the same
                // parameter.
                parameterTable.setRowSelectionInterval(row - 1, row - 1);
            }
        }
    }

    /**
     * This class allows the user to move a parameter down.
     */
    private class ParameterDown extends AbstractAction {
        /**
         * The serial version UID.
         */
        private static final long serialVersionUID = 1L;
        
        /**
         * Icon for the action.
         */
        public static final String DOWN_ICON_PATH = "com/talnoro/ghTester/images/arrow_down_green.png"; //$NON-NLS-1$
        
        /**
         * The selection model.
         */
        private final ListSelectionModel model;

        public ParameterDown() {
            super(GHMessages.AddStoredProcedureWizardPanel_moveDown, GeneralGUIUtils.getIcon(DOWN_ICON_PATH));

            this.model = AddStoredProcedureWizardPanel.this.parameterTable.getSelectionModel();
            this.model.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(final ListSelectionEvent e) {
                    if (e.getValueIsAdjusting()) {
                        return;
                    }

                    // Enabled only when exactly one row is selected and it is not the last, so row
                    // + 1 in actionPerformed is always a valid index.
                    boolean enabled = AddStoredProcedureWizardPanel.this.parameterTable.getSelectedRowCount() == 1;
                    enabled = enabled && (AddStoredProcedureWizardPanel.this.parameterTable.getSelectedRow() < (AddStoredProcedureWizardPanel.this.parameterTable.getRowCount() - 1));
                    ParameterDown.this.setEnabled(enabled);
                }
            });

            // Sets the starting state from the current selection; the listener only applies its
            // stricter rule on later changes.
            setEnabled(!this.model.isSelectionEmpty());
        }

        /**
         * Perform the action
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            if (currentParameters != null) {
                // Mirror of ParameterUp: the row below is saved, the selected row is copied down,
                // and the saved values are written into the selected row.
                int row = parameterTable.getSelectedRow();
                row = parameterTable.convertRowIndexToModel(row);

                final String name = currentParameters.getName(row + 1);
                final int type = currentParameters.getType(row + 1);
                final String dataType = currentParameters.getDataType(row + 1);
                currentParameters.setName(row + 1, currentParameters.getName(row));
                currentParameters.setType(row + 1, currentParameters.getType(row));
                currentParameters.setDataType(row + 1, currentParameters.getDataType(row));
                currentParameters.setName(row, name);
                currentParameters.setType(row, type);
                currentParameters.setDataType(row, dataType);

                // Both swapped rows are repainted, and the selection follows the parameter to its
                // new position.
                parameterTableModel.fireTableRowsUpdated(row, row + 1);
                parameterTable.setRowSelectionInterval(row + 1, row + 1);
            }
        }
    }
}
