/*
 * Resolves a resource ID to the physical resource in a project's environment and uses it as a
 * model provider when it implements BPMNodeModelProvider. The lookup without an environment uses
 * the project's current environment and substitutes a null-object provider when nothing matches,
 * so its callers always get a provider whose getters return null or false. The lookup that takes
 * an environment returns null instead.
 */
package com.talnoro.ghTester.bpm.model;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.ghTester.bpm.core.BPMActionDefinition;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;

public class BPMNodeModelRegistry {
	
	/**
	 * Null object: every getter returns null and every flag or append call returns false, so
	 * callers can query it without checking for null.
	 */
	private enum NullBPMNodeModelProvider implements BPMNodeModelProvider {
		INSTANCE;

		@Override
		public MessageType getCaseHeader() {
			return null;
		}

		@Override
		public Collection<String> getCaseSearchParameters() {
			return null;
		}

		@Override
		public BPMNodeModel getModel() {
			return null;
		}

		@Override
		public Collection<? extends Collection<String>> getSearchOperators() {
			return null;
		}

		@Override
		public MessageType getTaskHeader() {
			return null;
		}

		@Override
		public Collection<String> getTaskSearchParameters() {
			return null;
		}

		@Override
		public boolean appendDefinitionActions(BPMActionDefinition<?, ?> actionDefintion, Node<Action> parent,
				CompileContext context) {
			return false;
		}

		@Override
		public boolean isProcedureSupported() {
			return false;
		}

		@Override
		public boolean isQueueSupported() {
			return false;
		}

		@Override
		public boolean isModelFromBoundEnv() {
			return false;
		}
		
	}
	
	private static final BPMNodeModelRegistry instance = new BPMNodeModelRegistry();
	
	public static BPMNodeModelRegistry getInstance() {
		return instance;
	}
	
	private BPMNodeModelRegistry() {}
	
	public BPMNodeModel getModel(Project project, String resourceID) {
		BPMNodeModelProvider provider = getModelProvider(project, resourceID);
		if (provider != null)
			return provider.getModel();
		return null;
	}
	
	/**
	 * Never returns null; a missing resource, or one that is not a provider, yields INSTANCE.
	 */
	public BPMNodeModelProvider getModelProvider(Project project, String resourceID) {
		BPMNodeModelProvider provider = getModelProvider(project, project.getEnvironmentRegistry().getEnvironment(), resourceID);
		if (provider == null)
			return NullBPMNodeModelProvider.INSTANCE;
		
		return provider;
	}

	public BPMNodeModelProvider getModelProvider(Project project, Environment environment, String resourceID) {
		EditableResource resource = DomainModelUtils.getPhysicalResource(resourceID, environment, project.getApplicationModel());
		// A resource that exists but does not implement the provider interface is treated the same
		// as a missing one.
		if (resource instanceof BPMNodeModelProvider)
			return (BPMNodeModelProvider) resource;
		return null;
	}
}
