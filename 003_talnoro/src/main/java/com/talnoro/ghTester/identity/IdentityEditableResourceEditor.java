/*
 * Edits an identity resource in a panel. getComponent builds an IdentityResourcePanel over the
 * resource's project, loads the current identity into it and marks the editor dirty on each panel
 * change. doSave copies the panel's value back into the resource.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.project.core.Projects;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.gui.IdentityResourcePanel;
import com.talnoro.lang.ProviderWithParam;
import com.talnoro.tags.gui.components.PasswordTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.PasswordWithTagAwarePanel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class IdentityEditableResourceEditor extends AbstractResourceViewer<IdentityEditableResource> {

	private IdentityResourcePanel m_panel;
	
	public IdentityEditableResourceEditor(IdentityEditableResource resource) {
		super(resource);
	}

	@Override
	protected JComponent getComponent(Component parent) {
		AuthenticationManager am = AuthenticationManager.getInstance();
		m_panel = new IdentityResourcePanel(am,Projects.resolver(getResource().getProject()),Projects.relative(getResource().getProject()),new ProviderWithParam<GHTextComponent>() {
			
			@Override
			public GHTextComponent get(boolean isPassword, Object passwordPanel) {
				// Password fields are tied to the given panel, which must be a
				// PasswordWithTagAwarePanel; other fields get a scrolling tag-aware field over the
				// resource's tag store.
				if(isPassword) {
					return new PasswordTagAwareTextField(getResource().getTagDataStore(), (PasswordWithTagAwarePanel)passwordPanel);
				}
				return new ScrollingTagAwareTextField(getResource().getTagDataStore());
			}
			
			@Override
			public GHTextComponent get() {
				return new ScrollingTagAwareTextField(getResource().getTagDataStore());
			}
			
			
		}, new PasswordWithTagAwarePanel.TagNameValidator() {
			
			@Override
			public boolean tagExists(String tagName) {
				return getResource().getTagDataStore().contains(tagName);
			}
		});
		// The value is loaded before the listener is attached, so change events raised by loading
		// it do not mark the editor dirty.
		m_panel.setValue(getResource().getIdentityResource());
		m_panel.addPropertyChangeListener("idpanelchanged", new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				fireDirty();
			}


		});
		return m_panel;
	}

	@Override
	public void doSave() {
		// Uses the panel built in getComponent, so that method must have run first.
		getResource().setIdentityResource(m_panel.getValue());
	}

	@Override
	public void dispose() {
		super.dispose();
	}

}
