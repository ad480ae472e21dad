package com.talnoro.ghTester.changemanagement.oslc;

import com.talnoro.cm.oslc.nls.GHMessages;
import com.talnoro.ghTester.changemanagement.CMIntegrationDetailsPresenter;
import com.talnoro.ghTester.mvp.AbstractPresenter;
import com.talnoro.utils.net.IDNUtils;

/**
 * <p>
 * Represents the presentation logic for OSLC integrations. Domain classes, such
 * as {@link OSLCCMIntegration} must be exposed through this class to the View.
 * </p>
 */
public class OSLCCMIntegrationPresenter extends AbstractPresenter implements
		CMIntegrationDetailsPresenter
{
	/*
	 * NOTE: This class is designed to work with the BeansObservables library;
	 * as such, the getter and setter names are not arbitrary and must conform
	 * to JavaBean naming conventions.
	 */
	public static final String NAME = "name"; //$NON-NLS-1$
	/**
	 * Each constant is a JavaBean property name and must match a getter/setter pair of this class.
	 * For example, "rootServicesDocumentURI" matches getRootServicesDocumentURI and
	 * setRootServicesDocumentURI. If a method is renamed but its constant is not, the view binding
	 * breaks.
	 */
	public static final String NAME_CONTROL_ENABLED = "nameControlEnabled"; //$NON-NLS-1$
	public static final String ROOT_SERVICES_DOCUMENT_URI = "rootServicesDocumentURI"; //$NON-NLS-1$
	public static final String ROOT_SERVICES_DOCUMENT_URI_CONTROL_ENABLED = "rootServicesDocumentURIControlEnabled"; //$NON-NLS-1$
	public static final String USERNAME = "username"; //$NON-NLS-1$
	public static final String USERNAME_CONTROL_ENABLED = "usernameControlEnabled"; //$NON-NLS-1$
	public static final String PASSWORD = "password"; //$NON-NLS-1$
	public static final String PASSWORD_CONTROL_ENABLED = "passwordControlEnabled"; //$NON-NLS-1$

	/**
	 * All state lives in the integration, and the presenter keeps no copy. A null integration
	 * fails on the first property access.
	 */
	private final OSLCCMIntegration integration;

	/**
	 * <p>
	 * Initialises a new instance with the given integration.
	 * </p>
	 *
	 * @param integration
	 */
	public OSLCCMIntegrationPresenter(final OSLCCMIntegration integration)
	{
		this.integration = integration;
	}

	public final String getName()
	{
		return this.integration.getName();
	}

	public final void setName(String name)
	{
		this.integration.setName(name);
	}

	public final boolean isNameControlEnabled()
	{
		// Always true, so the view never disables this control. The other *ControlEnabled getters
		// behave the same way.
		return true;
	}

	public final String getRootServicesDocumentURI()
	{
		// The integration stores the URI with its host encoded, and it is decoded only for
		// display. The setter below does the reverse, so the two calls must change together.
		return IDNUtils.decodeHostWithinURI(this.integration.getRootServicesDocumentURI());
	}

	public final void setRootServicesDocumentURI(final String rootServicesDocumentURI)
	{
		this.integration.setRootServicesDocumentURI(IDNUtils
				.encodeHostWithinURI(rootServicesDocumentURI));
	}

	public final boolean isRootServicesDocumentURIControlEnabled()
	{
		return true;
	}

	public final String getUsername()
	{
		return this.integration.getUsername();
	}

	public final void setUsername(final String username)
	{
		this.integration.setUsername(username);
	}

	public final String getPassword()
	{
		return this.integration.getPassword();
	}

	public final void setPassword(final String password)
	{
		this.integration.setPassword(password);
	}

	public final boolean isUsernameControlEnabled()
	{
		return true;
	}

	public final boolean isPasswordControlEnabled()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// A null name falls back to the default message text, giving "name (provider name)".
		// getProvider() must not return null here.
		return new StringBuilder(String.valueOf(
				this.integration.getName() == null ? GHMessages.OSLCCMIntegrationPresenter_name
						: this.integration.getName())).append(" (") //$NON-NLS-1$
				.append(this.integration.getProvider().getName())
				.append(")").toString(); //$NON-NLS-1$
	}
}
