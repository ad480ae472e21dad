package com.talnoro.ghTester.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**<p>
 * Text Field that is linked to a property object. The linked
 * property is updated with the field's text whenever the input
 * verifier runs, and, for fields created without a property,
 * also on every key press.</p>
 *
 */
public class PropertyLinkedTextField extends JTextField {

    private ResourceProperty m_property;
    private InputVerifier m_inputVerifier;

    public PropertyLinkedTextField(ResourceProperty property) {
        m_property = property;
        
        // Passing null installs the syncing verifier on its own, so the property is written
        // whenever Swing verifies the field.
        setInputVerifier(null);
    }
    
    public PropertyLinkedTextField() {
        this(null);
        addKeyListener(new KeyAdapter() {
            // keyPressed runs before the key's character reaches the document, so the property
            // gets the text as it stood before this key.
            public void keyPressed(KeyEvent event) {
                X_getInputVerifier().verify(PropertyLinkedTextField.this);
            }
        });
    }
    
    public void setProperty(ResourceProperty property) {
        m_property = property;
    }

    /**
     * A supplied verifier is wrapped so the property is always written first; only the supplied
     * verifier's result decides whether focus may leave.
     */
    public void setInputVerifier(final InputVerifier inputVerifier) {
        if (inputVerifier == null) {
            super.setInputVerifier(X_getInputVerifier());
        } else {
            super.setInputVerifier(new InputVerifier() {
    
                public boolean verify(JComponent input) {
                    X_getInputVerifier().verify(input);
                    
                    return inputVerifier.verify(input);
                }
            });
        }
    }

    private InputVerifier X_getInputVerifier() {
        // One instance serves both the installed verifier and the key listener. Its verify needs a
        // non-null property, so the no-arg form must have setProperty called before any key press.
        if (m_inputVerifier == null) {
            m_inputVerifier = new InputVerifier() {
                public boolean verify(JComponent input) {
                    m_property.setValue(((JTextField) input).getText());
                    return true;
                }
            };
        }
        
        return m_inputVerifier;
    }
}
