/*
 * Builds the test editor preferences page: a colour for missing business descriptions, checkboxes
 * for HTML comment rendering and automatic resource restart, an action editor position with an
 * auto-apply option, and a nested timeout section. The constructor runs init before addListeners,
 * so loading stored values raises no change events. After that, every widget reports edits through
 * firePreferencesChanged. applyChanges writes each value to WorkspacePreferences or through
 * TestEditorPreferencesAccessor, then lets the timeout component save its own settings.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionEditorPosition;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestTreeBusinessViewCellRenderer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.ColorChooserButton;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TestEditorPreferences extends AbstractPreferencesEditor {
	
	/**
	 * Package-visible key, read with a default of false.
	 */
	final static String RESTART_RESOURCES_AUTOMATICALLY = "restart_resources_automatically";
	private final Project project;
	
	private final ColorChooserButton ccbMissing = new ColorChooserButton(TestTreeBusinessViewCellRenderer.DEFAULT_MISSING_COLOR);
	private final JCheckBox htmlComments = new JCheckBox(GHMessages.TestEditorPreferences_renderComment);
	private final JCheckBox restartResourcesCheckBox = new JCheckBox(GHMessages.TestEditorPreferences_restartRes);

	
	private final JCheckBox chkApplyChangesAutomatically = new JCheckBox(GHMessages.TestEditorPreferences_applyChanges);
	/**
	 * Holds ActionEditorPosition values, and applyChanges casts the selection back to that type.
	 */
	private final JComboBox cmbActionEditor = new JComboBox();
	/**
	 * One listener instance shared by most widgets; it only reports that something changed.
	 */
	private final PreferenceChangedListener prefChangedListener = new PreferenceChangedListener();
	/**
	 * Created lazily by getTimeoutComponent and shared by getComponent and applyChanges.
	 */
	private PreferencesEditorComponent timeoutComponent;
	
	private JPanel component;
	
	public TestEditorPreferences(Project project) {
		this.project = project;
		init();
		addListeners();
	}

	@Override
	public void applyChanges() {
		Color missingColor = ccbMissing.getSelectedColor();
		WorkspacePreferences.getInstance().setColorPreference("Workspace.missingBusinessDescriptionColor", missingColor);
		
		WorkspacePreferences.getInstance().setPreference("Workspace.renderCommentsAsHTML", htmlComments.isSelected());
		WorkspacePreferences.getInstance().setPreference(RESTART_RESOURCES_AUTOMATICALLY, restartResourcesCheckBox.isSelected());
		
		// Stores the enum constant's name(). The cast holds because init fills the model from
		// ActionEditorPosition.values().
		WorkspacePreferences.getInstance().setPreference("actionEditor", ((ActionEditorPosition)cmbActionEditor.getSelectedItem()).name());

		// The checkbox state is passed on even while the box is disabled.
		TestEditorPreferencesAccessor.applyChangesAutomatically(this.chkApplyChangesAutomatically.isSelected());
		
		// If the page was never shown, this call is what creates the timeout component.
		getTimeoutComponent().applyChanges();
	}

	@Override
	public JPanel getComponent() {
		if (component == null) {
			// Three columns (label, 5-pixel gap, fill) and five content rows at 0, 2, 4, 6 and 8.
			// A constraint such as 0,6,2,6 spans columns 0 to 2 within one row.
			component = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
			component.add(new JLabel(GHMessages.TestEditorPreferences_missingBusiness), "0, 0");
			component.add(ccbMissing, "2, 0");
			
			component.add(htmlComments, "0, 2");
			
			component.add(restartResourcesCheckBox, "0, 4");
			
			component.add(buildActionEditorSettingsPanel(), "0,6,2,6");
			
			component.add(getTimeoutComponent().getComponent(), "0,8,2,8");
		}
		return component;
	}

	@Override
	public Icon getIcon() {
		return ImageRegistry.getImage(SharedImages.TEST_SMALL);
	}

	@Override
	public String getDescription() {
		return GHMessages.TestEditorPreferences_testEditor;
	}

	private void init() {
		cmbActionEditor.setModel(new DefaultComboBoxModel(ActionEditorPosition.values()));
		// Runs before any listener exists, so the combo box's own action event from this selection
		// reaches no handler.
		cmbActionEditor.setSelectedItem(TestEditorPreferencesAccessor.getActionEditorPosition());
		ccbMissing.setSelectedColor(WorkspacePreferences.getInstance().getColourPreference("Workspace.missingBusinessDescriptionColor", TestTreeBusinessViewCellRenderer.DEFAULT_MISSING_COLOR));
		htmlComments.setSelected(WorkspacePreferences.getInstance().getPreference("Workspace.renderCommentsAsHTML", false));
		
		restartResourcesCheckBox.setSelected(WorkspacePreferences.getInstance().getPreference(RESTART_RESOURCES_AUTOMATICALLY, false));
		
		// Any stored string counts as enabled, whatever its text; only an absent key leaves the
		// box off.
		chkApplyChangesAutomatically.setSelected(WorkspacePreferences.getInstance().getPreference("applyChangesAutomatically", (String)null) != null);
	}

	private void addListeners() {
		ccbMissing.addActionListener(prefChangedListener);
		htmlComments.addActionListener(prefChangedListener);	
		
		restartResourcesCheckBox.addActionListener(prefChangedListener);
		
		// Besides reporting the change, disables the auto-apply option when the Popup position is
		// chosen. It does not clear the checkbox.
		cmbActionEditor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chkApplyChangesAutomatically.setEnabled(cmbActionEditor.getSelectedItem() != ActionEditorPosition.Popup);
				firePreferencesChanged(TestEditorPreferences.this);				
			}
		});
		
		chkApplyChangesAutomatically.addActionListener(prefChangedListener);
	}
	
	private JPanel buildActionEditorSettingsPanel() {
		// Label and combo box share row 0, and the auto-apply checkbox spans both columns in row
		// 2.
		double sizeTwo[][] = {{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		JPanel editorPanel = new JPanel(new TableLayout(sizeTwo));
		editorPanel.add(new JLabel(GHMessages.TestEditorPreferences_actionEditor), "0,0");
		editorPanel.add(cmbActionEditor, "1,0");
		editorPanel.add(this.chkApplyChangesAutomatically, "0,2,1,2");
		editorPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.TestEditorPreferences_actionEditorSetting));
		
		return editorPanel;
	}

	private PreferencesEditorComponent getTimeoutComponent() {
		if (timeoutComponent == null) {
			// The notifier forwards timeout edits to this editor's change event, tying the nested
			// component into the same apply cycle.
			timeoutComponent = new TimeoutComponent(new ChangeNotifier() {
				@Override
				public void fireChanged() {
					firePreferencesChanged(TestEditorPreferences.this);
				}}, project);
		}
		return timeoutComponent;
	}

	/**
	 * Marks this editor as changed on any action from a registered widget; the actual values are
	 * read later by applyChanges.
	 */
	private class PreferenceChangedListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			firePreferencesChanged(TestEditorPreferences.this);
		}
	}	
}
