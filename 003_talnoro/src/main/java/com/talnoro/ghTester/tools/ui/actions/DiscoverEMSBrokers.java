/*
 * Defines a push-button action, identified by a fixed id, whose label and tooltip come from the
 * localized message bundle. Invoking it without an event routes through runWithEvent with a null
 * event.
 */
package com.talnoro.ghTester.tools.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.event.ActionEvent;

public class DiscoverEMSBrokers extends Action {

	public static final String NAME = GHMessages.DiscoverEMSBrokers_discoverEMSBrokers;
	/**
	 * Fixed identifier set as the action id in the constructor.
	 */
	public static final String ID = "tibco_discover_ems_brokers"; //$NON-NLS-1$
	
	public DiscoverEMSBrokers(GHTesterWorkspace workspace, IWorkbenchWindow window) {
		setId(ID);
		setText(NAME);
		setStyle(AS_PUSH_BUTTON);
		setToolTipText(GHMessages.DiscoverEMSBrokers_discoverEMSBrokersExistOnNetwork);
	}

	@Override
	public void run() {
		// Passes null, so runWithEvent must accept a null event.
		runWithEvent(null);
	}

	/* (non-Javadoc)
	 * @see com.talnoro.eclipse.jface.action.Action#runWithEvent(java.awt.event.ActionEvent)
	 */
	@Override
	public void runWithEvent(ActionEvent event) {
	}

}
