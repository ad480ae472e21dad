/*
 * Shows a given SQL string in an editable text area between two explanatory labels, with a
 * right-click popup whose single action copies the whole text to the system clipboard. getSQL
 * returns the area's current text, so any edits the user makes are what callers receive.
 */
package com.talnoro.ghTester.plotting.gui.tree;

import com.talnoro.ghTester.nls.GHMessages;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class ShowSQLPanel extends JPanel {
	private final JTextArea m_jtaSQL;
	/**
	 * Reads the area's text when the action runs rather than the constructor argument, so user
	 * edits are copied too; passing null as the owner means no callback when the clipboard
	 * contents are later replaced.
	 */
	private final Action m_copyAll = new AbstractAction(GHMessages.PlotTree_copyAll){
	public void actionPerformed(ActionEvent e) {
			StringSelection sel = new StringSelection(m_jtaSQL.getText());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, null);
		}
	};
	private final JPopupMenu m_menu = new JPopupMenu();

	public ShowSQLPanel(String sql){

		m_jtaSQL = new JTextArea(sql);
		JScrollPane jsp = new JScrollPane(m_jtaSQL);
		
		setLayout(new BorderLayout());
		
		
		add(new JLabel(GHMessages.PlotTree_summarisationSQL), BorderLayout.NORTH);
		add(jsp, BorderLayout.CENTER);
		add(new JLabel(GHMessages.PlotTree_dependingONTheAmount), BorderLayout.SOUTH);
		m_menu.add(m_copyAll);
		m_jtaSQL.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				showPopup(e);
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
			
			// Checked in all three handlers because the platform decides whether pressing or
			// releasing the button is the popup trigger.
			private void showPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					m_menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
	}

	public String getSQL() {
		return m_jtaSQL.getText();
	}
}
