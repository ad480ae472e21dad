package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * A component that represents the major and minor version for the service stub.
 */
class StubVersionComponent extends JPanel {

	/**
	 * Both fields may be left blank, and the getters read blank as 0.
	 */
	private final JTextComponent majorVersionTextField = IntegerTextField.createPositiveAllowBlank(3);
	private final JTextComponent minorVersionTextField = IntegerTextField.createPositiveAllowBlank(3);

	/**
	 * The default constructor.
	 */
	public StubVersionComponent() {
		build();
	}

	private void build() {
		// The label sits in column 0 and the fields in column 2, with a 5 pixel gap between them.
		// The trailing FILL column takes any extra width.
		setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED } }));

		final JPanel versionPanel = new JPanel();
		versionPanel.setLayout(new FlowLayout());
		versionPanel.add(majorVersionTextField);
		versionPanel.add(new JLabel(" . ")); //$NON-NLS-1$
		versionPanel.add(minorVersionTextField);

		add(new JLabel(GHMessages.StubVersionComponent_versionMajorMinor), "0,0"); //$NON-NLS-1$
		add(versionPanel, "2,0"); //$NON-NLS-1$
	}

	/**
	 * Sets the major version.
	 *
	 * @param majorVersion the major version
	 */
	public void setMajorVersion(int majorVersion) {
		majorVersionTextField.setText(String.valueOf(majorVersion));
	}

	/**
	 * Gets the major version.
	 *
	 * @return  the major version
	 */
	public int getMajorVersion() {
		// Null, empty or whitespace-only text yields 0, so a blank field and an explicit 0 save
		// the same. Any other text goes to parseInt as is.
		final String majorVersionString = majorVersionTextField.getText();
		if(majorVersionString == null || majorVersionString.trim().length() == 0) {
			return 0;
		}
		return Integer.parseInt(majorVersionString);
	}

	/**
	 * Sets the minor version.
	 *
	 * @param minorVersion the minor version
	 */
	public void setMinorVersion(int minorVersion) {
		minorVersionTextField.setText(String.valueOf(minorVersion));
	}

	/**
	 * Gets the minor version.
	 *
	 * @return  the minor version
	 */
	public int getMinorVersion() {
		// Minor version follows the same rule: blank reads as 0, and other text is parsed
		// unchanged.
		final String minorVersionString = minorVersionTextField.getText();
		if(minorVersionString == null || minorVersionString.trim().length() == 0) {
			return 0;
		}
		return Integer.parseInt(minorVersionString);
	}
}
