/*
 * Shows governance assets in a sortable, single-selection table with name, type, organization,
 * version and description columns, backed by AssetTableModel. Callers hand over a list through
 * setAssets and listen for changes through the table's selection model. getSelection maps the
 * sorted view row back to the model row. AssetTable adds tooltips that show a cell's full value.
 */
package com.talnoro.ghTester.gui.registry;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.registry.GovernanceAsset;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class RegistryAssetPanel {

    private final JPanel m_panel = new JPanel();

    private AssetTableModel m_model;
    private JTable m_table;

    public RegistryAssetPanel() {
        X_initUI();
    }

    /**
     * Selects view row 0, which under a sort is the first row shown rather than the first asset of
     * the list. An empty list clears the selection, so getSelection then returns null.
     */
    public void setAssets(List<GovernanceAsset> assets) {
        m_model.setAssets(assets);
        if (m_model.getRowCount() > 0) {
            m_table.getSelectionModel().setSelectionInterval(0, 0);
        } else {
            m_table.getSelectionModel().clearSelection();
        }
    }

    private void X_initUI() {
        m_model = new AssetTableModel();
        // Starts with an empty list so that the row count is 0 before any assets are set.
        m_model.setAssets(null);
        m_table = new AssetTable(m_model);
        m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_table.getTableHeader().setReorderingAllowed(false);
        // Auto row sorting lets view order and model order differ, so every row index read from
        // the table must go through convertRowIndexToModel.
        m_table.setAutoCreateRowSorter(true);

        m_panel.setLayout(new BorderLayout());
        m_panel.add(new JScrollPane(m_table), BorderLayout.CENTER);
    }

    public Component getComponent() {
        return m_panel;
    }

    public void addDClickListener(MouseListener listener) {
        m_table.addMouseListener(listener);
    }

    public GovernanceAsset getSelection() {
        int index = m_table.getSelectedRow();
        if (index > -1) {
            // Example: with the table sorted by name, view row 0 may be model row 3, and
            // getAssetAt(3) then returns the asset shown on top.
            return m_model.getAssetAt(m_table.convertRowIndexToModel(index));
        }

        return null;
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        m_table.getSelectionModel().addListSelectionListener(listener);
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        m_table.getSelectionModel().removeListSelectionListener(listener);
    }

    public void setEnabled(boolean enabled) {
        m_table.setEnabled(enabled);
    }

    /**
     * Columns in display order; index is the model column number and the label is the header text.
     */
    private enum Columns {
        Name(0, GHMessages.RegistryAssetPanel_name),
        Type(1, GHMessages.RegistryAssetPanel_type),
        Organization(2, GHMessages.RegistryAssetPanel_organization),
        Version(3, GHMessages.RegistryAssetPanel_version),
        Description(4, GHMessages.RegistryAssetPanel_description);

        private int index;
        private String columnLabel;

        Columns(int index, String columnLabel) {
            this.index = index;
            this.columnLabel = columnLabel;
        }

        @Override
        public String toString() {
            return columnLabel;
        }

        /**
         * Linear search by index; a number outside 0 to 4 gives null.
         */
        public static Columns columnAt(int index) {
            for (Columns c : Columns.values()) {
                if (c.index == index) {
                    return c;
                }
            }
            return null;
        }
    }

    static class AssetTableModel extends AbstractTableModel {

        private List<GovernanceAsset> m_assets;

        /**
         * Keeps the caller's list itself, so later changes to that list are not announced to the
         * table until setAssets is called again. A null argument becomes a new empty list.
         */
        public void setAssets(List<GovernanceAsset> assets) {
            if (assets == null) {
                this.m_assets = new ArrayList<GovernanceAsset>();
            } else {
                this.m_assets = assets;
            }

            refresh();
        }

        private void refresh() {
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return m_assets.size();
        }

        @Override
        public int getColumnCount() {
            return Columns.values().length;
        }

        @Override
        public String getColumnName(int column) {
            // A column number with no Columns entry gets the unknown label.
            Columns col = Columns.columnAt(column);
            return col == null ? GHMessages.RegistryAssetPanel_unknown : col.toString();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // columnIndex comes from the table and stays below getColumnCount, which equals the
            // number of Columns values, so columnAt finds an entry.
            GovernanceAsset asset = m_assets.get(rowIndex);
            switch (Columns.columnAt(columnIndex)) {
                case Name:
                    return asset.getName();
                case Type:
                    return asset.getType();
                case Organization:
                    return asset.getOrganization();
                case Version:
                    return asset.getVersion();
                case Description:
                    return asset.getDescription();
            }

            return ""; //$NON-NLS-1$
        }

        /**
         * Takes a model row, not a view row; -1, meaning no selection, gives null.
         */
        public GovernanceAsset getAssetAt(int selectedRow) {
            if (selectedRow > -1) {
                return m_assets.get(selectedRow);
            }
            return null;
        }
    }

    static class AssetTable extends JTable {

        public AssetTable(TableModel dm) {
            super(dm);
        }

        /**
         * Shows the full value of the cell under the mouse, which helps with text cut off in
         * narrow columns. Over empty space or a null value it falls back to the default tooltip.
         */
        @Override
        public String getToolTipText(MouseEvent event) {
            Point p = event.getPoint();
            int row = rowAtPoint(p);
            int column = columnAtPoint(p);
            if (row > -1 && column > -1) {
                // the table may be sorted, so map view indices onto the model
                Object object = getModel().getValueAt(convertRowIndexToModel(row), convertColumnIndexToModel(column));
                if (object != null) {
                    return object.toString();
                }
            }
            return super.getToolTipText(event);
        }
    }
}
