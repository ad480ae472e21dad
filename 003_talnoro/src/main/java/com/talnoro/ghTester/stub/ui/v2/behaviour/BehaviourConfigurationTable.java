/*
 * Shows a behaviour's configuration parameters in a JTable whose view goes through a TableSorter
 * wrapped around the given model, with sorting driven from the column header. ModelListener calls
 * fireDirty on the resource viewer when existing rows are updated. setConfiguration detaches that
 * listener while loading new rows, so a reload is not counted as an edit.
 */
package com.talnoro.ghTester.stub.ui.v2.behaviour;

import com.talnoro.ghTester.behaviour.ConfigurationParameter;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.utils.genericGUI.table.TableSorter;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class BehaviourConfigurationTable extends JTable {

    private static final int ROW_HEIGHT = 20;
    private final BehaviourConfigurationTableModel m_model;
    private final TableSorter m_sortingModel;
    private final TableModelListener m_modeListener = new ModelListener();

    private final AbstractResourceViewer<? extends EditableResource> m_resourceViewer;
    
    BehaviourConfigurationTable(BehaviourConfigurationTableModel model,
            AbstractResourceViewer<? extends EditableResource> resourceViewer) {
        m_model = model;
        // The table shows the sorter, not m_model directly, while row data and change events still
        // come from m_model.
        m_sortingModel = new TableSorter(model);
        m_resourceViewer = resourceViewer;
        
        setModel(m_sortingModel);
        setRowHeight(ROW_HEIGHT);
        getTableHeader().setReorderingAllowed(false);
        m_sortingModel.setTableHeader(getTableHeader());
        m_model.addTableModelListener(m_modeListener);
    }

    void setConfiguration(Collection<ConfigurationParameter> configurationParameters) {
        // Without detaching, events fired while the rows are replaced could reach ModelListener
        // and mark the resource dirty on a mere selection change.
        m_model.removeTableModelListener(m_modeListener);
        m_model.setBacking(new ArrayList<ConfigurationParameter>(configurationParameters));
        m_model.addTableModelListener(m_modeListener);
    }
    
    private class ModelListener implements TableModelListener {
        
        @Override
        public void tableChanged(TableModelEvent e) {
            if (e.getType() == TableModelEvent.UPDATE) { // only edits of existing rows mark the resource dirty
                m_resourceViewer.fireDirty();
            }
        }
    }
}
