/*
 * Edits the per-report CentraSite settings: which publication field results go to, and whether the
 * edited resource is the publisher's certification suite. Field names come from the governance
 * resource's own publishing fields if it defines them, or else from a system property, or else
 * from a built-in list. They are kept in a sorted combo box together with a "none" entry. setValue
 * records the checkbox state as the original. applyTo requests a certification change only when
 * the user has altered that state. A listener registered with CertificationSuiteRegistry under the
 * publisher name keeps the checkbox current, and dispose removes it.
 */
package com.talnoro.ghTester.gui.resultpublisher.centrasite;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherReportSettingsEditor;
import com.talnoro.ghTester.gui.workspace.actions.governance.GovernanceUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.centrasite.CentraSiteResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.centrasite.CentraSiteResultPublisherSettings;
import com.talnoro.ghTester.resources.publish.SupportsPublishing;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResource;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResourceManager;
import com.talnoro.ghTester.resources.registry.IRegistryResource;
import com.talnoro.ghTester.resources.registry.IRegistryResourceManager;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public final class CentraSiteResultPublisherReportSettingsPanel extends ResultPublisherReportSettingsEditor {
	/**
	 * Combo entry meaning "no publication field": applyTo turns it into null, and setValue turns
	 * null into it.
	 */
	private static final String NO_FIELD = GHMessages.CentraSiteResultPublisherReportSettingsPanel_none;

	private JComboBox m_fieldName;
	
	private JCheckBox m_isCertSuite;
	
	/**
	 * Publisher settings supplying the registry resource ID and asset key for the registry query,
	 * and the name used as the listener key.
	 */
	private final CentraSiteResultPublisherSettings m_settings;
	
	private final Project m_project;
	
	/**
	 * Resource being edited; its ID is compared with the certification suite ID. When it is null
	 * the checkbox is never selected by setValue.
	 */
	private final EditableResource m_resource;
	
	/**
	 * Checkbox state as last set by setValue or by the registry listener. applyTo compares the
	 * current state against it to detect a user change.
	 */
	private boolean m_isCertSuiteOriginal = false;
	
	public CentraSiteResultPublisherReportSettingsPanel(ResultPublisherDefinition publisher, Project project, EditableResource resource) {
		m_project = project;
		m_resource = resource;
		
		m_settings = (CentraSiteResultPublisherSettings)publisher.getSettings();
		X_initUI(publisher, project);
		
		// Registered under the publisher name, so only suite changes for this publisher reach the
		// listener; dispose must be called to unregister it.
		CertificationSuiteRegistry.getInstance(m_project).addVetoableChangeListener(m_settings.getName(), m_listener);
	}

	private void X_initUI(ResultPublisherDefinition publisher, Project project) {
		m_fieldName = new JComboBox();
		m_fieldName.setToolTipText(GHMessages.CentraSiteResultPublisherReportSettingsPanel_chooseTheField);
		
		m_isCertSuite = new JCheckBox(GHMessages.CentraSiteResultPublisherReportSettingsPanel_isCertTest);
		m_isCertSuite.addActionListener(X_createCertSuiteListener());
		
		// Must run after m_fieldName is created, because it installs the model on that combo box.
		populateComboBox(publisher, project);
		
		setLayout( new TableLayout(new double [][] {
						{5,		// Left Margin
						TableLayout.PREFERRED,
						5,
						TableLayout.FILL,
						5},
						{5, 	// Top Margin
						TableLayout.PREFERRED,
						5,		// Space between elements
						TableLayout.PREFERRED,
						5}
				}));
				
		add(new JLabel(GHMessages.CentraSiteResultPublisherReportSettingsPanel_publicationField), "1, 1");
		add(m_fieldName, "3, 1");
		// The checkbox spans the label and combo columns on the second row.
		add(m_isCertSuite, "1,3,3,3");
	}

	private ActionListener X_createCertSuiteListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only checking the box queries the registry; unchecking just changes local state,
				// which applyTo later reports.
				if(m_isCertSuite.isSelected()) {
					Window parent = SwingUtilities.getWindowAncestor(CentraSiteResultPublisherReportSettingsPanel.this);
					try {
						parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						X_setCertSuite();
					} finally {
						parent.setCursor(Cursor.getDefaultCursor());
					}
				}
			}
		};
	}

	/**
	 * Connects to the governance manager for the publisher's resource and asks which suite is
	 * registered for the asset key. If another suite is registered, the user must confirm the
	 * replacement, and any answer other than yes unchecks the box. When no manager is found,
	 * nothing is asked and the box stays checked. The manager is disconnected in the finally block
	 * even if the lookup throws.
	 */
	protected void X_setCertSuite() {
		IGovernanceRegistryResourceManager mgr = GovernanceUtils.getRegistryResourceManager(m_project, m_settings.getRegistryResourceId());
		if(mgr != null) {
			try {
				mgr.connect();
				
				String suiteId = mgr.getCertificationTestSuiteID(m_settings.getAssetKey());
				
				// Example: registry suite "A" and edited resource "B" trigger the prompt. No
				// prompt appears when no suite is registered, when the edited resource is null, or
				// when it is already the registered suite.
				if(suiteId != null && m_resource != null && !suiteId.equals(m_resource.getID())) {
					if(GeneralGUIUtils.showConfirmYesNo(
							GHMessages.CentraSiteResultPublisherReportSettingsPanel_registryEntry, 
							GHMessages.CentraSiteResultPublisherReportSettingsPanel_changeRegistered, 
							SwingUtilities.getWindowAncestor(CentraSiteResultPublisherReportSettingsPanel.this)) != GeneralGUIUtils.YES_OPTION) {
						m_isCertSuite.setSelected(false);
					}
				}
			} finally {
				mgr.disconnect();
			}
		}
	}
	
	private void populateComboBox(ResultPublisherDefinition publisher, Project project) {
		Collection<String> fieldNames = null;
		CentraSiteResultPublisherSettings settings = (CentraSiteResultPublisherSettings)publisher.getSettings();

		IRegistryResourceManager rrm = project.getRegistryResourceManager();
		if(rrm != null) {
			IRegistryResource res = rrm.getRegistryResource(settings.getRegistryResourceId());
			// Custom names are used only when all of these hold: the resource is a forwarding
			// resource, it wraps a governance resource, that resource's manager supports
			// publishing, and default fields are turned off.
			if(res instanceof IRegistryResource.ForwardingRegistryResource) {
				IRegistryResource.ForwardingRegistryResource fwRes = (IRegistryResource.ForwardingRegistryResource)res;
				if(fwRes.delegate() instanceof IGovernanceRegistryResource) {
					IGovernanceRegistryResource govRes = (IGovernanceRegistryResource)fwRes.delegate();
					IGovernanceRegistryResourceManager mgr = govRes.createManager();
					if(mgr instanceof SupportsPublishing && !govRes.isUsingDefaultFields()) {
						String fieldNamesStr = govRes.getPublishingFields();
						if(!(fieldNamesStr==null || fieldNamesStr.isEmpty())) {
							fieldNames = splitFieldNames(fieldNamesStr);
						}
					}
				}
			}
		}
		
		if(fieldNames == null) {
			// Fallback is the semicolon-separated system property "greenhat.centrasite.pubfields".
			fieldNames = splitFieldNames(System.getProperty("greenhat.centrasite.pubfields")); //$NON-NLS-1$
			// Both checks are needed: an unset property gives null, while an empty property gives
			// an empty list, because "".split yields one empty piece that is then skipped.
			if(fieldNames == null || fieldNames.size() == 0) {
				fieldNames = splitFieldNames("Functional-Requirements;Non-Functional-Requirements;Error-MessagesAndCodes;Usage-Examples;Release-Notes"); //$NON-NLS-1$
			}
		}
		
		// The sorted model drops duplicates, and NO_FIELD is sorted in with the rest rather than
		// appended last.
		SortedComboBoxModel model = new SortedComboBoxModel();
		for(String fieldName : fieldNames) {
			model.addElement(fieldName);
		}
		model.addElement(NO_FIELD);
		m_fieldName.setModel(model);
		// Selects whichever entry sorts first; with the built-in list that is
		// "Error-MessagesAndCodes", unless NO_FIELD sorts before it.
		m_fieldName.setSelectedIndex(0);
	}

	/**
	 * Splits on ';' and skips empty pieces, so "a;;b" gives [a, b]. It returns null for null input
	 * or when the split has no pieces, as ";;" does after trailing empties are dropped.
	 */
	private Collection<String> splitFieldNames(String fieldNames) {
		if(fieldNames!=null) {
			String[] array = fieldNames.split(";"); //$NON-NLS-1$
			if(array!=null && array.length>0) {
				ArrayList<String> list = new ArrayList<String>();
				for(String fieldName : array) {
					if(fieldName!=null && !fieldName.isEmpty()) {
						list.add(fieldName);
					}
				}
				return list;
			}
		}
		return null;
	}
	
	public void validateInput() throws GHException {
	}
	
	public void applyTo(ResultPublisherReportSettings reportSettings) {
		CentraSiteResultPublisherReportSettings settings = (CentraSiteResultPublisherReportSettings) reportSettings;
		String fieldName = m_fieldName.getSelectedItem().toString();
		settings.setPublicationField(NO_FIELD.equals(fieldName) ? null : fieldName);
		
		// When the box is left at its original state, the settings' certification-change value is
		// left untouched.
		if(m_isCertSuiteOriginal != m_isCertSuite.isSelected()) {
			settings.setChangeToCertificationSuite(m_isCertSuite.isSelected());
		}
	}
	
	public void setValue(ResultPublisherReportSettings reportSettings) {
		CentraSiteResultPublisherReportSettings settings = (CentraSiteResultPublisherReportSettings) reportSettings;
		if(settings.getPublicationField() == null) {
			m_fieldName.setSelectedItem(NO_FIELD);
		} else {
			// A saved field that is no longer in the list is still shown: addItem goes through the
			// sorted model's addElement, so it lands in order.
			if(!X_containsField(settings.getPublicationField())) {
				m_fieldName.addItem(settings.getPublicationField());
			}
			m_fieldName.setSelectedItem(settings.getPublicationField());
		}
		
		X_setCertSuiteState(CertificationSuiteRegistry.getInstance(m_project).getCertificationSuiteId(settings));
	}

	private void X_setCertSuiteState(String currentSuiteId) {
		boolean select = false;

		if(m_resource != null) {
			// Selected only when the edited resource's ID equals the current suite ID; a null
			// suite ID leaves it unselected.
			select = m_resource.getID().equals(currentSuiteId);
		}
		
		m_isCertSuiteOriginal = select;
		m_isCertSuite.setSelected(m_isCertSuiteOriginal);
	}	
	
	private boolean X_containsField(String publicationField) {
		SortedComboBoxModel model = (SortedComboBoxModel)m_fieldName.getModel();
		if(model.getIndexOf(publicationField) >= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Called with the suite ID that is about to be stored, and it never vetoes. Resetting both the
	 * checkbox and the original state stops a later applyTo from requesting a change that has
	 * already happened.
	 */
	private final VetoableChangeListener m_listener = new VetoableChangeListener() {
		public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
			X_setCertSuiteState((String)evt.getNewValue());
		}
	};

	/**
	 * Keeps entries unique and in ascending String order; every element must be a String, because
	 * of the casts below.
	 */
	private class SortedComboBoxModel extends DefaultComboBoxModel {
		@Override
		public void addElement(Object p_obj) {
			int total = getSize();
			if(getIndexOf(p_obj) >= 0) {
				return;
			}
			for (int i = 0; i < total; i++) {
				// String.compareTo is case-sensitive, so upper-case names sort before lower-case
				// ones. The item goes before the first element that is greater than it.
				if (((String) p_obj).compareTo((String) getElementAt(i)) < 0) {
					insertElementAt(p_obj, i);
					return;
				}
			}
			// Appended when no existing element is greater, including when the model is empty.
			super.addElement(p_obj);
		}
	}
	

	@Override
	public void dispose() {
		CertificationSuiteRegistry.getInstance(m_project).removeVetoableChangeListener(m_settings.getName(), m_listener);
	}
}
