/*
 * Builds a panel where the user sorts stored procedure parameter names between the two sides of a
 * dual list, with a text area naming parameters that cannot be matched, and Cancel and OK buttons.
 * The owning stored procedures panel fills it through updateLists and gets the outcome back. OK
 * hands that panel the entries of the right-hand list, and Cancel calls its cancel handler. The
 * dual list is rebuilt on each update and on reset, always in the same layout cell. The
 * constructor calls reset, so a list exists before any button can be pressed.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.ListEditor.DualListPanel;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListModel;

public class StoredProcedureInvMatchEditor extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Replaced rather than updated: each updateLists or reset call removes the old instance and
	 * adds a fresh one to cell 0,2,2,2.
	 */
	private DualListPanel<String> dlp;
	private final JTextArea unmatchableWarning;
	private final DatabaseStubStoredProceduresPanel storedProcPanel;

	public StoredProcedureInvMatchEditor(DatabaseStubStoredProceduresPanel p) {
		super();
		storedProcPanel = p;
		// Buttons sit in columns 0 and 2. Rows are label, gap, dual list, gap, warning, gap,
		// filler, buttons.
		setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, TableLayout.PREFERRED } }));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		add(new JLabel(GHMessages.StoredProcedureInvMatchEditor_selectWhichParam),
				"0,0,2,0");

		unmatchableWarning = new JTextArea();
		// Matching the panel background and turning editing off makes the text area read like a
		// wrapping label.
		unmatchableWarning.setBackground(getBackground());
		unmatchableWarning.setEditable(false);
		unmatchableWarning.setLineWrap(true);
		unmatchableWarning.setWrapStyleWord(true);
		add(unmatchableWarning, "0,4,2,4");

		JButton cancel = new JButton(GHMessages.StoredProcedureInvMatchEditor_cancel);
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				handleCancel();
			}
		});
		add(cancel, "0,7");
		JButton ok = new JButton(GHMessages.StoredProcedureInvMatchEditor_ok);
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				handleOK();
			}
		});
		add(ok, "2,7");

		reset();
	}

	public void updateLists(List<String> included, List<String> excluded,
			List<String> unmatchable) {
		// The old list must be removed first, or two components would share the dual list cell.
		if (dlp != null) {
			remove(dlp);
		}
		dlp = new DualListPanel<String>(included, excluded,
				GHMessages.StoredProcedureInvMatchEditor_matched, GHMessages.StoredProcedureInvMatchEditor_ignored,
				LocaleSensitiveStringComparator.get());
		add(dlp, "0,2,2,2");

		// Example: unmatchable [a, b] gives the prefix message followed by "a, b". An empty list
		// clears the text, so no stale warning stays from an earlier update.
		if (unmatchable.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(GHMessages.StoredProcedureInvMatchEditor_theFollowingParam);
			boolean first = true;
			for (String s : unmatchable) {
				if (!first) {
					sb.append(", ");
				}
				first = false;
				sb.append(s);
			}
			unmatchableWarning.setText(sb.toString());
		} else {
			unmatchableWarning.setText("");
		}
	}

	public void reset() {
		if (dlp != null) {
			remove(dlp);
		}
		List<String> empty = new ArrayList<String>();
		dlp = new DualListPanel<String>(empty, empty,
				GHMessages.StoredProcedureInvMatchEditor_matched, GHMessages.StoredProcedureInvMatchEditor_ignored,
				LocaleSensitiveStringComparator.get());
		add(dlp, "0,2,2,2");
		unmatchableWarning.setText("");
	}

	/**
	 * Copies the right-hand list's model entries, in display order, into a new list. The result is
	 * empty when no dual list exists.
	 */
	public List<String> getSelectedParameters() {
		List<String> selected = new ArrayList<String>();
		if (dlp != null) {
			JList list = dlp.getRightList();
			ListModel model = list.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				selected.add((String) model.getElementAt(i));
			}
		} else {
			return selected;
		}
		return selected;
	}

	/**
	 * Passes the current right-hand entries to the owning panel as the chosen parameters.
	 */
	public void handleOK() {
		storedProcPanel
				.handleInvMatchDialogOK(getSelectedParameters());
	}

	public void handleCancel() {
		storedProcPanel.handleInvMatchDialogCancel();
	}

}
