/*
 * Preferences editor page for virtualization: a combo box choosing the default MQ stubbing mode
 * and a pass-through panel built from the tag data store. The constructor builds the layout,
 * selects the current default, and only then attaches the edit notifier, so loading the initial
 * state happens before edits are watched. applyChanges stores the selected mode as the
 * MqStubbingMode default and delegates the rest to the pass-through panel.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.virtualization.MqStubbingMode;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class VirtualizationPreferences extends AbstractPreferencesEditor {

	/**
	 * Static, so the icon is loaded once and shared by every instance.
	 */
	private final static Icon 				ICON = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/stub.png");

	/**
	 * Lists every MqStubbingMode value in declaration order; the renderer and applyChanges cast
	 * items back to that type.
	 */
	private final JComboBox<MqStubbingMode>	jcbMqDefaultStubMode 		= new JComboBox<>(MqStubbingMode.values());
	private final DefaultPassThorughPreferencesPanel passThroughPanel;

	private final JPanel panel = new JPanel();

	public VirtualizationPreferences(TagDataStore datastore) {
		// Created before build(), which adds it to the panel.
		passThroughPanel = new DefaultPassThorughPreferencesPanel(datastore);
		build();
		setState();
		addListeners();
	}

	/* (non-Javadoc)
	 * @see com.talnoro.preferences.AbstractPreferencesEditor#getIcon()
	 */
	@Override
	public Icon getIcon() {
		return ICON;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.preferences.AbstractPreferencesEditor#getDescription()
	 */
	@Override
	public String getDescription() {
		return GHMessages.VirtualizationPreferences_virtualzation;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.preferences.AbstractPreferencesEditor#getComponent()
	 */
	@Override
	public JPanel getComponent() {
		return panel;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.preferences.AbstractPreferencesEditor#applyChanges()
	 */
	@Override
	public void applyChanges() {
		// The selection is always one of the enum values the combo was built with, so the cast
		// holds.
		MqStubbingMode.setDefault((MqStubbingMode) jcbMqDefaultStubMode.getSelectedItem());
		passThroughPanel.applyChanges();
	}

	private void build() {
		// One filling column; rows are the transport panel at preferred height, a 5 px gap, then
		// the pass-through panel taking the remaining space.
		panel.setLayout(new TableLayout(new double[][]{
				{TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.FILL},
		}));

	    new JLabel(GHMessages.VirtualizationPreferences_whenAStubIsCreated);

	    panel.add(buildTransportPanel(), 			"0,0");
	    panel.add(passThroughPanel, 		"0,2");
	    passThroughPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.VirtualizationPreferences_passThrough));
   }

	private JPanel buildTransportPanel() {
		// Columns: label at preferred width, 5 px gap, then the combo box filling the rest.
		JPanel transportSettings = new JPanel(new TableLayout(new double[][]{
				{TableLayout.PREFERRED,             5,      TableLayout.FILL},
				{TableLayout.PREFERRED},
		}));
		transportSettings.setBorder(SwingFactory.createTitledBorder(GHMessages.VirtualizationPreferences_transports));

		transportSettings.add(new JLabel(GHMessages.VirtualizationPreferences_defaultWebsphereMQ),	"0,0");
		transportSettings.add(jcbMqDefaultStubMode,				"2,0");

		// Renders each mode by getDescription instead of toString, passing that string to the
		// default renderer.
		jcbMqDefaultStubMode.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
				String strValue = ((MqStubbingMode)value).getDescription();
				return super.getListCellRendererComponent(list, strValue, index, isSelected, hasFocus);
			}
		});

		return transportSettings;
	}

	private void setState() {
		// getDefault returns one of the enum values, so it matches an entry in the combo.
		jcbMqDefaultStubMode.setSelectedItem(MqStubbingMode.getDefault());
	}

	private void addListeners() {
		// On each edit the EditNotifier detects within panel, reports this editor as the changed
		// preferences source.
		EditNotifier.create(new EditNotifier.OnEditHandler() {

			@Override
			public void onEdit() {
				firePreferencesChanged(VirtualizationPreferences.this);
			}

		},panel);
	}
}
