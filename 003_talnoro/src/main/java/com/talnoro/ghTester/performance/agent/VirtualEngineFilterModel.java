/*
 * Filters a component tree so that agent nodes gain engine children. Nodes of type agent_action
 * are reported as non-leaf, and when expanded their children are built from the agent definition
 * fetched by the node's ID instead of from the wrapped model. Other nodes defer to the superclass,
 * and child validity is delegated to the wrapped model when that model is itself a FilterModel.
 */
package com.talnoro.ghTester.performance.agent;

import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.compilation.ProjectEditableResourceFetcher;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.ui.ComponentNodeType;
import com.talnoro.ghTester.component.ui.DefaultComponentNode;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.project.core.Project;

import java.util.List;

public class VirtualEngineFilterModel extends FilterModel {

	private final EditableResourceFetcher m_fetcher;

	/**
	 * Passes null as the wrapped tree model.
	 */
	public VirtualEngineFilterModel(Project project) {
		this(project, null);
	}

	public VirtualEngineFilterModel(Project project,
			ComponentTreeModel model) {
		super(model);
		m_fetcher = new ProjectEditableResourceFetcher(project.getApplicationModel());
	}

	@Override
	public boolean isLeafComponent(IComponentNode node_) {
		if(node_.getType().equals("agent_action")) {
			return false;
		}
		return super.isLeafComponent(node_);
	}


	@Override
	protected void populateChildrenList(IComponentNode parent, List<IComponentNode> childrenList) {


		if(parent.getType().equals("agent_action")){
			// Children are only built when the parent is not cached, since X_addEngines also adds
			// each new child to the parent node itself.
			if(!isCached(parent)){
				X_addEngines(parent, childrenList);
			}
		} else {
			super.populateChildrenList(parent, childrenList);
		}
	}

	@Override
	public boolean validFilteredChild(IComponentNode parent, IComponentNode child) {
		if(getModel() instanceof FilterModel){
			return ((FilterModel) getModel()).validFilteredChild(parent, child);
		} else {
			return true;
		}
	}

	private void X_addEngines(IComponentNode parent, List<IComponentNode> childrenList_){
		String parentID = parent.getID();
		AgentDefinition ad = (AgentDefinition) m_fetcher.fetch(parentID);
		// A definition that cannot be fetched leaves the list unchanged, with no default engine
		// added.
		if (ad != null){
			for (String engine : ad.getProperties().getEngines()) {
				DefaultComponentNode child = new DefaultComponentNode(engine, AgentUtils.createEngineID(parentID, engine), "enginetype", ComponentNodeType.SimpleItem);
				parent.addChild(child);
				childrenList_.add(child);
			}

			// If the list is still empty after the loop, for example for an agent listing no
			// engines, one engine named default is added so the agent still has a child.
			if(childrenList_.isEmpty()){
				DefaultComponentNode child = new DefaultComponentNode("default", AgentUtils.createEngineID(parentID, "default"), "enginetype", ComponentNodeType.SimpleItem);
				parent.addChild(child);
				childrenList_.add(child);
			}
		}
	}


}
