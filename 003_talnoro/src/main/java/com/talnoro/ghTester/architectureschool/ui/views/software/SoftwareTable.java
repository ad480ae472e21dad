/*
 * Wraps the read-only software model in a TableSorter and shows it with fixed 20-pixel rows.
 * Column reordering is turned off before the header is handed to the sorter.
 */
package com.talnoro.ghTester.architectureschool.ui.views.software;

import com.talnoro.utils.genericGUI.table.TableSorter;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

class SoftwareTable extends JTable {
    SoftwareTable(SoftwareTableModel sortedTableModel) {
        
        TableSorter m_sortingModel = new TableSorter(sortedTableModel);
        setModel(m_sortingModel);
        
        setRowHeight(20);
        
        JTableHeader jTableHeader = getTableHeader() ;
        jTableHeader.setReorderingAllowed(false);
        m_sortingModel.setTableHeader(jTableHeader);
    }
}
