/*
 * Builds a small editor for the display colour of a recordable resource supplied by a resource
 * viewer. The constructor reads the resource's stored colour string into a colour chooser button
 * and registers the panel with the viewer under FIELD_CHANGED. Each button action then reports an
 * edit as a property change. Nothing is written to the resource until applyChanges converts the
 * button's current colour back into a string.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewers;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MonitorViewPart;
import com.talnoro.utils.genericGUI.ColorChooserButton;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RecordingStudioPanel extends JPanel {

	/**
	 * Serves both as the key used when registering with the viewer and as the property name fired
	 * on each button action.
	 */
	public static final String FIELD_CHANGED = "recordingStudioFieldChanged";

	private final AbstractRecordable m_resource;
	private final ColorChooserButton m_button;

	public RecordingStudioPanel(AbstractResourceViewer<? extends AbstractRecordable> resourceViewer) {
		m_resource = resourceViewer.getResource();

		AbstractResourceViewers.registerResourceChanger(resourceViewer, FIELD_CHANGED, this);

		// The colour is read only here, so a later change to the resource's colour string does not
		// reach the button.
		Color selectedColour = GeneralGUIUtils.getColorFromString(getResource().getColorString());

		m_button = new ColorChooserButton(selectedColour);
		m_button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Old and new values are both null, so listeners learn only that something
				// changed. Component.firePropertyChange skips an event only when both values are
				// non-null and equal, so this event is delivered every time.
				firePropertyChange(FIELD_CHANGED, null, null);
			}
		});
		m_button.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
		m_button.setToolTipText(GHMessages.RecordingStudioPanel_clickOnTheButton);

		// One filling column. The titled panel sits in preferred-height row 0, and row 1 takes up
		// the leftover height.
		setLayout(new TableLayout(new double[][] { { TableLayout.FILL },
				{ TableLayout.PREFERRED, TableLayout.FILL } }));
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		// The columns are the label, a 5 pixel gap, the button at its preferred width, and a
		// filling column that takes the spare width so the button does not stretch.
		JPanel panel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL },
				{ TableLayout.PREFERRED }}));
		panel.setBorder(BorderFactory.createTitledBorder(MonitorViewPart.LABEL));
		panel.add(new JLabel(GHMessages.RecordingStudioPanel_displayColour), "0,0");
		panel.add(m_button, "2,0");

		add(panel, "0,0");
		

	}

	/**
	 * This must be called to store the edit; if it is never called, the resource keeps its
	 * original colour string.
	 */
	public void applyChanges() {

		// Apply selected colour
		getResource().setColorString( GeneralGUIUtils.getStringFromColor(m_button.getSelectedColor()) );

	}

	public AbstractRecordable getResource() {
		return m_resource;
	}

}
