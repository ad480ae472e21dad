/*
 * Shows a modal dialog for creating or editing one environment variable and writes accepted input
 * back onto the EnvironmentProperty it is given. showEditor builds a new dialog and EditorPanel on
 * each call, blocks in setVisible until the dialog is disposed, then returns m_selectedOption.
 * That field is set by OK or Enter in a text field (after validation), or by Cancel and Escape.
 * EditorPanel checks that the name is non-empty and not already taken in currentVariables. In
 * value-only mode it locks name and description and may offer an inherit-default checkbox, which
 * marks the property for deletion instead of updating it.
 */
package com.talnoro.ghTester.environment.ui;

import com.talnoro.ghTester.environment.model.DefaultPropertiesEnvironment;
import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.gui.ErrorTextField;
import com.talnoro.utils.gui.ErrorWidgetListener;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * A component for editing Environment Variables.
 */
public class EnvironmentVarPane {
    
	/**
	 * Modes: in ADD_MODE OK starts disabled and is driven by the name field's error state;
	 * EDIT_MODE edits all fields; EDIT_MODE_VALUE_ONLY locks name and description.
	 */
	public static final int ADD_MODE = 0;
	public static final int EDIT_MODE = 1;
	public static final int EDIT_MODE_VALUE_ONLY = 2;
    
	public static final int OK = 0;
	public static final int CANCEL = 1;

	/**
	 * Starts as CANCEL, and only the OK paths set OK, so closing the window from its title bar
	 * leaves the value unchanged.
	 */
	private int m_selectedOption = CANCEL;
    private EditorPanel m_editorPanel;
	private JDialog m_dialog;
	private JButton m_ok;
	private boolean inherited = false;
    
    public EnvironmentVarPane() {
    }

