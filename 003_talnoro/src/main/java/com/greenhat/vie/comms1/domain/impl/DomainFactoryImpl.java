/*
 * Builds the domain model in code and makes its objects. The constructor adds six classes through
 * the inherited ModelFactory helpers and then their features; create maps a class's name to one of
 * the nested Impl classes, and the three createX methods look a class up by name and cast what
 * create returns. The Impl classes declare no fields; their accessors go through ModelObject's
 * get, set and list by the feature names used in the constructor, so those strings must match
 * exactly.
 */
package com.greenhat.vie.comms1.domain.impl;

import com.greenhat.vie.comms.util.ModelFactory;
import com.greenhat.vie.comms.util.ModelObject;
import com.greenhat.vie.comms1.domain.CreateDomainCommand;
import com.greenhat.vie.comms1.domain.CreateDomainResult;
import com.greenhat.vie.comms1.domain.Domain;
import com.greenhat.vie.comms1.domain.DomainFactory;
import com.greenhat.vie.comms1.domain.DomainList;
import com.greenhat.vie.comms1.domain.DomainPackage;
import com.greenhat.vie.comms1.domain.Environment;
import com.greenhat.vie.comms1.domain.EnvironmentContainer;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;

/** The domain model: its package, built in code, its factory and its classes. */
public class DomainFactoryImpl extends ModelFactory implements DomainFactory {

	/**
	 * Returns a new factory on each call; DomainFactory.eINSTANCE holds the one that
	 * DomainPackage.eINSTANCE reads its package from.
	 */
	public static DomainFactory init() {
		return new DomainFactoryImpl();
	}

	private DomainFactoryImpl() {
		super("domain", "http:///com/greenhat/vie/comms1/domain.ecore");
		// Classes are added before any feature because the attribute and contains calls take the
		// returned EClass values as owners and types.
		final EClass domain = addClass("Domain", Domain.class, false);
		final EClass domainList = addClass("DomainList", DomainList.class, false);
		final EClass createDomainCommand = addClass("CreateDomainCommand", CreateDomainCommand.class, false);
		final EClass createDomainResult = addClass("CreateDomainResult", CreateDomainResult.class, false);
		final EClass environment = addClass("Environment", Environment.class, false);
		final EClass environmentContainer = addClass("EnvironmentContainer", EnvironmentContainer.class, false);
		attribute(domain, "id", EcorePackage.Literals.ESTRING, false);
		attribute(domain, "name", EcorePackage.Literals.ESTRING, false);
		contains(domainList, "domains", domain, true);
		// Declared EBOOLEAN, which isIsDomainCreationAvailable relies on when it casts the stored
		// value to Boolean and unboxes it.
		attribute(domainList, "isDomainCreationAvailable", EcorePackage.Literals.EBOOLEAN, false);
		// The only contains call here passing false: domain holds one Domain, which
		// CreateDomainCommandImpl writes with set rather than through a list.
		contains(createDomainCommand, "domain", domain, false);
		attribute(createDomainResult, "success", EcorePackage.Literals.EBOOLEAN, false);
		attribute(createDomainResult, "failureMessage", EcorePackage.Literals.ESTRING, false);
		attribute(environment, "name", EcorePackage.Literals.ESTRING, false);
		contains(environmentContainer, "environments", environment, true);
	}

	@Override
	public EObject create(final EClass eClass) {
		// Dispatches on the class's simple name; a name not listed, such as one from another
		// model, reaches the default branch and throws IllegalArgumentException.
		switch (eClass.getName()) {
		case "Domain":
			return new DomainImpl(eClass);
		case "DomainList":
			return new DomainListImpl(eClass);
		case "CreateDomainCommand":
			return new CreateDomainCommandImpl(eClass);
		case "CreateDomainResult":
			return new CreateDomainResultImpl(eClass);
		case "Environment":
			return new EnvironmentImpl(eClass);
		case "EnvironmentContainer":
			return new EnvironmentContainerImpl(eClass);
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * The cast holds because create maps "CreateDomainCommand" to CreateDomainCommandImpl, which
	 * implements the interface.
	 */
	@Override
	public CreateDomainCommand createCreateDomainCommand() {
		return (CreateDomainCommand) create(eClass("CreateDomainCommand"));
	}

	@Override
	public CreateDomainResult createCreateDomainResult() {
		return (CreateDomainResult) create(eClass("CreateDomainResult"));
	}

	@Override
	public Domain createDomain() {
		return (Domain) create(eClass("Domain"));
	}

	static final class DomainImpl extends ModelObject implements Domain {

		DomainImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public void setId(final String value) {
			set("id", value);
		}

		@Override
		public String getName() {
			return (String) get("name");
		}

		@Override
		public void setName(final String value) {
			set("name", value);
		}
	}

	static final class DomainListImpl extends ModelObject implements DomainList {

		DomainListImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public EList<Domain> getDomains() {
			return list("domains");
		}

		@Override
		public boolean isIsDomainCreationAvailable() {
			// Casts to Boolean and unboxes, so the feature must stay typed EBOOLEAN.
			return (Boolean) get("isDomainCreationAvailable");
		}
	}

	static final class CreateDomainCommandImpl extends ModelObject implements CreateDomainCommand {

		CreateDomainCommandImpl(final EClass eClass) {
			super(eClass);
		}

		/**
		 * Stores the given Domain under the single-valued domain feature added with contains in
		 * the constructor.
		 */
		@Override
		public void setDomain(final Domain value) {
			set("domain", value);
		}
	}

	static final class CreateDomainResultImpl extends ModelObject implements CreateDomainResult {

		CreateDomainResultImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public boolean isSuccess() {
			// Reads success by unboxing the stored Boolean; setSuccess boxes the value back under
			// the same name.
			return (Boolean) get("success");
		}

		@Override
		public void setSuccess(final boolean value) {
			set("success", value);
		}

		@Override
		public String getFailureMessage() {
			return (String) get("failureMessage");
		}

		@Override
		public void setFailureMessage(final String value) {
			set("failureMessage", value);
		}
	}

	/**
	 * Only name can be read through this interface; it has no setters, so values arrive through
	 * generic EObject access.
	 */
	static final class EnvironmentImpl extends ModelObject implements Environment {

		EnvironmentImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public String getName() {
			return (String) get("name");
		}
	}

	static final class EnvironmentContainerImpl extends ModelObject implements EnvironmentContainer {

		EnvironmentContainerImpl(final EClass eClass) {
			super(eClass);
		}

		/**
		 * Returns this container's own list of environments, so changes to it change the
		 * container.
		 */
		@Override
		public EList<Environment> getEnvironments() {
			return list("environments");
		}
	}
}
