/*
 * Abstract base for one tab of a stub configuration dialog: subclasses supply the title and
 * banner, and may override availability, tooltip and input validation.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.problems.ProblemsModel;
import com.talnoro.utils.genericGUI.BannerPanel;

import javax.swing.JPanel;

public abstract class StubConfigTabPanel extends JPanel {

	public boolean available() {
		return true;
	}

	public abstract String getTabTitle();

	public abstract BannerPanel getBanner();

	public String getTabTooltip() {
		return null;
	}

	public void validateInput(ProblemsModel stubConfigProblems) {
		// by default, no-op
	}

}
