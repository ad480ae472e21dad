/*
 * Swing editor for an identity store resource: it asks the resource's identity template for a GUI
 * factory, builds a store panel from the resource's current settings, and returns that panel or an
 * empty one. Each change the panel reports marks the editor dirty. doSave writes the panel's
 * applied store and keystore field text back into the resource. getComponent must have built the
 * panel before doSave is called.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.project.core.Projects;
import com.talnoro.identity.IdentityGUIFactory;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.identity.IdentityTemplate;
import com.talnoro.identity.gui.IdentityStoreResourcePanel;
import com.talnoro.identity.gui.IdentityStoreResourcePanelEvent;
import com.talnoro.identity.gui.IdentityStoreResourcePanelListener;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class IdentityStoreEditableResourceEditor extends AbstractResourceViewer<IdentityStoreEditableResource> implements IdentityStoreResourcePanelListener{

	private IdentityStoreResourcePanel  identityStorePanel;


    public IdentityStoreEditableResourceEditor(final IdentityStoreEditableResource resource) {
        super(resource);
    }


    public void onIdentityStorePanelEvent(final IdentityStoreResourcePanelEvent event) {
    	// Any panel event marks the editor dirty; the event's contents are not inspected.
    	fireDirty();
	}

    @Override
    public JComponent getComponent(final Component parent) {
		final IdentityStoreEditableResource resource = getResource();
		// No panel is built when the resource has no store, which happens when a keystore location
		// is set but no store was assigned.
		if (resource != null && resource.getIdStore() != null){
	        final IdentityTemplate template = resource.getIdentityTemplate();

	        if (template != null) {

	            // the template supplies the panel for editing the store
	            final IdentityGUIFactory factory = template.createIdentityGUIFactory();
	            if (factory != null) {

					final String projectRoot = getResource().getProject().getProjectRootPath();
					// The panel is given the result of cloneIdentityStore rather than the
					// resource's own store, plus the raw location, project root, password and the
					// Projects resolver and relative values; the resource's store is only replaced
					// in doSave.
					identityStorePanel  = factory.createIdentityStorePanel(
							resource.getIdStore().cloneIdentityStore(),
							resource.getRawKeyStoreUrl(), 
							projectRoot,
							resource.getPassword(),
							Projects.resolver(getResource().getProject()),
							Projects.relative(getResource().getProject()));

					identityStorePanel.addIdentityStorePanelListener(this);
	            }
	        }

		}

        // Empty fallback when there is no store, template or factory.
        if (identityStorePanel == null) {
            return new JPanel();
        }
        return identityStorePanel.getPanel();
    }

    @Override
    public void doSave() {
    	final IdentityStoreEditableResource resource = getResource();
    	final IdentityStoreResource store = identityStorePanel.applyChanges();
    	resource.setIdStore(store);
    	// Setting the location through setKeyStoreUrl resolves its tags again, so the resolved
    	// copy follows the text entered in the panel.
    	resource.setKeyStoreUrl(identityStorePanel.getKeyStoreField().getText());
    }

	@Override
	public void dispose(){
		super.dispose();
		// The panel is null when getComponent fell back to an empty panel.
		if (identityStorePanel != null) {
			identityStorePanel.removeIdentityStorePanelListener(this);
		}
	}
}
