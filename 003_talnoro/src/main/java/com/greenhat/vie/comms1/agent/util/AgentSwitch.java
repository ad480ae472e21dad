package com.greenhat.vie.comms1.agent.util;

import com.greenhat.vie.comms1.agent.AgentPackage;
import com.greenhat.vie.comms1.agent.CloseProject;
import com.greenhat.vie.comms1.agent.ResetMetrics;
import com.greenhat.vie.comms1.agent.SetProperties;
import com.greenhat.vie.comms1.agent.StartTask;
import com.greenhat.vie.comms1.agent.StopTask;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

/**
 * Calls the case method of an object's class, then those of its supertypes, until one gives a
 * result; the default case gives the result otherwise.
 */
public class AgentSwitch<T> extends Switch<T> {

	@Override
	protected boolean isSwitchFor(final EPackage ePackage) {
		return ePackage == AgentPackage.eINSTANCE;
	}

	@Override
	protected T doSwitch(final int classifierID, final EObject object) {
		final EClass eClass = (EClass) AgentPackage.eINSTANCE.getEClassifiers().get(classifierID);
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
		case "StartTask":
			return caseStartTask((StartTask) object);
		case "StopTask":
			return caseStopTask((StopTask) object);
		case "CloseProject":
			return caseCloseProject((CloseProject) object);
		case "ResetMetrics":
			return caseResetMetrics((ResetMetrics) object);
		case "SetProperties":
			return caseSetProperties((SetProperties) object);
		default:
			return null;
		}
	}

	/** @return the result for a StartTask, or null to try its supertypes */
	public T caseStartTask(final StartTask object) {
		return null;
	}

	/** @return the result for a StopTask, or null to try its supertypes */
	public T caseStopTask(final StopTask object) {
		return null;
	}

	/** @return the result for a CloseProject, or null to try its supertypes */
	public T caseCloseProject(final CloseProject object) {
		return null;
	}

	/** @return the result for a ResetMetrics, or null to try its supertypes */
	public T caseResetMetrics(final ResetMetrics object) {
		return null;
	}

	/** @return the result for a SetProperties, or null to try its supertypes */
	public T caseSetProperties(final SetProperties object) {
		return null;
	}
}
