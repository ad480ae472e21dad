package com.talnoro.ghTester.gui;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**<p>
 * Checkbox that is linked to a property object. Any change
 * to the checkbox state causes the 'attached' property to be
 * updated.</p>
 *
 */
public class PropertyLinkedCheckBox extends JCheckBox {
    
    /**
     * Null until a constructor or setProperty supplies one; while null, checkbox changes are not
     * written anywhere.
     */
    private ResourceProperty m_property;

    
    public PropertyLinkedCheckBox() {
        this("");
    }

    public PropertyLinkedCheckBox(String text) {
        super(text);

        X_setAction();
    }
    
    public PropertyLinkedCheckBox(ResourceProperty property) {
        m_property = property;
        X_setAction();
    }

    public PropertyLinkedCheckBox(String text, ResourceProperty property) {
        super(text);
        
        m_property = property;
        X_setAction();
    }
    
    public void setProperty(ResourceProperty property) {
        m_property = property;

        // A null property or a null or non-Boolean value is swallowed and leaves the checkbox
        // state unchanged. When setSelected does run, the listener finds the two values equal and
        // writes nothing back.
        try {
            boolean b = ( (Boolean) m_property.getValue() ).booleanValue();
            setSelected(b);
        } catch(Exception ex) {
            // do nothing, property or its value may not be set.
        }            
    }
    
    private void X_setAction() {
        addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (m_property != null) {
                    // The attached value must be a non-null Boolean here, because nothing catches
                    // a failed cast in the listener.
                    boolean b = ( (Boolean) m_property.getValue() ).booleanValue();
                    // Swing also fires ChangeEvents for rollover, press and arm, so the property
                    // is written only when the selection actually differs.
                    if (b != isSelected()) {
                        m_property.setValue(new Boolean(isSelected()));
                    }
                }
            }
        });
    }
}
