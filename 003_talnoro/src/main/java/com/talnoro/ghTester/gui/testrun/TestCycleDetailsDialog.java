package com.talnoro.ghTester.gui.testrun;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.text.MessageFormat;

/**
 * Dialog for viewing details of a test cycle.
 *
 */
public class TestCycleDetailsDialog extends GHGenericDialog  {

	/**
	 * Constructor.
	 * 
	 * @param parent
	 * 		Parent window.
	 * @param def
	 * 		Definition of the test run to show details about.
	 * @throws HeadlessException
	 */
	public TestCycleDetailsDialog(Window parent, TestCycleDefinition def) throws HeadlessException {
		// def must not be null, because its name is formatted into the title.
		super(parent,
				MessageFormat.format(GHMessages.TestCycleDetailsDialog_testCycle, def.getName()),
				CLOSE_ONLY,
				true);
		
		X_initUI(def);
		
		// Packing first makes the content's natural size the minimum size. The dialog can then
		// grow but never shrink below it.
		pack();
		setMinimumSize(getSize());
		setLocationRelativeTo(parent);
	}

	private void X_initUI(TestCycleDefinition def) {
		add(new TestCycleDetailsPanel(def).getComponent(), BorderLayout.CENTER);
	}
}
