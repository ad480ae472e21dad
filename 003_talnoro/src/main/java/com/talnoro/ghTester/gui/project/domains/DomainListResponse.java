/*
 * Holds the result of requesting a domain list: the list itself, a message string, or a flag that
 * authentication is required. canCreateNewDomain reports true only when a list is present and that
 * list allows domain creation.
 */
package com.talnoro.ghTester.gui.project.domains;

import com.greenhat.vie.comms1.domain.DomainList;

public class DomainListResponse
{
	private final DomainList domainList;
	private final String message;
	private boolean isAuthenticationRequired;

	public DomainListResponse(DomainList domainList)
	{
		this.domainList = domainList;
		this.message = null;
	}

	public DomainListResponse(String message)
	{
		this.domainList = null;
		this.message = message;
	}

	private DomainListResponse(boolean isAuthenticationRequired)
	{
		// Chains to the message constructor with null, so both the list and the message are null.
		// Only this path sets the flag true.
		this((String)null);
		this.isAuthenticationRequired = isAuthenticationRequired;
	}

	public static DomainListResponse authenticationRequired()
	{
		return new DomainListResponse(true);
	}

	public DomainList getDomainList()
	{
		return domainList;
	}

	public String getMessage()
	{
		return message;
	}

	public boolean canCreateNewDomain()
	{
		if(domainList != null && domainList.isIsDomainCreationAvailable())
		{
			return true;
		}
		return false;
	}

	public boolean isAuthenticationRequired()
	{
		return isAuthenticationRequired;
	}

}
