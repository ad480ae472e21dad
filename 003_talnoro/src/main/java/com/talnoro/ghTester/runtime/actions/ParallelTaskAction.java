package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.ChildTestTaskProvider;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.tags.TagDataStores;

import java.util.Map;

/**
 * Runs a child task in parallel with the parent task, optionally making the
 * parent wait for the child.
 *
 */
public class ParallelTaskAction extends GHTesterAction {
	private final ChildTestTaskProvider m_testTaskProvider;
	private final boolean m_parentWaitsForChild;
	private DefaultLogNode m_logNode;
	private final Map<String, ? extends Object>  m_inboundMappings;

	public ParallelTaskAction(ActionDefinitionDescriptor descriptor, ChildTestTaskProvider testTaskProvider, Map<String, ? extends Object>  inboundMappings, boolean parentWaitsForChild){
		super(descriptor);
		m_testTaskProvider=testTaskProvider;
		m_inboundMappings=inboundMappings;
		m_parentWaitsForChild=parentWaitsForChild;
	}


	@Override
	public TaskControl execute( final TestTask task, final Node<Action> subActions){
		// Always NEXT_ACTION, whatever the child's outcome.
		TaskControl ret = TaskControl.NEXT_ACTION;
		// A provider may return the same cached task on every run, which is why its store is reset
		// below.
		final TestTask childTask=m_testTaskProvider.getChildTask(task);

		if (task.isLogging()){
			m_logNode = task.newSpan(LogType.Action, subActions, getDescriptor()) ;

			// this is the actual ID of the test task running which could end up being
			// either a test or a child task or even an iterator (for example!)
			m_logNode.setAttribute( "childTaskId", Integer.toString(childTask.getId()));
			// Assumes the child task has an application item.
			m_logNode.setAttribute( "task", childTask.getApplicationItem().getDisplayPath());
		}

		// very important to clear off previous stuff in this data store before
		// doing anything else with it...!
		childTask.getContext().getTagDataStore().resetAllToDefault();

		try{
			// With no mappings the child store keeps its default values.
			if (m_inboundMappings != null) {
				TagDataStores.setValues(childTask.getContext().getTagDataStore(), m_inboundMappings, task.getContext().getTagReplacer());
			}
		} catch (Exception ex) {
			// Mapping failures are only printed, and the child still runs with whatever values
			// were set before the failure.
			ex.printStackTrace();
		}

		task.fireTimingPointHit( this, TimingPoint.TRANSACTION_START, Status.PASSED);

		// Whether the parent blocks until the child ends is decided by m_parentWaitsForChild.
		task.executeParallelChildTask (childTask, m_parentWaitsForChild);

		task.fireTimingPointHit( this, TimingPoint.TRANSACTION_END, Status.PASSED);

		return ret;
	}

	@Override
	public DefaultLogNode getLogNode( final Node< ? > node, final TestTask task){
		DefaultLogNode ret=m_logNode;
		m_logNode=null;
		return ret;
	}
}
