/*
 * Shows configuration parameters in a table that displays a sorting wrapper around the given
 * model. A listener on the unwrapped model tells the resource viewer that the resource is dirty
 * whenever a cell update arrives. setConfiguration replaces the model's rows while that listener
 * is detached, so loading data does not count as an edit.
 */
package com.talnoro.ghTester.stub.ui.behaviour;

import com.talnoro.ghTester.behaviour.ConfigurationParameter;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.utils.genericGUI.table.TableSorter;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

@SuppressWarnings("serial")
class BehaviourConfigurationTable extends JTable {
    /**
     * Fixed height in pixels for every row.
     */
    private static final int                    ROW_HEIGHT = 20;

    private final BehaviourConfigurationTableModel m_model;
    private final TableSorter                   m_sortingModel;
    private final AbstractResourceViewer<? extends EditableResource> m_resourceViewer;
    private final TableModelListener            m_modeListener = new ModelListener();
    
    BehaviourConfigurationTable(final BehaviourConfigurationTableModel model, final AbstractResourceViewer<? extends EditableResource> resourceViewer ) {
        m_model = model;
        m_sortingModel = new TableSorter( model );
        m_resourceViewer = resourceViewer;

        // The table shows the sorter, but the dirty listener is attached to the raw model, so
        // edits are caught whatever the sort order.
        setModel( m_sortingModel );
        setRowHeight( ROW_HEIGHT );
        getTableHeader().setReorderingAllowed( false );
        m_sortingModel.setTableHeader( getTableHeader() );
        m_model.addTableModelListener( m_modeListener );
    }

    void setConfiguration( final Collection<ConfigurationParameter> configurationParameters ) {
        m_model.removeTableModelListener( m_modeListener );

        /*
         * The listener is detached while the backing is replaced, so loading
         * a configuration does not mark the resource dirty.
         */
        m_model.setBacking( new ArrayList<ConfigurationParameter>( configurationParameters ) );
        m_model.addTableModelListener( m_modeListener );
    }
    
    private class ModelListener implements TableModelListener {
        @Override
        public void tableChanged( final TableModelEvent e ) {
            // Only UPDATE events mark the resource dirty; insert and delete events from the model
            // are ignored.
            if( e.getType() == TableModelEvent.UPDATE ) {
                m_resourceViewer.fireDirty();
            }
        }
        
    }
}
