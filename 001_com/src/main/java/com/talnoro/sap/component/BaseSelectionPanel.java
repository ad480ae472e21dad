/*
 * Builds a panel that lists selectable items of one named type in a sortable check-box table and
 * can refill the table from an SAP connection. The constructor lays out the panel and calls
 * subclass hooks for the filter row, the table model and the stored items. The refresh action
 * fetches items through getObjectsFromTransport, using the configuration last passed to
 * SAPConfigurationChanged. Edits in filter fields and changes in the table model mark the owning
 * viewer dirty.
 */
package com.talnoro.sap.component;

import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.utils.Selectable;
import com.talnoro.utils.Iterables;
import com.talnoro.utils.genericGUI.table.JTableUtils;
import com.talnoro.utils.genericGUI.table.TableSorter;
import com.google.common.base.Function;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.commons.lang.StringUtils;

public abstract class BaseSelectionPanel<T extends Selectable> extends SAPPanel implements DocumentListener, TableModelListener {
    protected static final String WILDCARD_TOOLTIP = GHMessages.BaseSelectionPanel_supportsWildCardsTooltip;

    protected Config m_physicalConfiguration = new SimpleXMLConfig();

    protected JTable m_table;

    private SelectableTableModel<T> m_tableModel;
    private JPanel m_panel;
    private JButton m_refreshButton;
    /**
     * Name of the item kind, inserted into the error and empty-result messages. The constructor
     * asserts it is not null.
     */
    private final String type;

    protected BaseSelectionPanel(SAPServiceComponentResourceViewer component, String type) {
        super(component);
        assert type != null;
        this.type = type;
        // X_setup calls abstract and overridable hooks before the subclass constructor runs, so
        // those hooks must not depend on fields the subclass initialises itself.
        X_setup();
    }

    private void X_setup(){
        // In TableLayout, values other than PREFERRED and FILL are pixels. The eleven columns are
        // indexed 0 to 10: the table spans "0,4,10,4" and the bulk buttons sit at columns 8 and 10
        // of row 2.
        this.m_panel = new JPanel(new TableLayout(new double[][] { {
            TableLayout.PREFERRED,3,TableLayout.FILL,100,5,TableLayout.PREFERRED,3,TableLayout.FILL,TableLayout.PREFERRED,5,TableLayout.PREFERRED
        }, getRowSpecs() }
        ));
        this.m_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        this.m_refreshButton = new JButton(new RefreshIemsAction());
        // Starts disabled and is not added to the panel here. Subclasses place it through
        // getRefreshButton, and SAPConfigurationChanged enables it once a resource ID is given.
        this.m_refreshButton.setEnabled(false);

        addFilterRow();
        addBulkSelectionButtons();
        addTable();
    }

    /**
     * Row 0 holds the filter, row 2 the bulk buttons, and row 4 the table, filling the remaining
     * space. Rows 1 and 3 are five-pixel gaps. Overrides must keep rows 2 and 4, because the
     * buttons and the table are placed there.
     */
    protected double[] getRowSpecs() {
        return new double[]{TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.FILL};
    }


