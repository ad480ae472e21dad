/*
 * Builds the Recording Studio tab of an infrastructure component editor: a display colour chooser
 * above the panel supplied by the page contribution, all inside a scroll pane. Picking a colour
 * marks the editor dirty. applyChanges first lets the contribution apply its own edits, then
 * stores the chosen colour in the resource's recording settings under "colour".
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorFactory;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.ColorChooserButton;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RecordingStudioPage implements PageProvider {
    private final RecordingStudioPageContibution m_recordingConfig;
	public static final String TAB_NAME = GHMessages.RecordingStudioPage_recordingStudio;
	protected JComponent m_component;

	protected final InfrastructureComponentEditor m_viewer;

	protected ColorChooserButton m_button;

	public RecordingStudioPage(RecordingStudioPageContibution pageConfig, final InfrastructureComponentEditor viewer) {
		m_recordingConfig = pageConfig;
		m_viewer = viewer;
		// The GUI is built at construction, so getComponent always returns the same component;
		// m_viewer must be assigned first because X_buildGUI reads it.
		X_buildGUI(pageConfig);
	}

	private void X_buildGUI(RecordingStudioPageContibution pageConfig){
		// Columns are label, a 5-pixel gap, the button and a filler, in a single row; the "0,0"
		// and "2,0" cells below refer to this grid.
		JPanel panel = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED}}));
		panel.setBorder(SwingFactory.createTitledBorder(GHMessages.RecordingStudioPage_eventView));

		Color colorFromString = GeneralGUIUtils.getColorFromString(m_viewer.getResource().getColorString());

		// When the resource has no colour that can be parsed, the next colour from the factory is
		// assigned and the editor is marked dirty so that the colour gets saved.
		if (colorFromString == null) {
			colorFromString = OperationMonitorFactory.getInstance().getNextColour();
			m_viewer.fireDirty();
		}

		m_button = new ColorChooserButton(colorFromString);
		m_button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				m_viewer.fireDirty();
			}
		});
		m_button.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		m_button.setToolTipText(GHMessages.RecordingStudioPage_clickButton);

		panel.add(new JLabel(GHMessages.RecordingStudioPage_displayColour), "0,0");
		panel.add(m_button, "2,0");

		JPanel main = new JPanel(new BorderLayout());
		main.add(panel, BorderLayout.NORTH);
		main.add(pageConfig.getComponent(m_viewer), BorderLayout.CENTER);

		m_component = new JScrollPane(main);
	}

	@Override
	public JComponent getComponent() {
		return m_component;
	}

	@Override
	public void applyChanges() {
	    m_recordingConfig.applyChanges();

		Config config = m_viewer.getResource().getRecordingSettings();
		// A resource with no recording settings gets a new configuration, which is written back
		// below.
		if (config == null) {
			config = new SimpleXMLConfig();
		}

		String stringFromColor = GeneralGUIUtils.getStringFromColor(m_button.getSelectedColor());
		config.set("colour", stringFromColor); //$NON-NLS-1$
		m_viewer.getResource().setRecordingSettings(config);
	}

	@Override
	public String getName() {
		return TAB_NAME;
	}

}
