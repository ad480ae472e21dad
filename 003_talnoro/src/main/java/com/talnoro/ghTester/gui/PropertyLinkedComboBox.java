package com.talnoro.ghTester.gui;

import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**<p>
 * Combo box that is linked to a property object. Any change
 * to the model contents causes the 'attached' property to be
 * updated with the selected item.</p>
 *
 */
public class PropertyLinkedComboBox extends JComboBox {

    private ResourceProperty m_property;

    public PropertyLinkedComboBox(ResourceProperty property) {
        m_property = property;

        // The listener is attached only to the model present now; after setModel, changes in the
        // new model no longer reach the property.
        getModel().addListDataListener(new ListDataListener() {
            
            public void contentsChanged(ListDataEvent e) {
                if (m_property != null) {
                    // With no selection, getSelectedIndex is -1 and getItemAt returns null, so the
                    // property is set to null.
                    m_property.setValue(getItemAt(getSelectedIndex()));
                }
            }

            public void intervalAdded(ListDataEvent e) {
            }

            public void intervalRemoved(ListDataEvent e) {
            }
        });
    }

    public PropertyLinkedComboBox() {
        this(null);
    }

    /**
     * The current selection is not pushed to the new property until the model next reports a
     * change.
     */
    public void setProperty(ResourceProperty property) {
        m_property = property;
    }
}
