/*
 * Panel that lays out the factory's user actions as a single column of full-width buttons, one row
 * per action in list order. It asks the factory for its actions once, at construction.
 */
package com.talnoro.ghTester.gui.messagecomparison.useraction;

import info.clearthought.layout.TableLayout;

import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

public class UserActionButtonPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final UserActionFactory userActionFactory;

	public UserActionButtonPanel(UserActionFactory userActionFactory) {
		this.userActionFactory = userActionFactory;

		addUIComponents();
	}

	private void addUIComponents() {
		List<Action> nextActions = userActionFactory.createUserActions();

		int numberOfActions = nextActions.size();

		// each action row takes its preferred height; the extra last
		// row fills the remaining space.
		double[] rows = new double[numberOfActions+1];
		for (int i = 0; i < numberOfActions; i++) {
			rows[i] = TableLayout.PREFERRED;
		}
		// With an empty action list, the array holds only this FILL row and no buttons are added.
		rows[numberOfActions] = TableLayout.FILL;


		double[][] size = {{TableLayout.FILL},rows};
		this.setLayout(new TableLayout(size));

		for (int i = 0; i < numberOfActions; i++) {
			JButton actionButton = new JButton(nextActions.get(i));
			// The TableLayout constraint "column,row" puts each button in column 0 at row i,
			// matching its position in the list.
			add(actionButton, "0," + i);
		}
	}
}
