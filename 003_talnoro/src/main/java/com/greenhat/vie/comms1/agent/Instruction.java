package com.greenhat.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** The commands that the server gives an engine at once. */
public interface Instruction extends EObject {
	EList<Command> getCommands();
}
