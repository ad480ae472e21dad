/*
 * Swing action, named and iconed from the message bundle and the archive policy label's icon, that
 * opens SuiteRunHistoryDialog. When run, it asks the provider for the current resource and passes
 * that resource's ID to the dialog, or opens the dialog without an ID.
 */
package com.talnoro.ghTester.suite.archive.policies.ui;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.lang.Provider;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ModifySuiteRunArchivePolicyAction extends AbstractAction {

	private final Project m_project;
	private final Component m_parent;
	private final Provider<EditableResource> m_provider;

	public ModifySuiteRunArchivePolicyAction(Component parent, Project project, Provider<EditableResource> provider) {
		super(GHMessages.ModifySuiteRunArchivePolicyAction_modifySuiteArchivePolicies,
				GeneralGUIUtils.getIcon(SuiteRunArchivePolicyLabel.ICON_PATH_ON));
		m_project = project;
		m_parent = parent;
		m_provider = provider;
		putValue(SHORT_DESCRIPTION, GHMessages.ModifySuiteRunArchivePolicyAction_modifySuiteRunArchivePolicies);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		EditableResource resource;
		// The provider is queried on each run; a null provider or a null resource falls back to
		// the dialog without an ID.
		if (m_provider != null && (resource = m_provider.get()) != null) {
			SuiteRunHistoryDialog.showDialog(m_parent, m_project, resource.getID());
		} else {
			SuiteRunHistoryDialog.showDialog(m_parent, m_project);
		}
	}
}
