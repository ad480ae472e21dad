/*
 * A public entry point that builds the comparator's package-private repair actions from four
 * collaborators captured once. Each create method returns a new action wired to the same selection
 * provider, command factory, update context and model. The disable and regex actions also take a
 * UserConfirmation provider per call.
 */
package com.talnoro.ghTester.gui.messagecomparison.commands;

import com.talnoro.ghTester.gui.messagecomparison.ComparatorComponentModel;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorRepairCommandFactory;
import com.talnoro.ghTester.gui.messagecomparison.PathSelectionProvider;
import com.talnoro.ghTester.gui.messagecomparison.UserConfirmation;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.lang.Provider;

import javax.swing.Action;

/**
 * Creates the repair Actions for the message comparator.
 */
public class ComparatorRepairActionFactory {
	private final PathSelectionProvider m_pathSelectionProvider;
	private final ComparatorRepairCommandFactory m_commandFactory;
	private final FieldUpdateContext m_context;
	private final ComparatorComponentModel m_model;

	public ComparatorRepairActionFactory(PathSelectionProvider pathSelectionProvier, ComparatorRepairCommandFactory commandFactory, FieldUpdateContext context, ComparatorComponentModel model) {
		// Only the selection provider is checked. The command factory, context and model are
		// stored even if they are null.
		if(pathSelectionProvier == null ){
			throw new IllegalArgumentException(GHMessages.ComparatorRepairActionFactory_paramContext);
		}
		m_pathSelectionProvider = pathSelectionProvier;
		m_commandFactory = commandFactory;
		m_context = context;
		m_model = model;
	}

	/**
	 * Returning Action lets callers outside this package install the action in menus or toolbars
	 * without seeing its concrete class.
	 */
	public Action createEnableAction() {
		return new ComparatorEnableAction(m_pathSelectionProvider, m_commandFactory, m_context, m_model);
	}

	/**
	 * A confirmation provider is taken per call rather than stored, so different callers can
	 * supply their own.
	 */
	public Action createDisableAction(Provider<UserConfirmation> userConfirmationSupport) {
		return new ComparatorDisableAction(userConfirmationSupport, m_pathSelectionProvider, m_commandFactory, m_context, m_model);
	}
		
	public Action createOverwriteExpectedFieldAction() {
		return new ComparatorOverwriteExpectedFieldAction(m_pathSelectionProvider, m_commandFactory, m_context, m_model);
	}

	public Action createOverwriteExpectedMessageAction() {
		return new ComparatorOverwriteExpectedMessageAction(m_pathSelectionProvider, m_commandFactory, m_context, m_model);
	}
	
	public Action createReplaceWithRegexAction(Provider<UserConfirmation> userConfirmationSupport) {
		return new ComparatorReplaceWithRegexAction(userConfirmationSupport, m_pathSelectionProvider, m_commandFactory, m_context, m_model);
	}
}
