package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.model.LoadDistributionType;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Utility class for the creation of load distribution type selectors,
 * ie combo-boxes that allow the selection from the enumerated values
 * of LoadDistributionType. This also sets up the listener plumbing that
 * keeps all created combo-boxes in step, and fires a property change
 * event when the selected type changes.
 * 
 * 
 */
public class LoadDistributionSelectorFactory {
    public static final String SELECTOR_LABEL = GHMessages.LoadDistributionSelectorFactory_loadDist; 
    /**
     * Property name used for every selection-change event; pass it to
     * addPropertyChangeListener(String, ...) to listen for selection changes only.
     */
    public static final String SELECTED_TYPE_PROPERTY = "selectedType";
    
    private final PropertyChangeSupport m_propertyChangeSupport = new PropertyChangeSupport( this );
    // Renderer shared by all created combo-boxes.
    private static final ListCellRenderer s_loadTypeRenderer = new DefaultListCellRenderer() {
        @Override
        public Component getListCellRendererComponent( JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus ) {
            // Only LoadDistributionType values or null are expected here; any other value type
            // throws ClassCastException.
            final LoadDistributionType type = (LoadDistributionType) value;
            
            // Any other type, or null, falls through to the default rendering of the raw value.
            if( type == LoadDistributionType.EVEN ) {
                value = GHMessages.LoadDistributionSelectorFactory_evenThroughPeriod;
            } else if( type == LoadDistributionType.FRONT_LOADED ) {
                value = GHMessages.LoadDistributionSelectorFactory_fontLoadedBurst;
            }
            
            return super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
        }
    };
    /**
     * The DESELECTED event of a selection change is ignored, so each change is acted on once.
     */
    private final ItemListener m_comboBoxSelectionListener = new ItemListener() {
        public void itemStateChanged( ItemEvent e ) {
            if( e.getStateChange() == ItemEvent.SELECTED ) {
                final LoadDistributionType type = (LoadDistributionType) e.getItem();
                LoadDistributionSelectorFactory.this.setSelectedType( type );
            }
        }
    };
    /**
     * Every created combo-box is kept for the factory's lifetime and kept in step; none is ever
     * removed.
     */
    private final List<JComboBox> m_comboBoxes = new ArrayList<JComboBox>();
    /**
     * Default type, and the initial selection of every new combo-box.
     */
    private LoadDistributionType m_selectedType = LoadDistributionType.EVEN;
    
    /**
     * Creates a LoadDistributionType selection combo-box.
     * 
     * @return The combo box.
     */
    public JComboBox createLoadDistributionComboBox() {
        JComboBox newComboBox = X_createSelectionComboBox();
        // Selected before the listener is attached, so creating a box does not call
        // setSelectedType.
        newComboBox.setSelectedItem( m_selectedType );
        newComboBox.addItemListener(m_comboBoxSelectionListener);
        m_comboBoxes.add( newComboBox );
        return newComboBox;
    }
    
    /**
     * Updates the type selected in the entire set of combo-boxes.
     * 
     * @param type 
     *            The new load distribution type.
     */
    public void setSelectedType( LoadDistributionType type ) {
        // Boxes are updated first. Each box's SELECTED event re-enters setSelectedType, and the
        // nested call fires the property event. The outer X_setSelectedType then finds the type
        // unchanged, so the event fires exactly once.
        X_updateAllComboBoxes( type );
        X_setSelectedType( type );
    }
    
    /**
     * Gets the currently selected type.
     * 
     * @return The selected type.
     */
    public LoadDistributionType getSelectedType() {
        return m_selectedType;
    }

    /**
     * Adds a PropertyChangeListener for a specific property.
     * 
     * @param property
     *            the name of the property to listen on.
     * @param l
     *            the PropertyChangeListener to be added.
     * 
     * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(java.lang.String, 
     * java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener( String property, PropertyChangeListener l ) {
        m_propertyChangeSupport.addPropertyChangeListener( property, l );
    }

    /**
     * Add a PropertyChangeListener to the listener list. The listener is registered
     * for all properties.
     * 
     * @param l
     *            the PropertyChangeListener to be added.
     * 
     * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener( PropertyChangeListener l ) {
        m_propertyChangeSupport.addPropertyChangeListener( l );
    }

    /**
     * Remove a PropertyChangeListener for a specific property.
     * 
     * @param property
     *            the name of the property that was listened on.
     * @param l
     *            the PropertyChangeListener to be removed.
     * 
     * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(java.lang.String,
     * java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener( String property, PropertyChangeListener l ) {
        m_propertyChangeSupport.removePropertyChangeListener( property, l );
    }

    /**
     * Removes a PropertyChangeListener from the listener list. This  
     * removes a PropertyChangeListener that was registered for all properties.
     * 
     * @param l
     *            the PropertyChangeListener to be removed.
     * 
     * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener( PropertyChangeListener l ) {
        m_propertyChangeSupport.removePropertyChangeListener( l );
    }
    
    private void X_updateAllComboBoxes( LoadDistributionType type ) {
        for( JComboBox comboBox : m_comboBoxes ) {
            // Identity comparison is exact for enum constants. Skipping boxes already showing the
            // type is what stops the re-entrant calls from recursing without end.
            if( comboBox.getSelectedItem() != type ) {
                comboBox.setSelectedItem(type);
            }
        }
    }
    
    /**
     * Creates a dropdown list for the selection of load distribution across
     * time, using a renderer that shows a localised label for each
     * LoadDistributionType entry.
     * 
     * @return Returns a combo box
     */
    private JComboBox X_createSelectionComboBox() {
        // Only these two types are offered. A non-editable JComboBox ignores setSelectedItem for a
        // value not in its list.
        JComboBox ret = new JComboBox( new Object[] {LoadDistributionType.EVEN, LoadDistributionType.FRONT_LOADED} );
        ret.setRenderer( s_loadTypeRenderer );
        return ret;
    }
    
    private void X_setSelectedType( LoadDistributionType type ) {
        // No event when the type is unchanged.
        if( m_selectedType != type ) {
            // Fired before the field is updated, so a listener calling getSelectedType() during
            // the event still sees the old type.
            m_propertyChangeSupport.firePropertyChange( SELECTED_TYPE_PROPERTY, m_selectedType, type );
            m_selectedType = type;
        }
    }
}
