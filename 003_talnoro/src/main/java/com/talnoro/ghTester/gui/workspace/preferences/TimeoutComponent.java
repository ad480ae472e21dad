/*
 * Preferences panel with two integer fields for the subscriber timeout and the timeout tolerance.
 * Both fields are created during field initialization, each with a document listener that calls
 * changeNotifier.fireChanged on every edit. The constructor then lays them out and loads the
 * stored values through TestEditorPreferencesAccessor. applyChanges writes the field text back
 * under the same keys the accessor reads.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.swing.SwingFactory;

import info.clearthought.layout.TableLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

class TimeoutComponent implements PreferencesEditorComponent {

	private static final String TIMEOUT_TOOLTIP = GHMessages.TimeoutComponent_0;
	private final WorkspacePreferences preferences = WorkspacePreferences.getInstance();
	private final ChangeNotifier		changeNotifier;
	private final JPanel				component;
	/**
	 * Field initializers run before the constructor body, so changeNotifier is still null here;
	 * the listener reads it only when an edit happens, which is after assignment.
	 */
	private final JTextComponent		timeoutTextField				= buildIntegerTextField(TIMEOUT_TOOLTIP);
	private final JTextComponent		toleranceTextField				= buildIntegerTextField(GHMessages.GeneralPreferences_useValueToSpecify);

	TimeoutComponent(ChangeNotifier changeNotifier, Project project) {
		// Must be assigned before init(), because setting the field text there fires the document
		// listeners that call changeNotifier.
		this.changeNotifier = changeNotifier;
		this.component = build();
		init();
	}

	@Override
	public JPanel getComponent() {
		return component;
	}

	@Override
	public void applyChanges() {
		// Field text is stored as-is, so an empty field is saved as an empty string.
		preferences.setPreference(TestEditorPreferencesAccessor.TIMEOUT_PREFERENCE, timeoutTextField.getText());
		preferences.setPreference(TestEditorPreferencesAccessor.TIMEOUT_TOLERANCE_PREFERENCE, toleranceTextField.getText());
	}

	private JPanel build() {
		// The columns are label, 5 px gap, field, 5 px gap, unit label, and the rows are separated
		// by a 10 px gap.
		JPanel component = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED, 10, TableLayout.PREFERRED } }));

		// Constraints are "column,row"; columns 1 and 3 and row 1 are gap cells, so components sit
		// in columns 0, 2, 4 of rows 0 and 2.
		component.add(buildLabel(GHMessages.TimeoutComponent_1, TIMEOUT_TOOLTIP), "0,0");
		component.add(timeoutTextField, "2,0");
		// The same unit label text follows both fields.
		component.add(new JLabel(GHMessages.TimeoutComponent_2), "4,0");
		component.add(buildLabel(GHMessages.TimeoutComponent_3, GHMessages.GeneralPreferences_useValueToSpecify), "0,2");
		component.add(toleranceTextField, "2,2");
		component.add(new JLabel(GHMessages.TimeoutComponent_2), "4,2");

		component.setBorder(SwingFactory.createTitledBorder(GHMessages.TimeoutComponent_5));

		return component;
	}

	private JLabel buildLabel(String text, String toolTip) {
		JLabel label = new JLabel(text);
		label.setToolTipText(toolTip);
		return label;
	}

	private JTextField buildIntegerTextField(String tooltip) {
		JTextField textField = new IntegerTextField();
		textField.setToolTipText(tooltip);
		textField.getDocument().addDocumentListener(new DocumentListenerAllAdapter() {
			@Override
			public void update(DocumentEvent e) {
				changeNotifier.fireChanged();
			}
		});
		return textField;
	}

	private void init() {
		// Each setText triggers the document listener, so loading values also reports a change to
		// changeNotifier.
		timeoutTextField.setText(TestEditorPreferencesAccessor.getTimeout());
		toleranceTextField.setText(TestEditorPreferencesAccessor.getTimeoutTolerance());
	}
}
