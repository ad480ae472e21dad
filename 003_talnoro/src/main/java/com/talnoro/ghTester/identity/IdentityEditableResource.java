/*
 * Wraps an IdentityResource as a project resource that can be edited, saved and restored, and
 * builds its one-line display text. The wrapped identity is replaced only through the setter,
 * which refuses null, and saving and restoring hand the config straight to it. The description
 * reads the settings block that matches the identity type, and for LTPA it also looks up the
 * provider resource in the project's application model.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.CertificateSettings;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.IdentityType;
import com.talnoro.identity.RACFSettings;
import com.talnoro.identity.SshSettings;
import com.talnoro.identity.UserSettings;
import com.talnoro.ltpa.LTPASettings;
import com.talnoro.utils.StringUtils;

public class IdentityEditableResource extends AbstractEditableResource implements EditableResourceDescriptor {
	/**
	 * Item type string that the registries compare against to pick out identity items.
	 */
	static public final String               TEMPLATE_TYPE = "identity_resource";                                                                   //$NON-NLS-1$
	
	/**
	 * Starts as a new identity, so the getters never see null before a restore or a set.
	 */
	private IdentityResource m_wrappedResource = new IdentityResource();
	
	public IdentityEditableResource(Project project) {
		super(project);
	}

	public IdentityResource getIdentityResource() {
		return m_wrappedResource;
	}

	public void setIdentityResource(IdentityResource resource) {
		if (resource == null) {
			throw new IllegalArgumentException(GHMessages.IdentityEditableResource_cannotSetANull);
		}
		
		m_wrappedResource = resource;
	}
	
	@Override
	public EditableResource create(Project project) {
		return new IdentityEditableResource(project);
	}

	@Override
	public String getDisplayDescription() {
		// Builds the name, then " - ", the type, the identity label, and the settings inside " [ "
		// and " ]". The name prefix is dropped when the name is blank or null.
		final StringBuilder b = new StringBuilder();
		IdentityType type = m_wrappedResource.getType();
		if( ! StringUtils.isBlankOrNull( m_wrappedResource.getName() ) ) {
			b.append( m_wrappedResource.getName() ).append( " - " ); //$NON-NLS-1$
		}
		b.append(type.toString());
		b.append( GHMessages.IdentityEditableResource_identity );
		b.append(" [ "); //$NON-NLS-1$
		// Any other type adds nothing between the brackets.
		switch (type) {
			case USER:
				UserSettings us = m_wrappedResource.getUserSettings();
				b.append(us.toString());
				break;
			case CERTIFICATE:
				CertificateSettings cs = m_wrappedResource.getCertificateSettings();
				b.append(cs.toString());
				break;
			case SSH:
				SshSettings ssh = m_wrappedResource.getSshSettings();
				b.append(ssh.toString());
				break;
			case RACF:
				RACFSettings racf = m_wrappedResource.getRACFSettings();
				b.append(racf.toString());
				break;
			case LTPA:
				LTPASettings ltpa = m_wrappedResource.getLtpaSettings();
				b.append(ltpa.toString())
				 .append(" Provider=") //$NON-NLS-1$
				 .append(String.valueOf(getProject().getApplicationModel().getEditableResource(ltpa.getResourceId())));
				break;
			default:
				break;
		}
		b.append(" ]");//$NON-NLS-1$
		return b.toString();
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	public ResourceViewer<IdentityEditableResource> getResourceViewer() {
		return new IdentityEditableResourceEditor(this);
	}

	@Override
	public void saveResourceState(Config config) {
		m_wrappedResource.saveState(config);
	}
	
	@Override
	public void restoreResourceState( Config config, ResourceDeserialisationContext context ) {
		m_wrappedResource.restoreState(config);
	}
}
