package com.greenhat.vie.comms1.domain;

import org.eclipse.emf.ecore.EObject;

/** An environment of a domain. */
public interface Environment extends EObject {
	String getName();
}
