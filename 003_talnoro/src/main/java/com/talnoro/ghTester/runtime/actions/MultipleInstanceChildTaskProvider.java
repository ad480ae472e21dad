/*
 * Builds and caches the child test task for one numbered instance of a multiple-instance
 * container. The constructor reads what it needs from the compile context up front: the tag store,
 * a copy of the transport contexts, continue-on-fail and the optional maximum test time. It also
 * writes the instance number into the SYSTEM/INSTANCE_ID system variable. getChildTask creates the
 * task on the first call, applies those settings, and returns the same task on every later call.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.SystemInstanceIdVariable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ChildTestContext;
import com.talnoro.ghTester.runtime.ChildTestTask;
import com.talnoro.ghTester.runtime.ChildTestTaskProvider;
import com.talnoro.ghTester.runtime.ParallelChildTestTask;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.TestLogger;
import com.talnoro.tags.TagDataStore;

import java.text.MessageFormat;
import java.util.LinkedList;

class MultipleInstanceChildTaskProvider implements ChildTestTaskProvider {
	private final Node<Action> m_actionTreeRoot;
	private final TagDataStore m_tagDataStore;
	private final boolean m_continueOnFail;
	private long m_maxTestTime;
	private final Project m_project;
	private final int m_instanceNumber;
	private boolean m_usingSharedMapper;

	private LinkedList<TransportContext> m_transportContexts = null;

	private ChildTestTask m_task;

	public MultipleInstanceChildTaskProvider(
			Node<Action> actionTreeRoot,
			CompileContext context, Project project, int instanceNumber) {
		m_actionTreeRoot = actionTreeRoot;
		m_tagDataStore = context.getCompiledTagDataStore();

        if(context.getTransportContexts() != null) {
            // Copying the list keeps later additions to the context's collection from reaching
            // this instance; when the context has none, the field stays null and null is passed to
            // the task.
            m_transportContexts = new LinkedList<TransportContext>(context.getTransportContexts());
        }

		context.getTransportContexts();

		// The cast requires the store's SYSTEM/INSTANCE_ID entry to be a SystemInstanceIdVariable;
		// the number lands in the tag store this provider keeps.
		SystemInstanceIdVariable sysInstanceId = (SystemInstanceIdVariable)m_tagDataStore.getSystemVariable("SYSTEM/INSTANCE_ID");
		sysInstanceId.setInstanceId(instanceNumber);

		m_continueOnFail = context.getRunProfileProperties().isContinueOnFail();
		if (context.getRunProfileProperties().isUseMaxTestTime()) {
			m_maxTestTime = context.getRunProfileProperties().getMaxTestTime();
		}else{
			// -1 marks "no limit"; getChildTask only applies values of zero or more.
			m_maxTestTime = -1;
		}

		m_project =project;
		m_instanceNumber=instanceNumber;
	}


	@Override
	public ChildTestTask getChildTask(TestTask parent) {
		// Because of this cache the context and settings are built once, and repeated runs of the
		// container reuse the same task object.
		if(m_task != null){
			return m_task;
		}

		TestLogger logger = parent.getContext().getLogger();

		// The child context is named from a localized pattern filled with this provider's instance
		// number.
		TestContext cxt = new ChildTestContext(parent.getContext(), m_tagDataStore,
				m_project, logger, MessageFormat.format(GHMessages.MultipleInstanceContainerAction_instance, m_instanceNumber));

		if (m_usingSharedMapper){
			m_task = new SharedMapperChildTestTask(parent, m_actionTreeRoot, cxt, parent.getApplicationItem());
		} else {
			m_task = new ParallelChildTestTask(parent, m_actionTreeRoot, cxt, parent.getApplicationItem()){
				@Override
			    protected boolean	getDefaultShareMessageProvidersWithParentSetting(boolean forQueueBasedSubscription){
					// Message providers are shared with the parent except for queue-based
					// subscriptions, where each instance keeps its own.
					return !forQueueBasedSubscription;
				}
			};
		}

		m_task.setTransportContexts(m_transportContexts);
		if (m_continueOnFail){
			m_task.setFailAction(TaskControl.CONTINUE);
		}

		if (m_maxTestTime>=0){
			m_task.setMaxTestTime(m_maxTestTime);
		}

		return m_task;
	}

	/*
	 * The shared mapper version of the parallel child task
	 */
	private static class SharedMapperChildTestTask extends ChildTestTask {
		SharedMapperChildTestTask( TestTask  parent, Node<Action> root, TestContext context, IApplicationItem resource){
			// The child is given the parent's security token.
			super(parent, root, context, resource, parent.getSecurityToken());
		}

		@Override
	    protected void	doPreRun(){
			// no implementation
		}

		@Override
	    protected void	doPostRun(){
			// no implementation
		}
		
		@Override
	    protected boolean	getDefaultShareMessageProvidersWithParentSetting(boolean forQueueBasedSubscription){
			return !forQueueBasedSubscription;
		}
	}

}
