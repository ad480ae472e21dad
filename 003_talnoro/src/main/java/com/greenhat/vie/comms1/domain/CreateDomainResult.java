/*
 * Reports whether creating a domain succeeded and, through failureMessage, why it did not.
 */
package com.greenhat.vie.comms1.domain;

import org.eclipse.emf.ecore.EObject;

/** The outcome of a CreateDomainCommand. */
public interface CreateDomainResult extends EObject {
	boolean isSuccess();

	void setSuccess(boolean value);

	String getFailureMessage();

	void setFailureMessage(String value);
}