    protected void addTable(){
        SelectableTableModel<T> tableModel = getTableModel();
        this.m_table = createTable(tableModel);
        // The sorter replaces the plain model as the table's model, so view row indexes can differ
        // from model row indexes.
        setTableSorter(tableModel);

        final JScrollPane pane = new JScrollPane(this.m_table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        this.m_panel.add(pane, "0,4,10,4");

        // Stored items are loaded before this panel becomes a listener, so the initial fill does
        // not mark the viewer dirty.
        tableModel.addObjects(getStoredObjects());
        tableModel.addTableModelListener(this);

        setRenderer();

        // The check-box column is fitted to its header and kept at least 50 pixels wide. Any
        // failure while resetting the widths is only printed.
        this.m_table.getColumnModel().getColumn(0).sizeWidthToFit();
        this.m_table.getColumnModel().getColumn(0).setMinWidth(50);

        try {
            JTableUtils.resetColumnWidths(this.m_table);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected void setTableSorter(SelectableTableModel<T> tableModel) {
        TableSorter sTbl = new TableSorter(tableModel);
        this.m_table.setModel(sTbl);
        sTbl.setSortingStatus(1, TableSorter.ASCENDING);
        sTbl.setTableHeader(m_table.getTableHeader());
    }

    protected void setRenderer() {
        this.m_table.getColumnModel().getColumn(0).setHeaderRenderer(this.m_table.getTableHeader().getDefaultRenderer());
    }

    protected final SelectableTableModel<T> getTableModel(){
        // Creates the model on first use and returns the same instance afterwards. addTable makes
        // the first call, during construction.
        return this.m_tableModel = this.m_tableModel == null ? createTableModel() : this.m_tableModel;
    }

    protected JTable createTable(TableModel model) {
        return new JTable(model);
    }

    protected abstract SelectableTableModel<T> createTableModel();
    protected abstract Iterable<T> getStoredObjects();
    protected abstract Iterable<T> getObjectsFromTransport(SAPRFCTransport transport) throws Throwable;

    protected final Collection<T> refreshObjects() {
        // Checked throwables are wrapped in RuntimeException. The overload below catches them, and
        // because the wrapper's message is the cause's toString, the dialog shows the cause's
        // class and message.
        return refreshObjects(new Function<SAPRFCTransport, Iterable<T>>() {
            @Override
            public Iterable<T> apply(SAPRFCTransport from) {
                try {
                    return getObjectsFromTransport(from);
                }
                catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Opens a fresh transport from the current configuration and copies the function's result into
     * a list. If the server is unavailable or the function throws, an error dialog appears and an
     * empty set is returned, so callers see failure as an empty result. The transport is deleted
     * once the function has run, whatever the outcome.
     */
    protected final <U> Collection<U> refreshObjects(Function<SAPRFCTransport, Iterable<U>> function){
        final SAPRFCTransport transport = new SAPRFCTransport(this.m_physicalConfiguration);
        if (transport.isAvailable()) {
            try {
                return Iterables.asList(function.apply(transport));
            } catch (Throwable e) {
                JOptionPane.showMessageDialog(this.m_panel, MessageFormat.format(GHMessages.BaseSelectionPanel_unableToFetchTheAvailable, type, e.getMessage()),
                                GHMessages.BaseSelectionPanel_connectionFailed, JOptionPane.ERROR_MESSAGE);
            } finally {
                transport.delete();
            }
        } else {
            JOptionPane.showMessageDialog(this.m_panel, GHMessages.BaseSelectionPanel_unableToConnectToTheServer,
                            GHMessages.BaseSelectionPanel_connectionFailed, JOptionPane.ERROR_MESSAGE);
        }
        return Collections.emptySet();
    }

    protected String getMetaID(SAPRFCTransport transport){
        String metaID = transport.getMetadataID();
        // A null, empty or whitespace-only metadata ID falls back to the connection ID.
        return StringUtils.isNotBlank(metaID) ? metaID : transport.getConnectionID();
    }

    protected final void addBulkSelectionButtons(){
        JButton selectAll = new JButton(new BulkSelection(true));
        selectAll.setText(GHMessages.BaseSelectionPanel_selectAll);
        this.m_panel.add(selectAll, "8,2");

        JButton deselectAll = new JButton(new BulkSelection(false));
        deselectAll.setText(GHMessages.BaseSelectionPanel_deselectAll);
        this.m_panel.add(deselectAll, "10,2");
    }

    protected abstract void addFilterRow();

    protected void applySavedSelections(SelectableTableModel<T> tableModel, Collection<T> tmp){
        for (T item : tmp){
            tableModel.setObjectSelected(item, true);
        }
    }

    private final class BulkSelection extends AbstractAction{
        private final boolean select;

        BulkSelection(boolean select){
            this.select = select;
        }

        @Override
        public void actionPerformed(ActionEvent arg0) {
            getTableModel().selectAll(this.select);
        }

    }

    protected class RefreshIemsAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public RefreshIemsAction() {
            super.putValue(NAME, GHMessages.BaseSelectionPanel_refresh);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            JComponent src = (JComponent) evt.getSource();
            src.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try {
                SelectableTableModel<T> tableModel = getTableModel();
                // Selection and emptiness are captured before the rows are removed. The first
                // refresh of an empty table checks every fetched item, while a later refresh
                // checks only the items that were checked before.
                Collection<T> tmp = tableModel.getSelectedObjects();

                Collection<T> items = refreshObjects();
                boolean selectAll = tableModel.getObjects().isEmpty();
                tableModel.removeAllObjects();
                if (items.isEmpty()){
                    JOptionPane.showMessageDialog(BaseSelectionPanel.this.m_panel,
                                    MessageFormat.format(GHMessages.BaseSelectionPanel_noTypesWereRetrieved, type),
                                    GHMessages.BaseSelectionPanel_emptyResultSet, JOptionPane.INFORMATION_MESSAGE);
                }
                tableModel.addObjects(items, selectAll);
                applySavedSelections(tableModel, tmp);

                JTableUtils.resetColumnWidths(BaseSelectionPanel.this.m_table);
            }
            finally {
                // Restores the normal cursor even when the refresh throws.
                src.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    @Override
    public void SAPConfigurationChanged(String resourceID, Config config) {
        // A null resource ID disables refreshing, and the configuration is stored either way.
        this.m_refreshButton.setEnabled(resourceID != null);

        this.m_physicalConfiguration = config;
    }



    @Override
    abstract public void updateComponent();

    @Override
    public JPanel getPanel() {
        return this.m_panel;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        getViewer().fireDirty();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        getViewer().fireDirty();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        getViewer().fireDirty();
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Fires for every model change, including check-box edits, bulk selection and refresh.
        getViewer().fireDirty();
    }

    protected JButton getRefreshButton() {
        return this.m_refreshButton;
    }

    /**
     * Disables the panel's components and hides the table if the config is
     * for a Java stack application server.
     *
     * @param config
     *            the config object.
     */
    protected void hideIfJavaStack(Config config) {
        // Decides from the passed config, not the stored one. Every direct child of the panel is
        // enabled or disabled to match, and the table is hidden on a Java stack.
        final boolean javaStack = new SAPRFCTransport(config).isJavaStack();

        for (final Component component : getPanel().getComponents()) {
            component.setEnabled(!javaStack);
        }

        m_table.setVisible(!javaStack);
    }

}
