/*
 * Swing panel that shows a ResponseTimesEditor's component above a check box for disabling
 * optimisations. The box holds the inverse of the optimise flag, so isOptimise and setOptimise
 * negate the value on the way out and on the way in.
 */
package com.talnoro.ghTester.stub.ui;

import com.talnoro.ghTester.gui.SleepActionProperties;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ResponseTimesPanel extends JPanel {

	private final ResponseTimesEditor editor;
	private final JCheckBox disableOptimisations = new JCheckBox(GHMessages.ResponseTimesPanel_disableOptimisations);

	public ResponseTimesPanel(ResponseTimesEditor editor) {
		this.editor = editor;

		layoutPanel();
	}

	private void layoutPanel() {
		setLayout(new BorderLayout());
		// add without a constraint places the editor in BorderLayout.CENTER, so it takes all the
		// space the south strip leaves.
		add(editor.getEditorComponent());

		disableOptimisations.setToolTipText(GHMessages.ResponseTimesPanel_disableOptimisationTooltip);

		JPanel optimisePanel = new JPanel(new BorderLayout());
		// Inset of two pixels on the left only, so the check box is not flush with the panel edge.
		optimisePanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		optimisePanel.add(disableOptimisations);

		add(optimisePanel, BorderLayout.SOUTH);
	}

	public void setProperties(SleepActionProperties properties) {
	}

	public SleepActionProperties getProperties() {
		return new SleepActionProperties();
	}

	public void save() {
	}

	/**
	 * A checked box means false. A new panel starts unchecked, so isOptimise returns true until
	 * setOptimise(false) is called.
	 */
	public boolean isOptimise() {
		return !disableOptimisations.isSelected();
	}

	public void setOptimise(boolean optimise) {
		disableOptimisations.setSelected(!optimise);
	}

}
