package com.talnoro.ghTester.gui.testrun;

import com.talnoro.ghTester.gui.resultpublisher.DialogMode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.ghTester.testrun.TestCycleManager;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.lang.StringUtils;

/**
 * Panel for editing test cycle details.
 *
 */
public class TestCycleEditorPanel {
	private final JPanel m_panel = new JPanel();
	private JTextField m_name;
	private JTextField m_createdBy;
	private JTextArea m_comment;
	private JCheckBox m_join;
	private final DialogMode m_mode;
	private final TestCycleDefinition m_oldTestRun;
	
	/**
	 * Creates the editor panel to modify the supplied test cycle.
	 * 
	 * @param def
	 * 		Test cycle to edit. Can be null.
	 * @param mode
	 * 		The mode for the dialog.
	 * @param editable
	 * 		If true, panel is editable. If false, panel is read-only.
	 */
	public TestCycleEditorPanel(TestCycleDefinition def, DialogMode mode, boolean editable) {
		m_mode = mode;
		m_oldTestRun = def;
		X_initUI(def, editable);
	}

	private void X_initUI(TestCycleDefinition def, boolean editable) {		
		m_panel.setBorder(BorderFactory.createTitledBorder(GHMessages.TestCycleEditorPanel_testCycle));
		
		m_name = new JTextField();
		// The name is capped at 255 characters and the comment at 4000. Typed or pasted text
		// beyond the cap is cut off, not rejected.
		m_name.setDocument(new LimitedPlainDocument(255));
		m_createdBy = new JTextField();
		m_createdBy.setEditable(false);
		m_comment = new JTextArea();
		m_comment.setDocument(new LimitedPlainDocument(4000));
		m_comment.setLineWrap(true);
		
		m_join = new JCheckBox(GHMessages.TestCycleEditorPanel_joinCurrentProject);
		// Starts selected. The checkbox is only added in Add mode, so in other modes
		// isJoinCurrentProject always returns true.
		m_join.setSelected(true);
		if(!editable) {
			m_name.setEditable(false);
			m_comment.setEditable(false);
		}
		
		// Must come after the fields are created, since it writes into them.
		setTestRun(def);
		
		JPanel panel = new JPanel(new TableLayout(new double[][]{{5, TableLayout.PREFERRED, 5, TableLayout.FILL,5},
				                                                 {5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5}}));
		panel.add(new JLabel(GHMessages.TestCycleEditorPanel_name), "1,1");
		panel.add(m_name, "3,1");
		panel.add(new JLabel(GHMessages.TestCycleEditorPanel_createdBy), "1,3");
		panel.add(m_createdBy, "3,3");
		panel.add(new JLabel(GHMessages.TestCycleEditorPanel_comments), "1,5,l,t");
		panel.add(new JScrollPane(m_comment), "3,5");
											
		m_panel.setLayout(new BorderLayout());
		m_panel.add(panel, BorderLayout.CENTER);
		
		if(m_mode == DialogMode.Add) {
			m_panel.add(m_join, BorderLayout.SOUTH);
		}
		
		// This has no effect until the panel is displayed. TestCycleEditorDialog repeats the
		// request in setVisible.
		m_name.requestFocusInWindow();
	}	
	
	public Component getComponent() {
		return m_panel;
	}
	
	@SuppressWarnings("serial")
	class LimitedPlainDocument extends PlainDocument {
	    int maxLength;
	        
	    public LimitedPlainDocument(int maxLength) {
	        this.maxLength = maxLength;
	    }

	    @Override
	    public void insertString(int offset, String  text, 
	                         AttributeSet attributes) throws BadLocationException {
	        int length = text.length();
	        if ((getLength() + length) > maxLength) {
	        	//  truncate text to the max length
	            length = Math.max(0, maxLength - getLength());
	        }
	        
	        super.insertString(
	            offset, text.substring(0, length), attributes);
	    }
	}

	public boolean validateUI() {
		String name = m_name.getText();
		// A name of only whitespace counts as blank.
		if(StringUtils.isBlank(name)) {
			JOptionPane.showMessageDialog(getComponent(), 
					GHMessages.TestCycleEditorPanel_nameFieldCannotBlank,
					GHMessages.TestCycleEditorPanel_inputErr, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Allows the test run being edited/created to be changed.
	 * 
	 * @param def
	 * 		Test run to edit.
	 */
	public void setTestRun(TestCycleDefinition def) {
		// A null def outside Add mode leaves the fields holding their previous text.
		if(def != null) {
			m_name.setText(def.getName());
			m_createdBy.setText(def.getCreatedBy());
			m_comment.setText(def.getComment());
		} else if(m_mode == DialogMode.Add){
			m_createdBy.setText(TestCycleManager.getInstance().getCurrentUser());
		}
	}
	
	/**
	 * Returns the test run being edited with the user's modifications.
	 * 
	 * @return
	 * 		Updated test run definition.
	 */
	public TestCycleDefinition getTestRunDefinition() {
		// Add builds a fresh definition. Other modes derive from m_oldTestRun, the definition
		// given to the constructor, not one passed later to setTestRun.
		if(m_mode == DialogMode.Add) {
			return TestCycleDefinition.createNew(m_name.getText(), m_createdBy.getText(), m_comment.getText());
		}
		
		return TestCycleDefinition.createFrom(
				m_oldTestRun,
				m_name.getText(), 
				m_createdBy.getText(), 
				m_comment.getText());
	}

	/**
	 * True if the user wants to join this project to the supplied test cycle, otherwise false.
	 * 
	 * @return
	 * 		True if the project is to be joined to the test cycle.
	 */
	public boolean isJoinCurrentProject() {
		return m_join.isSelected();
	}

	public void requestFocusInWindow() {
		m_name.requestFocusInWindow();		
	}
}
