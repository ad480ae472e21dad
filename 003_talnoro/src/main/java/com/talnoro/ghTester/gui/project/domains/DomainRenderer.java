/*
 * Turns domain list cells into display text. A null value shows a status message that starts as
 * the loading text. The two marker objects show fixed captions, a Domain shows its name, and any
 * other value shows its toString. setNullSelectionMessage changes the null text later.
 * isNullOrPresetDomainSelection reports whether a selection is empty or one of the markers rather
 * than a real value.
 */
package com.talnoro.ghTester.gui.project.domains;

import com.talnoro.ghTester.nls.GHMessages;
import com.greenhat.vie.comms1.domain.Domain;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class DomainRenderer extends DefaultListCellRenderer
{
	private static final String INITIAL_STATUS_MESSAGE = GHMessages.DomainRenderer_loading;
	private static final String DEFAULT_STATUS_MESSAGE = GHMessages.DomainRenderer_noDomain;
	public static final String NO_DOMAINS = GHMessages.DomainRenderer_noDominExist;
	/**
	 * The markers are matched by identity (==), so only these exact instances get their captions.
	 */
	public static final Object NEW_DOMAIN_ITEM = new Object();
	public static final Object AUTHENTICATION_NEEDED = new Exception();

	private String nullSelectionMessage = INITIAL_STATUS_MESSAGE;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		String toDisplay;
		if(value == null)
		{
			toDisplay = nullSelectionMessage;
		}
		else if(value == AUTHENTICATION_NEEDED)
		{
			toDisplay = GHMessages.DomainRenderer_authenticationNeeded;
		}
		else if(value == NEW_DOMAIN_ITEM)
		{
			toDisplay = GHMessages.DomainRenderer_createNewDomain;
		}
		else if(value instanceof Domain)
		{
			toDisplay = ((Domain)value).getName();
		}
		else
		{
			toDisplay = value.toString();
		}

		return super.getListCellRendererComponent(list, toDisplay, index, isSelected, cellHasFocus);
	}

	public void setNullSelectionMessage(String message)
	{
		if(message == null)
		{
			// A null argument switches to the no-domain text, not back to the loading text.
			this.nullSelectionMessage = DEFAULT_STATUS_MESSAGE;
		}
		else
		{
			this.nullSelectionMessage = message;
		}
	}

	static boolean isNullOrPresetDomainSelection(Object selection)
	{
		if(selection == null || selection == AUTHENTICATION_NEEDED || selection == NEW_DOMAIN_ITEM)
		{
			return true;
		}
		return false;
	}
}
