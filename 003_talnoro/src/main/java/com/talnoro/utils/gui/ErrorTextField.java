package com.talnoro.utils.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * TextField that shows a red border while its text is invalid. Typically, this class is used in numeric fields to allow only numeric data, etc. To
 * provide a new TextField, implement the <code>isValid</code> and <code>getErrorToolTipText</code> methods.
 *
 */
public abstract class ErrorTextField extends JTextField {

    /**
     * Both borders are read once when the class loads: the normal one is the look-and-feel text
     * field border, and the error one draws a red line around it.
     */
    private final static Border s_emptyBorder = (Border) UIManager.getDefaults().get("TextField.border");
    private final static Border s_errorBorder = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), s_emptyBorder);
    private final List<ErrorWidgetListener> m_listeners = new ArrayList<ErrorWidgetListener>();
    
    private boolean m_showErrors = true;
    private boolean m_isInErrorState = false;

    public ErrorTextField(int columns) {
        super(columns);
        X_errorTextField();
    }

    public ErrorTextField() {
        super();
        X_errorTextField(); 
    }

    /**
     * Shared by both constructors. The document listener is added before initialise so later edits
     * are re-validated. initialise runs from the constructor, so subclass isValid and
     * getErrorToolTipText run before subclass fields are set and must not depend on them.
     */
    private void X_errorTextField() {
        this.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) { X_setValidity();}
            public void insertUpdate(DocumentEvent e) { X_setValidity();}
            public void removeUpdate(DocumentEvent e) {X_setValidity();}
        });

        initialise();
    }
    
    /**
     * Called from the constructor. Sets the error tool tip text and evaluates the initial validity of the text.
     */
    protected void initialise() {
        this.setToolTipText(getErrorToolTipText());
        X_setValidity();
    }

    public void setShowErrors(boolean showErrors) {
        this.m_showErrors = showErrors;
        X_setValidity();
      }

      public boolean isShowErrors() {
        return m_showErrors;
      }

      /**
       * Listeners hear only transitions of the error state, not every keystroke. A disabled field,
       * or one with errors hidden, always counts as not in error and shows the normal border.
       */
      private void X_setValidity() {
        if (isShowErrors() && isEnabled()) { // test the string if we're using data-sensitive switch.
            // Receives the whole current text, which may be empty.
            if (!isValid(this.getText())) {
                this.setBorder(s_errorBorder);
                if (!m_isInErrorState) {
                    m_isInErrorState = true;
                    X_notifyListeners();
                }
          } else {
            this.setBorder(s_emptyBorder);
                if (m_isInErrorState) {
                    m_isInErrorState = false;
                    X_notifyListeners();
                }
            }
        } else {
          this.setBorder(s_emptyBorder);
            if (m_isInErrorState) {
                m_isInErrorState = false;
                X_notifyListeners();
            }
        }
      }

      /** Checks the text again, for a field whose validity rests on more than the text. */
      protected void updateValidity() {
          X_setValidity();
      }

      @Override
      public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Re-evaluates because disabling must clear any error state and the red border.
        X_setValidity();
      }

      public boolean inErrorState() {
          return m_isInErrorState;
      }

      public void addListener(ErrorWidgetListener l) {
          // A listener already registered is ignored, so each one is notified once per change.
          if (!m_listeners.contains(l)) {
              m_listeners.add(l);
          }
      }

      public void removeListener(ErrorWidgetListener l) {
          if (m_listeners.contains(l)) {
              m_listeners.remove(l);
          }
      }

      /** Tells the listeners the field's error state as it is now. */
      public void notifyListeners() {
          X_notifyListeners();
      }

      private void X_notifyListeners() {
        // Iterates the live list, so listeners must not add or remove listeners from inside
        // errorStateChange.
        for (ErrorWidgetListener l : m_listeners) {
            l.errorStateChange(m_isInErrorState);
        }
      }

      /**
       * Implementers of this class should override this method to check the text against some criterion. For example, if their numeric field should only accept
       * numbers between 0 and 100 then the overriding method should return false if the
       * String text contains a number outside of this range.
       *
       * @param text the text to check
       * @return <code>true</code> if the text is valid, <code>false</code> if not.
       */
      protected abstract boolean isValid(String text);

      /**
       * Returns the tool tip text that is set on this text field.
       * @return The error tooltip text.
       */
      protected abstract String getErrorToolTipText();
}
