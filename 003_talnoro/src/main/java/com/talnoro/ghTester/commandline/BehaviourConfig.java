package com.talnoro.ghTester.commandline;

import com.greenhat.vie.comms1.agent.AgentFactory;
import com.greenhat.vie.comms1.agent.BehaviourParameter;
import com.greenhat.vie.comms1.agent.Task;

import java.util.List;

/**
 * Represents the configuration of a behaviour parameter that is to be used in execution.
 *
 */
public class BehaviourConfig {

	private final String behaviourName;

	private final String paramName;

	private final String paramValue;

	public BehaviourConfig(String behaviourName, String paramName, String paramValue) {
		this.behaviourName = behaviourName;
		this.paramName = paramName;
		this.paramValue = paramValue;
	}

	public String getBehaviourName() {
		return behaviourName;
	}

	public String getParamName() {
		return paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	/**
	 * Add a set of behaviour parameters to a task.
	 *
	 * @param task  The task. Must not be <code>null</code>.
	 * @param behaviourConfigs A list of behaviour parameters. May be <code>null</code>.
	 */
	public static void addBehaviours(Task task, List<BehaviourConfig> behaviourConfigs) {
		// A null or empty list adds nothing. Entries are appended in list order and not
		// de-duplicated, so repeated configs give repeated parameters on the task.
		if (behaviourConfigs != null) {
			for (BehaviourConfig behaviourConfig : behaviourConfigs) {
				BehaviourParameter behaviourParameter = toEmf(behaviourConfig);
				task.getBehaviourParameters().add(behaviourParameter);
			}
		}
	}

	/**
	 * Copies the three fields into a new EMF parameter. The config must not be null; null field
	 * values are passed through unchanged.
	 */
	public static BehaviourParameter toEmf(BehaviourConfig behaviourConfig) {
		BehaviourParameter behaviourParameter = AgentFactory.eINSTANCE.createBehaviourParameter();
		behaviourParameter.setBehaviourName(behaviourConfig.getBehaviourName());
		behaviourParameter.setParameterName(behaviourConfig.getParamName());
		behaviourParameter.setParameterValue(behaviourConfig.getParamValue());
		return behaviourParameter;
	}
}