	/**
	 * Shows a dialog to edit or create an Environment variable.
	 * 
	 * @param parent
	 *            frame
	 * @param property
	 *            the Environment property
	 * @param mode
	 *            the mode
	 * @param currentVariables
	 *            current environment variables
	 * @return {@link EnvironmentVarPane#OK} or
	 *         {@link EnvironmentVarPane#CANCEL}
	 */
	public int showEditor(Component parent,
						  EnvironmentProperty property,
						  int mode,
						  Iterable<EnvironmentProperty> currentVariables,
						  DefaultPropertiesEnvironment defaultPropertiesEnvironment,
						  int status) {
		this.m_dialog = X_getDialog(parent, mode);
		m_ok = new JButton(GHMessages.EnvironmentVarPane_ok);
		JButton cancel = new JButton(GHMessages.EnvironmentVarPane_cancel);
		// m_ok and m_dialog must exist before this point, because the EditorPanel constructor
		// enables or disables m_ok and its key handlers use m_dialog.
		m_editorPanel = new EditorPanel(property, mode, currentVariables, status);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

		buttonPanel.add(m_ok);
		buttonPanel.add(cancel);

		JPanel main = new JPanel(new BorderLayout());
		main.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		main.add(m_editorPanel, BorderLayout.NORTH);
		main.add(buttonPanel, BorderLayout.SOUTH);

		this.m_ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// If validation fails, the dialog stays open so the user can correct the input.
				if (m_editorPanel.ok()) {
					m_selectedOption = OK;
					m_dialog.dispose();
				}
			}
		});

		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_selectedOption = CANCEL;
				m_editorPanel.cancel();
				m_dialog.dispose();
			}
		});

		this.m_dialog.getContentPane().setLayout(new BorderLayout());
		this.m_dialog.getContentPane().add(main, BorderLayout.CENTER);

		this.m_dialog.pack();
		GeneralGUIUtils.centreOnScreen(this.m_dialog);
		// The dialog is modal, so this call blocks until a handler disposes it, and the return
		// below reads the final choice.
		this.m_dialog.setVisible(true);

		return this.m_selectedOption;
	}

	/**
	 * @param parent
	 * @param mode
	 * @return the dialog
	 */
	private JDialog X_getDialog(Component parent, int mode) {
		JDialog dialog = new JDialog(GeneralGUIUtils
				.getWindowForParent(parent));
		dialog.setResizable(false);
		dialog.setModal(true);

		if (mode == ADD_MODE) {
			dialog.setTitle(GHMessages.EnvironmentVarPane_newEnv);
		} else {
			dialog.setTitle(GHMessages.EnvironmentVarPane_editEnv);
		}
		return dialog;
	}

	public boolean isInherited() {
		return inherited;
	}

	/**
	 * Status 0 means inherited; any other value means not inherited.
	 */
	public void setInherited(int status) {
		if (status == 0) {
			this.inherited = true;
		} else {
			this.inherited = false;
		}
	}

	/**
	 * Listens to the name field's error state to keep OK enabled only while the name is valid.
	 */
	private class EditorPanel extends JPanel implements ErrorWidgetListener {
        private final ErrorTextField m_jtfName =new EnvironmentNameTextField();
        
        private final JTextField m_jtfValue = new JTextField();
        
        private final JTextField m_jtfDescription = new JTextField();
        
		private final JCheckBox m_jcbInheritDefault = new JCheckBox();
        
        private final EnvironmentProperty m_property;
        
        private final Iterable<EnvironmentProperty> m_currentVariables;
        
        private int m_mode = ADD_MODE;
		private final int m_status;
        
        public EditorPanel(EnvironmentProperty property, 
                           int mode, Iterable<EnvironmentProperty> currentVariables, int status)
		{
            m_property = property;
            m_mode = mode;
            m_currentVariables = currentVariables;
			m_status = status;

            // add 'escape' key action listener to dialog
            KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
				// Escape works while any child of the panel has focus and does the same as Cancel.
				getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escape, "escape");
            getActionMap().put("escape", new AbstractAction() {
                @Override
				public void actionPerformed(ActionEvent e)
				{
                    m_selectedOption = CANCEL;
                    m_editorPanel.cancel();
					m_dialog.dispose();
                }
            });

            // add return press listeners to text fields
            m_jtfName.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent e)
				{
                    // Pressing Enter in any text field behaves like clicking OK.
                    if (m_editorPanel.ok()) {
                        m_selectedOption = OK;
						m_dialog.dispose();
                    }
                }
            }); 
            m_jtfValue.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent e)
				{
                    if (m_editorPanel.ok()) {
                        m_selectedOption = OK;
						m_dialog.dispose();
                    }
                }
            });
            m_jtfDescription.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent e)
				{
                    if (m_editorPanel.ok()) {
                        m_selectedOption = OK;
						m_dialog.dispose();
                    }
                }
            }); 

			// add action listener to inherit Default checkbox to make the
			// value field read-only while the default is inherited
			m_jcbInheritDefault.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {

					// The checkbox only toggles whether the value is editable; ok() decides
					// between deleting the property and saving it.
					if (m_jcbInheritDefault.isSelected()) {
						m_jtfValue.setEditable(false);
					} else {
						m_jtfValue.setEditable(true);
					}
				}
			});

			// The checkbox stays hidden unless value-only mode is used with a status other than 1.
			m_jcbInheritDefault.setVisible(false);
            m_jcbInheritDefault.setText(GHMessages.EnvironmentVarPane_inheritValuesCheckBox);
            
            X_layoutPanel(m_mode, m_status);
            
            X_populateData();

			// In value-only mode, name and description cannot be focused, so focus goes straight
			// to the value; the name listener is not registered, so OK stays enabled.
			if (mode == EDIT_MODE_VALUE_ONLY) {
                m_jtfName.setEditable(false);
				m_jtfName.setFocusable(false);
                m_jtfDescription.setEditable(false);
				m_jtfDescription.setFocusable(false);
				if (status != 1) {
					m_jcbInheritDefault.setVisible(true);
				}
			} else {
				// OK starts disabled in add mode and enabled in edit mode; errorStateChange then
				// follows the name field's validity.
				m_ok.setEnabled(mode != ADD_MODE);
				m_jtfName.addListener(this);
            }

		}

		/**
		 * Returns false to keep the dialog open; this is the only place that modifies m_property.
		 */
		public boolean ok() {
            String name = m_jtfName.getText();
            String value = m_jtfValue.getText();
            String description = m_jtfDescription.getText();

            if (name.length() <= 0) {
                GeneralGUIUtils.showError(GHMessages.EnvironmentVarPane_youMustSpecify1, this);
                return false;
            }

            if (m_mode == ADD_MODE) {
                // In add mode, any existing name that compares equal is rejected.
                if (X_contains(name)) {
                    GeneralGUIUtils.showError(GHMessages.EnvironmentVarPane_youMustSpecify2, this);
                    return false;
                }
                m_property.setName(name);
                m_property.setValue(value);
                m_property.setDescription(description);
                return true;
            }

            // In edit mode, keeping the variable's own name is allowed, but a name matching a
            // different variable is rejected.
            if (X_contains(name) && !m_property.getName().equals(name)) {
                GeneralGUIUtils.showError(GHMessages.EnvironmentVarPane_youMustSpecify3, this);
                return false;
            }

            // When inheriting the default, only the delete flag is set and the typed values are
            // not written.
            if (m_jcbInheritDefault.isSelected()) {
                m_property.setDeleteProperty(true);
            } else {
                m_property.setName(name);
                m_property.setValue(value);
                m_property.setDescription(description);
            }
            return true;
        }
        
        
        /**
         * Nothing to undo, because the property is only written by ok().
         */
        public void cancel() {
		}

		private void X_populateData() {
            m_jtfName.setText(m_property.getName());
            m_jtfValue.setText(m_property.getValue());
            m_jtfDescription.setText(m_property.getDescription());
        }
        
        private void X_layoutPanel(int mode, int status) {
            double[][] size;

			// The extra gap and row for the checkbox are added under the same condition that makes
			// it visible.
			if (mode == EDIT_MODE_VALUE_ONLY && status != 1) {
                double[][] size_copy = {{TableLayout.PREFERRED, 5, TableLayout.FILL},  // Columns
                        {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED 
                         , 5, TableLayout.PREFERRED}};  //Rows

                size = size_copy;
            } else {
                double[][] size_copy = {{TableLayout.PREFERRED, 5, TableLayout.FILL},  // Columns
                        {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED} // Rows
                };
                
                size = size_copy;
            }
            setLayout(new TableLayout(size));
            
            // Constraints are "column,row"; column 0 holds labels, column 2 holds fields, and
            // column 1 and the odd rows are 5-pixel gaps.
            add(new JLabel(GHMessages.EnvironmentVarPane_variableName), "0,0");
            add(m_jtfName, "2,0");
            add(new JLabel(GHMessages.EnvironmentVarPane_variableValue), "0,2");
            add(m_jtfValue, "2,2");
            add(new JLabel(GHMessages.EnvironmentVarPane_variableDescription), "0,4");
            add(m_jtfDescription, "2,4");
            add(m_jcbInheritDefault, "0,6");
            
            m_jtfName.setColumns(35);
            m_jtfValue.setColumns(35);
            m_jtfDescription.setColumns(35);

        }
        
        private boolean X_contains(String name) {
            for (EnvironmentProperty property : m_currentVariables) {
                // Equality is decided by the locale-sensitive comparator rather than
                // String.equals, and the search stops at the first match.
                if (LocaleSensitiveStringComparator.get().compare(property.getName(), name) == 0) {
                    return true;
                }
            }
            
            return false;
        }

		@Override
		public void errorStateChange(boolean errorState) {
			// An error reported by the name field disables OK; the panel is registered for this
			// only outside value-only mode.
			m_ok.setEnabled(!errorState);
		}
    }

}
