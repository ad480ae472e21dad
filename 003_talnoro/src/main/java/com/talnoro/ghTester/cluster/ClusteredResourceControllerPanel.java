/*
 * Shows an Add and a Remove button stacked in one column beside a list of a cluster's physical
 * resources, and edits the cluster model from them. Add opens a resource selector built by the
 * factory, sends the chosen ids to the model and then selects the rows at the end of the list.
 * Remove sends the selected list values to the model and moves the selection to a nearby row.
 * Button states are recomputed whenever the list selection or the cluster type changes, since Add
 * needs a cluster type and Remove needs a selection. The panel never edits the list itself: it
 * reads the list after each model call and relies on the list's model to have followed the change.
 */
package com.talnoro.ghTester.cluster;

import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Add and remove buttons for the physical resources of a cluster.
 */
public class ClusteredResourceControllerPanel extends JPanel implements ClusterModelListener, ListSelectionListener
{
    private final JButton m_addButton = new JButton( GHMessages.ClusteredResourceControllerPanel_add );
    private final JButton m_removeButton = new JButton( GHMessages.ClusteredResourceControllerPanel_remove );
    private final ClusterModel m_model;
    private final ClusteredResourceSelectorFactory m_resourceSelectorFactory;
    private final JList m_resourceList;
    

    /**
     * The model and the list must be non-null, because the initial button states read both and the
     * panel registers as a listener on each.
     */
    public ClusteredResourceControllerPanel( ClusterModel model, JList resourceList,  ClusteredResourceSelectorFactory resourceSelectorFactory ) 
    {
        m_model = model;
        m_resourceList = resourceList;
        m_resourceSelectorFactory = resourceSelectorFactory;
        // Layout and initial button states are set before any listener is attached, so the buttons
        // start out matching the current type and selection.
        X_layout();
        X_setButtonStates();
        X_addButtonListeners();
        resourceList.addListSelectionListener( this );
        model.addClusterModelListener( this );
    }
    
    /* (non-Javadoc)
     * @see com.talnoro.ghTester.cluster.ClusterModelListener#clusterNameChanged(java.lang.String, java.lang.String)
     */
    @Override
    public void clusterNameChanged( String oldName, String newName )
    {
    }
    
    /* (non-Javadoc)
     * @see com.talnoro.ghTester.cluster.ClusterModelListener#clusterTypeChanged(com.talnoro.ghTester.cluster.ClusterType, com.talnoro.ghTester.cluster.ClusterType)
     */
    @Override
    public void clusterTypeChanged( ClusterType oldType, ClusterType newType )
    {
        // Whether Add is enabled depends on the cluster having a type, so a type change rechecks
        // both buttons.
        X_setButtonStates();
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.cluster.ClusterModelListener#clusteredResourcesChanged(java.util.Collection, java.util.Collection)
     */
    @Override
    public void clusteredResourcesChanged( Collection< String > oldResources, Collection< String > newResources )
    {
    }

    /* (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public void valueChanged( ListSelectionEvent e )
    {
        X_setButtonStates();
    }
    
    private void X_addButtonListeners()
    {
        // One listener serves both buttons and tells them apart by comparing the event source with
        // each button field.
        ActionListener buttonListener = new ActionListener()
        {            
            @Override
            public void actionPerformed( ActionEvent e )
            {
                if( e.getSource() == m_addButton )
                {
                    X_doAdd();    
                }
                else if( e.getSource() == m_removeButton )
                {
                    X_doRemove();
                }
            }
        };

        m_addButton.addActionListener( buttonListener );
        m_removeButton.addActionListener( buttonListener );            
    }
    
    private void X_layout()
    {
        // The grid has one column and three rows: Add, a 5 pixel gap, then Remove. The constraints
        // "0,0" and "0,2" are column, row pairs into this grid.
        double [][] tableLayout =  { 
                                        { TableLayout.PREFERRED }, 
                                        { 
                                            TableLayout.PREFERRED  /* Add */, 
                                            5 ,
                                            TableLayout.PREFERRED   /* Remove */
                                        }
                                    };
        setLayout( new TableLayout( tableLayout ) );
        add( m_addButton, "0,0" );
        add( m_removeButton, "0,2" );
    }
    
    private void X_doRemove()
    {
        // The first selected index is kept so that the selection can be restored near the same
        // place after the rows go.
        int selectedIndex = m_resourceList.getSelectedIndex();
        m_resourceList.getSelectedValues();
        Set< String > toRemove = new HashSet< String >();
        // Values are turned into strings with String.valueOf and collected in a set, so each
        // distinct value is sent to the model once.
        for( Object o : m_resourceList.getSelectedValues() )
        {
            toRemove.add( String.valueOf( o ) );
        }
        m_model.removeAllPhysicalResources( toRemove );
        int itemCount = m_resourceList.getModel().getSize();
        // After removal an empty list gets no selection. Otherwise the old index is kept if it is
        // still in range, or else clamped to the last row. For example, with 5 rows and row 4
        // selected, removing that row leaves 4 rows; 4 is not below 4, so row 3 is selected.
        if( itemCount == 0 )
        {
            m_resourceList.clearSelection();
        }
        else if( selectedIndex < itemCount )
        {
            m_resourceList.setSelectedIndex( selectedIndex );    
        }
        else
        {
            m_resourceList.setSelectedIndex( itemCount - 1 );
        }    
    }
    
    private void X_doAdd()
    {
        // The dialog's parent window is found from this panel. createDialog reads the cluster
        // type, which is non-null whenever the Add button is enabled.
        ResourceSelector selector = m_resourceSelectorFactory.createDialog( GeneralGUIUtils.getWindowForParent( this ) );
        selector.setVisible( true );
        
        // A cancelled selector adds nothing and leaves the list selection as it was.
        if ( selector.wasCancelled() )
        {
            return;
        }
        
        List< String > idsToAdd = new ArrayList< String >();
        
        for( Object node : selector.getSelection().toList() )
        {
            // Each selected element is cast to IComponentNode, so the selection must hold only
            // such nodes; the node's id is what the model stores.
            idsToAdd.add( ( ( IComponentNode ) node ).getID() );
        }
        
        m_model.addAllPhysicalResources( idsToAdd );
        
        // The new ids are taken to have been appended at the end of the list, so the last
        // idsToAdd.size() rows are selected. With 3 rows and 2 ids added, the size becomes 5 and
        // rows 3 to 4 are selected.
        int firstAddedRow = m_resourceList.getModel().getSize() - idsToAdd.size();
        int lastRow =  m_resourceList.getModel().getSize() - 1;
        
        m_resourceList.setSelectionInterval( firstAddedRow, lastRow );
    }
    
    private void X_setButtonStates()
    {
        // Add needs a type because the selector's selectable member types come from it; Remove
        // needs at least one selected value.
        m_addButton.setEnabled( m_model.getType() != null );
        m_removeButton.setEnabled( m_resourceList.getSelectedValues().length != 0 );
    }
}
