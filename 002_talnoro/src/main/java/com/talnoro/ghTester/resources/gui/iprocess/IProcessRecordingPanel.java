/*
 * Edits the recording settings of an iProcess connection resource: an EMS destination transport
 * and a topic string. The constructor takes the resource from the editor and builds a two-row form
 * whose broker selector and topic field start from the resource's stored values. Any change to
 * either control calls the editor's fireDirty, but the resource's properties change only when
 * applyChanges copies the topic text and the selected resource reference back into them.
 */
package com.talnoro.ghTester.resources.gui.iprocess;

import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.iprocess.IProcessConnectionDefinition;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.utils.genericGUI.BannerPanel;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class IProcessRecordingPanel extends JPanel {

	private ResourceSelectionPanel m_emsBroker;
	private JTextField m_topic;

	private final IProcessConnectionDefinition m_resource;
	private final IProcessConnectionEditor m_editor;

	public IProcessRecordingPanel(IProcessConnectionEditor editor, ResourceSelectionModel resourceSelectionModel) {
		m_editor = editor;
		// The resource is read once here and kept for the panel's lifetime, so both setup and
		// applyChanges act on this same object.
		m_resource = editor.getResource();

		X_setupGUI(resourceSelectionModel);
	}

	private void X_setupGUI(ResourceSelectionModel resourceSelectionModel) {
		m_emsBroker = createResourceSelection(resourceSelectionModel, m_resource.getProject());
		m_emsBroker.setResourceReference(m_resource.getProperties().getRecordingTransport());
		// The listener is added after setResourceReference, so loading the stored value cannot
		// reach it; only later selections mark the editor dirty.
		m_emsBroker.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() { //$NON-NLS-1$
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				m_editor.fireDirty();
			}
		});

		m_topic = new JTextField(m_resource.getProperties().getRecordingTopic());
		// Every insert, removal or attribute change in the topic text, including each keystroke,
		// marks the editor dirty.
		m_topic.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				m_editor.fireDirty();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				m_editor.fireDirty();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				m_editor.fireDirty();
			}
		});
		

		// Column 0 holds the labels at preferred width, column 1 is a 5-pixel gap and column 2
		// stretches the controls; rows 0 and 2 are separated by a 5-pixel gap, so cell "2,2" is
		// the topic field.
		double[][] size = {
				{ TableLayout.PREFERRED, 5, TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED }
		};

		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		setLayout(new TableLayout(size));
		
		add(new JLabel(GHMessages.IProcessRecordingPanel_emsBroker), "0,0"); //$NON-NLS-1$
		add(m_emsBroker, "2,0"); //$NON-NLS-1$

		add(new JLabel(GHMessages.IProcessRecordingPanel_iapTopic), "0,2"); //$NON-NLS-1$
		m_topic.setToolTipText(GHMessages.IProcessRecordingPanel_jmsTopicTooltip);
		add(m_topic, "2,2"); //$NON-NLS-1$
	}

	/**
	 * Creates the resource selection panel for the EMS broker.
	 * 
	 * @param resourceSelectionModel
	 *            the model supplying the component tree to select from
	 * @param project
	 *            the project containing the resources
	 * @return the resource selection panel
	 */
	public ResourceSelectionPanel createResourceSelection(ResourceSelectionModel resourceSelectionModel, Project project) {
		final ResourceSelectionPanelBuilder builder;

		final BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();

		bannerBuilder.text( GHMessages.IProcessRecordingPanel_selectEmsBrokerDescription);
		bannerBuilder.title( GHMessages.IProcessRecordingPanel_emsBrokerTitle);

		
		Component panelToDisable = this;
		// This panel itself is passed as the builder's first argument.
		builder = new ResourceSelectionPanelBuilder(panelToDisable, project);
		builder.setPhysicalRoot(true);

		builder.setUnfilteredModel(resourceSelectionModel.getComponentTreeModel());

		// The selector only accepts resources of type ems_destination_transport.
		builder.setSelectableTypes(Collections.singleton("ems_destination_transport")); //$NON-NLS-1$

		builder.setBanner(bannerBuilder);
		return builder.build();

	}
	
	public void applyChanges() {
		// Nothing else in this panel writes to the resource, so edits are lost unless this method
		// is called.
		m_resource.getProperties().setRecordingTopic(m_topic.getText());
		m_resource.getProperties().setRecordingTransport(m_emsBroker.getResourceReference());
	}
}
