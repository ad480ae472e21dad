/*
 * Defines a flow resource whose root node groups child test nodes. When it is compiled, it opens a
 * new subscribe context and adds a synchronise logging action that holds the children. Subscribe
 * and send-request children each run under their own ThreadAction, receive-reply children whose
 * send request was promoted earlier join that send request's thread node, and the remaining
 * children are appended normally. The tree is saved with TestDefinition and restored either by
 * overwriting or by deserialising, depending on the context mode.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.ThreadAction;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.ActionGroupLoggingSynchroniseAction;
import com.talnoro.utils.genericGUI.SharedImages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActionGroupDefinition extends ActionDefinition {

	private static final long serialVersionUID = -6819274429948583832L;
	
	private static final String ICON = SharedImages.FOLDER_GROUPING.getFullPath();
	
	public ActionGroupDefinition(Project project) {
		super(project);
	}

	@Override
	public String getGroupName() {
		return GROUP_NAME_FLOW;
	}

	@Override
	public String getXSLFilename() {
		return null;
	}

	@Override
	public String getLogType() {
		return null;
	}

	@Override
	public String getType() {
		return "action_group_action"; //$NON-NLS-1$
	}

	@Override
	protected TestNode createRootNodeInstance() {
		return new ActionGroupTestNode(this);
	}

	@Override
	public boolean supportsFailurePaths() {
		return false;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.ActionGroupDefinition_actionGroup;
	}

	@Override
	public String getNewItemText() {
		return GHMessages.ActionGroupDefinition_newActionGroup;
	}

	@Override
	public String getDisplayDescription() {
		return getDisplayType();
	}

	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
		int childCount = getRoot().getChildCount();
		context.enterSubscribeContext();
		Node<Action> syncNode = parent.createNode(
				new ActionGroupLoggingSynchroniseAction(getTechnicalDescription(), childCount, context.getCurrentSubscribeContext()));
		
		try {
			if (childCount > 0) {
				return X_appendDefinitionActions(syncNode, context, getRoot().getChildArray());
			}
			return true;
		} finally {
			context.leaveSubscribeContext();
		}
	}

	/**
	 * Works on a copy so removals do not touch the root's own child list. Promoted children are
	 * removed and appended at once in list order, and the rest are appended afterwards under the
	 * same parent. The first failed promotion returns false at once.
	 */
	private boolean X_appendDefinitionActions(Node<Action> parent,CompileContext context, List<TestNode> childNodes) {
		childNodes = new ArrayList<TestNode>(childNodes);
		Map<String, Node<Action>> promotedSRNodes = new HashMap<String, Node<Action>>();
		Iterator<TestNode> i = childNodes.iterator();
		while (i.hasNext()) {
			TestNode node = i.next();
			if (X_shouldPromote(node, promotedSRNodes)) {
				i.remove();
				if (!X_promote(parent, context, promotedSRNodes, node)) {
					return false;
				}
			}
		}
		
		return ActionDefinition.appendDefinitionActions(parent, context, childNodes);
	}

	/**
	 * Example: for children [send request s1, receive reply r1 naming s1, subscribe x], s1 gets
	 * ThreadAction T1, recorded under s1's ID; r1 is appended to T1; x gets its own ThreadAction
	 * T2.
	 */
	private boolean X_promote(Node<Action> parent, CompileContext context, Map<String, Node<Action>> promotedSRNodes, TestNode node) {
		EditableResource resource = node.getResource();
		Node<Action> newParent;
		if (resource instanceof ReceiveReplyActionDefinition) {
			ReceiveReplyActionDefinition rrad = (ReceiveReplyActionDefinition) resource;
			ReceiveReplyActionProperties rrProps = (ReceiveReplyActionProperties)rrad.getDefinitionProperties();
			// The lookup relies on X_shouldPromote having checked that this send request ID is
			// already a key in the map.
			newParent = promotedSRNodes.get(rrProps.getSendRequestID());
		} else {
			newParent = parent.createNode(new ThreadAction());
			if (resource instanceof SendRequestActionDefinition) {
				promotedSRNodes.put(resource.getID(), newParent);
			}
		}
			
		return node.appendActions(newParent, context);
	
	}

	/**
	 * Resources that are neither subscribe nor send-request definitions are never promoted. A
	 * receive reply that reaches the second check is promoted only when its send request was
	 * promoted earlier in the list, so list order decides the grouping. All others that pass the
	 * first check are promoted.
	 */
	private boolean X_shouldPromote(TestNode node, Map<String, Node<Action>> promotedSRNodes) {
		EditableResource resource = node.getResource();
		if (!(resource instanceof SubscribeActionDefinition) && !(resource instanceof SendRequestActionDefinition)) {
			return false;
		}
		
		if (resource instanceof ReceiveReplyActionDefinition) {
			ReceiveReplyActionDefinition rrad = (ReceiveReplyActionDefinition) resource;
			ReceiveReplyActionProperties rrProps = (ReceiveReplyActionProperties)rrad.getDefinitionProperties();
			return promotedSRNodes.containsKey(rrProps.getSendRequestID());
		}
		
		return true;
	}
	
	@Override
	public EditableResource create(Project project) {
		return new ActionGroupDefinition(project);
	}
	
	@Override
	protected void saveActionState(Config config) {
		TestDefinition.serialiseTree(config, getRoot());
	}
	@Override
	protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
		// Overwrite mode merges the config into the existing root; every other mode deserialises
		// the tree into it.
		if (context.getMode().equals(ResourceDeserialisationContext.Mode.OVERWRITE)) {
			ActionDefinitionUtils.overwriteConfig(config, getRoot(), context);
		}else {
			TestDefinition.deserialiseTree(config, getRoot(), context, getProject());
		}
	}
	
    @Override
    public String getIconURL() {
        return ICON;
    }
    
    @Override
    public String getVersion() {
        return "1.0";
    }
    
    @Override
    public boolean hasStartTimingPoint() {
    	return true;
    }
    
    @Override
    public boolean hasEndTimingPoint() {
    	return true;
    }
}
