package com.greenhat.vie.comms1.agent;

import com.greenhat.vie.comms1.agent.impl.AgentFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/** Creates the objects of the agent model: the agents' status and the instructions that the server gives the engines. */
public interface AgentFactory extends EFactory {

	AgentFactory eINSTANCE = AgentFactoryImpl.init();

	BehaviourParameter createBehaviourParameter();

	EngineInstanceStatus createEngineInstanceStatus();

	InstanceError createInstanceError();

	Metric createMetric();

	Property createProperty();

	Task createTask();
}
