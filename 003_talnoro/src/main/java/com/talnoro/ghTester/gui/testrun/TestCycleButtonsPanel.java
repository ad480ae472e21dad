/*
 * Builds a vertical column of buttons that manage the test cycles shown in a table whose model
 * must be TestCyclePanel.TestCycleTableModel. Each button reads the table's selected row, shows a
 * confirmation or editor dialog, then calls the matching model operation: add, modify, delete,
 * close, reopen, join, unjoin or show details. A selection listener recomputes which buttons are
 * enabled after each settled selection change. That state depends on whether the selected cycle is
 * closed and whether its id matches the current association from the provider. The
 * include-inactive checkbox only forwards to the caller's listener.
 */
package com.talnoro.ghTester.gui.testrun;

import com.talnoro.ghTester.gui.resultpublisher.DialogMode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleAssociationDefinition;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.ghTester.testrun.TestCycleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TestCycleButtonsPanel {
	private JButton m_newButton;
	private JButton m_editButton;
	private JButton m_deleteButton;
	private JButton m_closeButton;
	private JButton m_reopenButton;
	private JButton m_joinButton;
	private JButton m_unjoinButton;
	private JButton m_detailsButton;
	private JCheckBox m_includeInactive;
	
	private JPanel m_panel;
	
	/**
	 * The provider is asked for the current association each time button state is computed, so
	 * Join and Unjoin reflect it as of the last selection change.
	 */
	private TestCycleManagerPanel.TestCycleAssociationProvider m_assocProvider;
	
	
	public TestCycleButtonsPanel(Window parent, JTable table, ActionListener includeInactiveListener, TestCycleManagerPanel.TestCycleAssociationProvider assocProvider) {
		m_assocProvider = assocProvider; 
		// The cast throws ClassCastException if the table holds any other model type.
		TestCyclePanel.TestCycleTableModel model = (TestCyclePanel.TestCycleTableModel)table.getModel();
		// Buttons must exist before the panel is built and before their states are set; the last
		// call sets states for whatever is already selected.
		X_createButtons(parent, table, model, includeInactiveListener);
		X_buildPanel();
		X_addSelectionListener(table, model);
		X_setButtonState(table, model);
	}
	
	private void X_addSelectionListener(final JTable table, final TestCyclePanel.TestCycleTableModel model) {
		/*
		 * Ensure that the buttons are correctly gray out
		 */
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Adjusting events are skipped so states are computed once per settled selection.
				if (!e.getValueIsAdjusting()) {
					X_setButtonState(table, model);
				}
			}
		});
	}
	
	private void X_setButtonState(JTable table, TestCyclePanel.TestCycleTableModel model) {
		// getSelectedRow returns -1 when nothing is selected; otherwise the view index goes
		// straight to the model.
		if (table.getSelectedRow() > -1) {
			TestCycleDefinition def = model.getDefinitionAt(table.getSelectedRow());
			
			// Edit and Close apply only to open cycles, and Delete and Reopen only to closed ones,
			// so a cycle has to be closed before it can be deleted.
			m_editButton.setEnabled(!def.isClosed());
			m_deleteButton.setEnabled(def.isClosed());
			m_closeButton.setEnabled(!def.isClosed());
			m_reopenButton.setEnabled(def.isClosed());
			
			// Join needs an open cycle that isn't the currently associated one, and Unjoin needs
			// the associated one. If the association's cycle id is 7, selecting open cycle 7
			// enables Unjoin while other open cycles enable Join. With no association the id is
			// compared with -1, so Join is on and Unjoin off for any open cycle whose id isn't -1.
			m_joinButton.setEnabled(!def.isClosed() && 
					def.getId() != (m_assocProvider.getCurrentTestRunAssociation() == null ? 
									-1 : m_assocProvider.getCurrentTestRunAssociation().getTestRun().getId()));
			m_unjoinButton.setEnabled(!def.isClosed() && 
					def.getId() == (m_assocProvider.getCurrentTestRunAssociation() == null ? 
							-1 : m_assocProvider.getCurrentTestRunAssociation().getTestRun().getId()));
			// Details is available for any selected cycle, closed or open.
			m_detailsButton.setEnabled(true);
		} else {
			// With no selection every button except New is disabled; the checkbox is left alone.
			m_editButton.setEnabled(false);
			m_deleteButton.setEnabled(false);
			m_closeButton.setEnabled(false);
			m_reopenButton.setEnabled(false);
			m_joinButton .setEnabled(false);
			m_unjoinButton .setEnabled(false);
			m_detailsButton.setEnabled(false);
		}
	}
	
	private void X_createButtons(final Window parent, final JTable table, final TestCyclePanel.TestCycleTableModel model, ActionListener includeInactiveListener) {
		// Each button wraps an AbstractAction named by its label, and each action captures parent,
		// table and model so the click handlers work on the same table.
		m_newButton = new JButton(new AbstractAction(GHMessages.TestCycleButtonsPanel_new) {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				X_newClicked(parent, table, model);
			}
		});
		m_newButton.setToolTipText(GHMessages.TestCycleButtonsPanel_createANewTestCycle);
		
		m_editButton = new JButton(new AbstractAction(GHMessages.TestCycleButtonsPanel_edit) {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				editTestRun(parent, table, model);
			}
		});
		m_editButton.setToolTipText(GHMessages.TestCycleButtonsPanel_editSelectedTestCycle);
		
		m_deleteButton = new JButton(new AbstractAction(GHMessages.TestCycleButtonsPanel_delete) {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				X_deleteClicked(parent, table, model);
			}
		});
		m_deleteButton.setToolTipText(GHMessages.TestCycleButtonsPanel_deleteSelectedTestCycleAndResult);
		
		m_closeButton = new JButton(new AbstractAction(GHMessages.TestCycleButtonsPanel_close) {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				X_closeClicked(parent, table, model);
			}
		});
		m_closeButton.setToolTipText(GHMessages.TestCycleButtonsPanel_closeTestCycleItCannotJoined);
		
		m_reopenButton = new JButton(new AbstractAction(GHMessages.TestCycleButtonsPanel_reopen) {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				X_reopenClicked(parent, table, model);
			}
		});
		m_reopenButton.setToolTipText(GHMessages.TestCycleButtonsPanel_reopenClosedTestcycle);
		
		m_joinButton = new JButton(new AbstractAction(GHMessages.TestCycleButtonsPanel_join) {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_joinClicked(parent, table, model);
			}
		});
		m_joinButton.setToolTipText(GHMessages.TestCycleButtonsPanel_joinCurrentProject);
		
		m_unjoinButton = new JButton(new AbstractAction(GHMessages.TestCycleButtonsPanel_unjoin) {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_unjoinClicked(parent, table, model);
			}
		});
		m_unjoinButton.setToolTipText(GHMessages.TestCycleButtonsPanel_disassociateThisProject);
		
		m_detailsButton = new JButton(new AbstractAction(GHMessages.TestCycleButtonsPanel_details) {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_detailsClicked(parent, table, model);
			}
		});
		m_detailsButton.setToolTipText(GHMessages.TestCycleButtonsPanel_showDetail);
		
		m_includeInactive = new JCheckBox(GHMessages.TestCycleButtonsPanel_includeInactive);
		m_includeInactive.setToolTipText(GHMessages.TestCycleButtonsPanel_includeClosedProject);
		// The checkbox has no handling of its own here; clicks go only to the listener supplied by
		// the caller.
		m_includeInactive.addActionListener(includeInactiveListener);
	}
	
	protected void X_newClicked(final Window parent, JTable table, TestCyclePanel.TestCycleTableModel model) {
		// Add mode starts from a null definition, so the dialog builds a new one.
		TestCycleEditorDialog dlg = new TestCycleEditorDialog(parent, DialogMode.Add, null);
		dlg.setVisible(true);
		if (!dlg.wasCancelled()) {
			// A null result from addTestRun skips the join entirely.
			TestCycleDefinition result = model.addTestRun(dlg.getTestRunDefinition());
			if (result != null && dlg.isJoinCurrentProject()) {
				// ask before replacing an existing join
				if (TestCycleManager.getInstance().getTestRunAssociation() != null) {
					if (JOptionPane.showConfirmDialog(
							parent, 
							GHMessages.TestCycleButtonsPanel_thisProjectAlreadyJoined, 
							GHMessages.TestCycleButtonsPanel_confirm1, 
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						// Both branches pass true here, whereas the Join button passes false.
						model.joinProjectToTestRun( 
								TestCycleAssociationDefinition.createNew(result), true);					
					} else {
						return;
					}
				} else {
					model.joinProjectToTestRun( 
							TestCycleAssociationDefinition.createNew(result), true);
				}
				// The new cycle is selected and states are refreshed, since the join changes which
				// of Join and Unjoin applies.
				model.selectTestRun(result);
				X_setButtonState(table, model);
			}
		}
	}
	
	public void editTestRun(final Window parent, JTable table, TestCyclePanel.TestCycleTableModel model) {
		// The Edit button is enabled only for a selected open cycle, so a row is normally present;
		// a null definition still does nothing.
		TestCycleDefinition toEdit = model.getDefinitionAt(table.getSelectedRow());
		if (toEdit != null) {
			TestCycleEditorDialog dlg = new TestCycleEditorDialog(parent, DialogMode.Edit, toEdit);
			dlg.setVisible(true);
			if (!dlg.wasCancelled()) {
				// The definition returned by the dialog is what the model modifies.
				model.modifyTestRun(dlg.getTestRunDefinition());
			}
		}
	}
	
	protected void X_deleteClicked(Window parent, JTable table, TestCyclePanel.TestCycleTableModel model) {
		TestCycleDefinition toEdit = model.getDefinitionAt(table.getSelectedRow());
		if (toEdit != null) {
			if (JOptionPane.showConfirmDialog(
					parent, GHMessages.TestCycleButtonsPanel_thisActionWillPermanentlyDelete, 
					GHMessages.TestCycleButtonsPanel_confirm2, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Deletion happens only after a Yes answer; any other answer, including closing
				// the prompt, leaves the cycle.
				model.deleteTestRun(toEdit);
			}
		}
	}

	protected void X_closeClicked(Window parent, JTable table, TestCyclePanel.TestCycleTableModel model) {
		TestCycleDefinition toEdit = model.getDefinitionAt(table.getSelectedRow());
		if (toEdit != null) {
			if (JOptionPane.showConfirmDialog(
					parent, GHMessages.TestCycleButtonsPanel_thisActionWillPermanentlyRemove, 
					GHMessages.TestCycleButtonsPanel_confirm3, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Closing likewise requires an explicit Yes.
				model.closeTestRun(toEdit);
			}
		}
	}
	
	protected void X_reopenClicked(Window parent, JTable table, TestCyclePanel.TestCycleTableModel model) {
		TestCycleDefinition toEdit = model.getDefinitionAt(table.getSelectedRow());
		if (toEdit != null) {
			if (JOptionPane.showConfirmDialog(
					parent, GHMessages.TestCycleButtonsPanel_thisActionReopen, 
					GHMessages.TestCycleButtonsPanel_confirm4, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Reopening likewise requires an explicit Yes.
				model.reopenTestRun(toEdit);
			}
		}
	}
	
	protected void X_joinClicked(Window parent, JTable table, TestCyclePanel.TestCycleTableModel model) {
		TestCycleDefinition toEdit = model.getDefinitionAt(table.getSelectedRow());
		if (toEdit != null) {
			if (JOptionPane.showConfirmDialog(
					parent, GHMessages.TestCycleButtonsPanel_thisActionReplace, 
					GHMessages.TestCycleButtonsPanel_confirm5, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Join always asks for confirmation, without checking first whether an association
				// exists, and passes false unlike New.
				model.joinProjectToTestRun(TestCycleAssociationDefinition.createNew(toEdit),false);
			}
		}
	}
	
	private void X_unjoinClicked(Window parent, JTable table, TestCyclePanel.TestCycleTableModel model) {
		TestCycleDefinition toEdit = model.getDefinitionAt(table.getSelectedRow());
		if (toEdit != null) {
			if (JOptionPane.showConfirmDialog(
					parent, 
					GHMessages.TestCycleButtonsPanel_thisActionRemove, 
					GHMessages.TestCycleButtonsPanel_confirm6,  
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) { 
				// Unjoin builds a fresh association from the selected definition rather than using
				// the provider's current association object.
				model.unjoinProjectFromTestRun(TestCycleAssociationDefinition.createNew(toEdit));
			}
		}
	}
	
	protected void X_detailsClicked(Window parent, JTable table, TestCyclePanel.TestCycleTableModel model) {
		TestCycleDefinition toEdit = model.getDefinitionAt(table.getSelectedRow());
		if (toEdit != null) {
			// The details dialog is given the selected definition and shown.
			TestCycleDetailsDialog dlg = new TestCycleDetailsDialog(parent, toEdit);
			dlg.setVisible(true);
		}
	}
	
	private void X_buildPanel() {
		// Nine rows of one column hold the eight buttons and the checkbox at equal heights;
		// placing the grid NORTH in a BorderLayout keeps it at preferred height instead of
		// stretching it.
		JPanel grid = new JPanel(new GridLayout(9, 1));
		grid.add(m_newButton);
		grid.add(m_editButton);
		grid.add(m_deleteButton);
		grid.add(m_closeButton);
		grid.add(m_reopenButton);
		grid.add(m_detailsButton);
		grid.add(m_joinButton);
		grid.add(m_unjoinButton);
		grid.add(m_includeInactive);
		
		m_panel = new JPanel(new BorderLayout());
		m_panel.add(grid, BorderLayout.NORTH);
	}

	public Component getComponent() {
		return m_panel;
	}
}
