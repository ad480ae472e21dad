package com.greenhat.vie.comms.deployment1;

import com.greenhat.vie.comms.deployment1.impl.DeploymentFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/** Creates the objects of the deployment model: the stubs that a project publishes to the server, and where they run. */
public interface DeploymentFactory extends EFactory {

	DeploymentFactory eINSTANCE = DeploymentFactoryImpl.init();

	Behaviour createBehaviour();

	BehaviourParameter createBehaviourParameter();

	DatabaseComponent createDatabaseComponent();

	Domain createDomain();

	Environment createEnvironment();

	EnvironmentTask createEnvironmentTask();

	Event createEvent();

	Operation createOperation();

	PassThrough createPassThrough();

	PassThroughBehaviourProperties createPassThroughBehaviourProperties();

	ProjectDetails createProjectDetails();

	ProjectMetadata createProjectMetadata();

	Property createProperty();

	Scheduling createScheduling();

	ServiceComponent createServiceComponent();

	Stub createStub();

	Tag createTag();

	TestDataSet createTestDataSet();
}
