package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.project.core.Project;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.border.Border;

/**
 * A transport and formatter panel whose transport comes from another project resource (such as
 * the request that a reply answers) chosen in a combo box: subclasses list the resources and work
 * out the transport and formatter of the one chosen.
 */
public abstract class ProjectResourceFormatterPanel extends TransportAndFormatterPanel {

	private static final long serialVersionUID = 1L;

	private JComboBox<Object> m_jcbProjectResources;
	private final ResourceEditor m_editor = new ResourceEditor();

	public ProjectResourceFormatterPanel(Project project) {
		super(project);
	}

	/**
	 * @return the combo box of the resources, created on first use
	 */
	@SuppressWarnings("unchecked")
	protected JComboBox<Object> getJcbProjectResources() {
		if (m_jcbProjectResources == null) {
			initialiseJcbProjectResources();
		}
		return m_jcbProjectResources;
	}

	/**
	 * Creates the combo box over {@link #buildComboBoxModel()}; choosing a resource calls
	 * {@link #resourceSelected(String)}.
	 */
	@SuppressWarnings("unchecked")
	protected void initialiseJcbProjectResources() {
		m_jcbProjectResources = new JComboBox<Object>(buildComboBoxModel());
		m_jcbProjectResources.addActionListener(e -> resourceSelected((String) m_jcbProjectResources.getSelectedItem()));
	}

	/** @return the ids of the resources to choose from */
	@SuppressWarnings("rawtypes")
	protected abstract DefaultComboBoxModel buildComboBoxModel();

	/** Sets the transport and formatter from the resource just chosen. */
	protected abstract void resourceSelected(String resourceID);

	public String getResourceID() {
		return (String) getJcbProjectResources().getSelectedItem();
	}

	/**
	 * Chooses the resource and takes its transport and formatter, even when it was chosen already.
	 */
	public void setResource(String resourceID) {
		if (resourceID != null && resourceID.equals(getJcbProjectResources().getSelectedItem())) {
			resourceSelected(resourceID);
		} else {
			getJcbProjectResources().setSelectedItem(resourceID);
		}
	}

	/**
	 * The transport follows the chosen resource, so it is not set directly.
	 */
	@Override
	public void setTransportID(String transportID) {
	}

	@Override
	protected void setInvalidTransportTooltip(String tooltip) {
		getJcbProjectResources().setToolTipText(tooltip);
	}

	/** @return what marks the chosen resource as valid or not */
	protected ResourceEditor getEditor() {
		return m_editor;
	}

	/**
	 * Outlines the resource combo box in red while its choice is not valid.
	 */
	protected class ResourceEditor {
		private Border m_validBorder;
		private boolean m_valid = true;

		public void setValid(boolean valid) {
			if (valid != m_valid) {
				if (!valid) {
					m_validBorder = getJcbProjectResources().getBorder();
					getJcbProjectResources().setBorder(BorderFactory.createLineBorder(Color.RED));
				} else {
					getJcbProjectResources().setBorder(m_validBorder);
				}
				m_valid = valid;
			}
		}
	}
}
