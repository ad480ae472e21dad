package com.greenhat.vie.comms.deployment1.util;

import com.greenhat.vie.comms.deployment1.DeploymentPackage;
import com.greenhat.vie.comms.deployment1.DatabaseComponent;
import com.greenhat.vie.comms.deployment1.ServiceComponent;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

/**
 * Calls the case method of an object's class, then those of its supertypes, until one gives a
 * result; the default case gives the result otherwise.
 */
public class DeploymentSwitch<T> extends Switch<T> {

	@Override
	protected boolean isSwitchFor(final EPackage ePackage) {
		return ePackage == DeploymentPackage.eINSTANCE;
	}

	@Override
	protected T doSwitch(final int classifierID, final EObject object) {
		final EClass eClass = (EClass) DeploymentPackage.eINSTANCE.getEClassifiers().get(classifierID);
		T result = doCase(eClass, object);
		for (final EClass superType : eClass.getEAllSuperTypes()) {
			if (result != null) {
				break;
			}
			result = doCase(superType, object);
		}
		return result != null ? result : defaultCase(object);
	}

	private T doCase(final EClass eClass, final EObject object) {
		switch (eClass.getName()) {
		case "ServiceComponent":
			return caseServiceComponent((ServiceComponent) object);
		case "DatabaseComponent":
			return caseDatabaseComponent((DatabaseComponent) object);
		default:
			return null;
		}
	}

	/** @return the result for a ServiceComponent, or null to try its supertypes */
	public T caseServiceComponent(final ServiceComponent object) {
		return null;
	}

	/** @return the result for a DatabaseComponent, or null to try its supertypes */
	public T caseDatabaseComponent(final DatabaseComponent object) {
		return null;
	}
}
