/*
 * Lets the user pick an identity resource from the project and remembers the choice as an id. The
 * selection panel is created lazily on the first getSelectorComponent call. Until then, and
 * whenever restoreState runs, the id is held in m_id and pushed into the panel once it exists.
 * Reads of the selection go through X_getSelectedID, which refreshes m_id from the panel when
 * there is one.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.ssl.CertificateIdentitySelectionPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.IdentityStoreResource;

import java.awt.Component;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Implementation of the IdentityProvider; this delegates to the CertificateIdentitySelectionPanel
 */
public class IdentityEditableResourceIdentityProvider implements IdentityProvider {

	private CertificateIdentitySelectionPanel m_selector;
	private final Project m_project;
	private String m_id;
	
	public IdentityEditableResourceIdentityProvider(Project project) {
		m_project = project;
	}
	
	public IdentityResource getSelectedIdentity() {
		String id = X_getSelectedID();
		if (id != null) {
			// Returns null when no id is selected or when the application model has no resource
			// with that id.
			IdentityEditableResource ier = (IdentityEditableResource) m_project.getApplicationModel().getEditableResource(id);
			if (ier != null) {
				return ier.getIdentityResource();
			}
		}
		return null;
	}

	public IdentityStoreResource getStore(String storeID) {
		// Returns null when no resource with storeID exists.
		IdentityStoreEditableResource editableResource = (IdentityStoreEditableResource)m_project.getApplicationModel().getEditableResource(storeID);
		if(editableResource != null) {
			return editableResource.getIdStore();
		}
		return null;
	}

	@Override
	public String getSelectorComponentLabel() {
		return GHMessages.IdentityEditableResourceIdentityProvider_identity;
	}

	@Override
	public Component getSelectorComponent(IAdaptable input) {
		// The panel is created only once, so adapters from the input of later calls are not used.
		if (m_selector == null) {
			ComponentTreeModel model = input.getAdapter(ComponentTreeModel.class);
			ApplicationModelUIStateModel stateModel = input.getAdapter(ApplicationModelUIStateModel.class);
			m_selector = new CertificateIdentitySelectionPanel(m_project,model,stateModel);
			m_selector.setSelectedIdentityResourceReferenceID(m_id);
		}
		return m_selector;
	}


	@Override
	public void saveState(Config config) {
		String id = X_getSelectedID();
		// With no selection the key is not written, leaving any earlier identityID in the config
		// as it was.
		if (id != null) {
			config.set("identityID", id); //$NON-NLS-1$
		}
	}

	@Override
	public void restoreState(Config config) {
		m_id = config.getString("identityID"); //$NON-NLS-1$
		if (m_selector != null) {
			m_selector.setSelectedIdentityResourceReferenceID(m_id);
		}
	}
	
	private String X_getSelectedID() {
		if (m_selector != null) {
			m_id = m_selector.getSelectedIdentityEditableResourceID();
		}
		return m_id;
	}

	
}
