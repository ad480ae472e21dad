/*
 * Lets the user pick a registry resource and a governance asset for a CentraSite result publisher,
 * and copies that choice to and from the publisher settings. The browse button opens a
 * RegistryBrowserDialog, and its result updates three things together: the stored resource ID, the
 * read-only text field and the asset selection panel. loadSettings fills these from saved
 * settings, and saveSettings writes them back. isValidInput accepts the input only when both a
 * resource ID and an asset are present.
 */
package com.talnoro.ghTester.gui.resultpublisher.centrasite;

import com.talnoro.ghTester.gui.registry.RegistryBrowserDialog;
import com.talnoro.ghTester.gui.registry.RegistryCurrentSelectionPanel;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherEditor;
import com.talnoro.ghTester.gui.workspace.actions.governance.GovernanceUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherSettings;
import com.talnoro.ghTester.project.resultpublisher.centrasite.CentraSiteResultPublisherSettings;
import com.talnoro.ghTester.resources.registry.GovernanceAsset;
import com.talnoro.ghTester.resources.registry.IRegistryResource;

import info.clearthought.layout.TableLayout;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class CentraSiteResultPublisherEditorPanel extends ResultPublisherEditor {

	private RegistryCurrentSelectionPanel m_assetPanel;
	
	private JTextField m_resource;
	
	/**
	 * ID of the chosen registry resource; the text field shows only a readable description, so
	 * this is the value saved and passed to the dialog. It stays null until loadSettings runs or
	 * the dialog returns a choice.
	 */
	private String m_resourceId = null;

	public CentraSiteResultPublisherEditorPanel(Project project) {
		super(project);
		
		X_initUI();
	}

	private void X_initUI() {
		m_resource = new JTextField();
		// Read-only so the resource can change only through the browse dialog, which keeps the
		// displayed text and m_resourceId in step.
		m_resource.setEditable(false);
		JButton browse = new JButton(GHMessages.CentraSiteResultPublisherEditorPanel_browse);
		browse.addActionListener(X_createBrowseActionListener());
		
		m_assetPanel = new RegistryCurrentSelectionPanel(null);

		// Columns are margin 5, label, gap 5, stretching text field, gap 2, button, margin 5. Rows
		// are margin, resource row, gap, asset row, margin.
		double[][] size = {
			{5, TableLayout.PREFERRED, 5, TableLayout.FILL, 2, TableLayout.PREFERRED, 5},
			{5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5}};
		setLayout(new TableLayout(size));
		
		add(new JLabel(GHMessages.CentraSiteResultPublisherEditorPanel_registryRes), "1, 1");
		add(m_resource, "3, 1");
		add(browse, "5, 1");
		// "1,3,5,3" spans the asset panel from the label column to the button column on the second
		// content row.
		add(m_assetPanel.getComponent(), "1,3,5,3");
	}

	private ActionListener X_createBrowseActionListener() {
		return new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				Window parent = SwingUtilities.getWindowAncestor(CentraSiteResultPublisherEditorPanel.this);
				try {
					// The wait cursor stays up while the dialog is built and shown, and the
					// finally block restores the default cursor even if the dialog throws.
					parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// The current resource ID and asset key are passed in so the dialog can start
					// from the existing choice; either may be null.
					RegistryBrowserDialog dlg = new RegistryBrowserDialog(
							parent, 
							getProject(),
							m_resourceId, 
							(m_assetPanel.getSelection() == null)? null : m_assetPanel.getSelection().getKey());
					dlg.setVisible(true);
					// Cancelling leaves the ID, text and asset exactly as they were.
					if(!dlg.wasCancelled()) {
						GovernanceAsset asset = dlg.getSelectedAsset();
						IRegistryResource resource = dlg.getSelectedRegistryResource();
						
						m_resourceId = resource.getID();
						m_resource.setText(resource.getSelfDescribingDescription());
						m_assetPanel.setSelection(asset);
					}
				} finally {
					parent.setCursor(Cursor.getDefaultCursor());
				}
			}
		};
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.gui.resultpublisher.ResultPublisherEditor#loadSettings(com.talnoro.ghTester.project.resultpublisher.ResultPublisherSettings)
	 */
	@Override
	public void loadSettings(ResultPublisherSettings pubSettings ) {
		
		CentraSiteResultPublisherSettings settings = (CentraSiteResultPublisherSettings) pubSettings;
		
		m_resourceId = settings.getRegistryResourceId();
		// The shown name is looked up again from the ID rather than taken from the name stored in
		// the settings.
		m_resource.setText(GovernanceUtils.getResourceNameFromId(getProject(), m_resourceId));
		m_assetPanel.setSelection(GovernanceUtils.getGovernanceAsset(getProject(), settings.getRegistryResourceId(), settings.getAssetKey()));
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.gui.resultpublisher.ResultPublisherEditor#saveSettings(com.talnoro.ghTester.project.resultpublisher.ResultPublisherSettings)
	 */
	@Override
	public void saveSettings( ResultPublisherSettings pubSettings ) {

		CentraSiteResultPublisherSettings settings = (CentraSiteResultPublisherSettings) pubSettings;
		
		// Each asset field falls back to null when no asset is selected, so an empty selection
		// clears all three stored values.
		settings.setAssetKey((m_assetPanel.getSelection() == null)? null : m_assetPanel.getSelection().getKey());
		settings.setAssetName((m_assetPanel.getSelection() == null)? null : m_assetPanel.getSelection().getName());
		settings.setAssetTypeName((m_assetPanel.getSelection() == null)? null : m_assetPanel.getSelection().getType());
		settings.setRegistryResourceId(m_resourceId);
		// The saved resource name is whatever the field shows: the dialog's description after
		// browsing, or the looked-up name after loadSettings.
		settings.setRegistryResourceName(m_resource.getText());
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.gui.resultpublisher.ResultPublisherEditor#isValidInput()
	 */
	@Override
	public boolean isValidInput() {
		if(m_resourceId != null && m_assetPanel.getSelection() != null) {
			return true;
		}
		
		return false;
	}
}
