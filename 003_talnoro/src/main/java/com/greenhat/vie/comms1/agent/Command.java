package com.greenhat.vie.comms1.agent;

import org.eclipse.emf.ecore.EObject;

/** An order in an instruction. */
public interface Command extends EObject {
}
