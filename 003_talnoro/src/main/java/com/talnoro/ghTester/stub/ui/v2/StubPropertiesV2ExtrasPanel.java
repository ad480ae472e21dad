/*
 * Swing panel for a stub's optional settings: a default data model combo, present only when data
 * modelling is available, and a major.minor pair of version fields. User edits reach listeners as
 * property changes named PROPERTY_DEFAULT_DATA_MODEL_NAME or PROPERTY_VERSION; listeners then read
 * the values through the getters. The setters clear the shared fireChanges flag while they update
 * the fields, so only user edits are reported. Blank version fields read back as zero.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.datamodel.ui.DataModelComboBoxes;
import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.licence.ApplicationFeatures;
import com.talnoro.swing.DocumentAdapter;

import info.clearthought.layout.TableLayout;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A panel allowing you to see and edit non-mandatory fields of a stub V2.
 */
class StubPropertiesV2ExtrasPanel extends JComponent {
	public static final String PROPERTY_DEFAULT_DATA_MODEL_NAME = "defaultDataModelName";
	public static final String PROPERTY_VERSION = "version";

	/**
	 * Shared gate for both listeners; each setter clears it and restores it in a finally block, so
	 * an exception cannot leave events muted.
	 */
	private boolean fireChanges = true;

	/**
	 * Null when data modelling is unavailable; every method touching the combo checks for that.
	 */
	private final JComboBox combo;
	/**
	 * Blank input is allowed, which the getters map to 0.
	 */
	private final JTextComponent majorVersionTextField = IntegerTextField.createPositiveAllowBlank(3);
	private final JTextComponent minorVersionTextField = IntegerTextField.createPositiveAllowBlank(3);

	StubPropertiesV2ExtrasPanel() {
		// TableLayout sizes: 5 is a fixed gap. Columns are label, gap, field, filler; rows are data
		// model, gap, version.
		setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
		}));

		this.combo = ApplicationFeatures.isDataModellingAvailable() ? DataModelComboBoxes.createWithNoneOption() : null;
		if(combo != null) {
			combo.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (fireChanges) {
						// Old and new values differ only so that firePropertyChange actually
						// fires, since it sends nothing when they are equal; the event carries no
						// name.
						firePropertyChange(PROPERTY_DEFAULT_DATA_MODEL_NAME, true, false);
					}
				}
			});

			// Constraints are "column,row", so column 1 and row 1 stay empty as the 5-pixel gaps.
			add(new JLabel("Default data model"), "0,0");
			add(combo, "2,0");
		}

		add(new JLabel("Version (major.minor)"), "0,2");
		add(createVersionComponent(), "2,2");
	}

	private JPanel createVersionComponent() {
		// One listener shared by both fields reports any edit to either field as a
		// PROPERTY_VERSION change.
		final DocumentListener listener = new DocumentAdapter.Builder() {
			@Override
			protected void onUpdate(DocumentEvent e) {
				if(fireChanges) {
					firePropertyChange(PROPERTY_VERSION, true, false);
				}
			}
		}.all().build();

		majorVersionTextField.getDocument().addDocumentListener(listener);
		minorVersionTextField.getDocument().addDocumentListener(listener);

		JPanel versionPanel = new JPanel();
		versionPanel.setLayout(new FlowLayout());
		versionPanel.add(majorVersionTextField);
		versionPanel.add(new JLabel(" . "));
		versionPanel.add(minorVersionTextField);
		return versionPanel;
	}

	public synchronized void setDefaultDataModelName(String nameOfDefaultDataModel) {
		if(combo != null) {
			// suppress change events while the combo selection is set programmatically
			fireChanges = false;
			try {
				DataModelComboBoxes.setSelectedName(combo, nameOfDefaultDataModel);
			} finally {
				fireChanges = true;
			}
		}
	}

	public String getDefaultDataModelName() {
		if(combo != null) {
			return DataModelComboBoxes.getSelectedName(combo);
		} else {
			return null;
		}
	}

	public void setMajorVersion(int majorVersion) {
		fireChanges = false;
		try {
			// setText replaces the document content, firing removal and insertion events that the
			// cleared flag suppresses.
			this.majorVersionTextField.setText(String.valueOf(majorVersion));
		} finally {
			fireChanges = true;
		}
	}

	public int getMajorVersion() {
		final String majorVersionString = majorVersionTextField.getText();
		// Blank or whitespace-only text counts as 0, so an empty field reads the same as version
		// 0; otherwise "12" parses to 12.
		if (majorVersionString == null || majorVersionString.trim().length() == 0) {
			return 0;
		}
		else {
			return Integer.parseInt(majorVersionString);
		}
	}

	public void setMinorVersion(int minorVersion) {
		fireChanges = false;
		try {
			this.minorVersionTextField.setText(String.valueOf(minorVersion));
		} finally {
			fireChanges = true;
		}
	}

	public int getMinorVersion() {
		String minorVersionString = minorVersionTextField.getText();
		// Same blank-as-zero rule as getMajorVersion.
		if (minorVersionString == null || minorVersionString.trim().length() == 0) {
			return 0;
		}
		else {
			return Integer.parseInt(minorVersionString);
		}
	}
}
