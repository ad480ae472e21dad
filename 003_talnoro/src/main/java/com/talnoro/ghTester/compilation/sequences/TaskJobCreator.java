/*
 * Compiles an action tree from a node provider and wraps it with its compile context in a factory
 * that produces configured test tasks. Building the tree also sets the context's logger and fail
 * action, so the context is fully set up once a factory exists. If the build fails, no factory is
 * made and callers get null.
 */
package com.talnoro.ghTester.compilation.sequences;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.ActionNodeProvider;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.IterateActionParameter;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.Logger;
import com.talnoro.ghTester.runtime.logging.TestLogger;

import java.util.Iterator;

public class TaskJobCreator {
	public static TestTaskFactory createTestTaskFactory(ActionNodeProvider rootProvider, CompileContext cc) {
		return createTestTaskFactory(rootProvider, cc, null);
	}
	
	public static TestTaskFactory createTestTaskFactory(final ActionNodeProvider rootProvider, final CompileContext cc, final Logger optionalLogger) {
		TestTaskFactory ret = null;

		final Node<Action> actions = X_createTestTree(rootProvider, cc, optionalLogger);
		
		if (actions != null) {			
			ret = new TestTaskFactory(actions, cc);
		}

		return ret;
	}
	
	private static DefaultLogNode X_createProfileLogNode(IterateActionParameter props) {
		try {
			DefaultLogNode ret = new DefaultLogNode("runProfileProperties"); //$NON-NLS-1$
			Config config = new SimpleXMLConfig();
			props.saveState(config);
			for(Iterator i = config.getParameters_keySet().iterator(); i.hasNext(); ) {
				String param = (String)i.next();
				String val = config.getString(param);
				ret.addAttribute(param, val);
			}
			return ret;
		}
		catch (Exception e) {
			// Any failure while copying the run profile settings, including a null profile, gives
			// no log node instead of an error.
			return null;
		}

	}
	
	private static Node<Action> X_createTestTree(ActionNodeProvider rootProvider, CompileContext cc, Logger parentLogger) {
		
		Node<Action>   root = new Node<Action>();
		
		try {
			// Create the tree from the root node
			rootProvider.appendActions(root, cc);	
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
			
			// A tree that could not be built is reported as null, which createTestTaskFactory
			// turns into a null factory.
			return null;
		}
		
		
		Logger logger = null;
		
		// A logger passed in by the caller takes priority. Otherwise a new logger is made only
		// when the Iterations log flag is set, and in every other case the context's logger is set
		// to null.
		if (parentLogger != null){
			logger = parentLogger;
		} else if (cc.getLogFlags("Iterations") != 0) {
				logger = new TestLogger(null, X_createProfileLogNode(cc.getRunProfileProperties()));
		} 
		
		cc.setLogger(logger );
	
		
		IterateActionParameter rpp = cc.getRunProfileProperties(); 
		if (rpp != null && rpp.isContinueOnFail()) { 
			cc.setFailAction(TaskControl.CONTINUE);
		} else {
			cc.setFailAction(TaskControl.BREAK);
		}
		return root;
	}


	public static class TestTaskFactory{
		private final Node<Action> m_root;
		private final CompileContext m_cxt;
		
		TestTaskFactory(Node<Action> root, CompileContext cxt) {
			m_root = root;
			m_cxt = cxt;
		}
		
		public TestTask create(TestContext context, IApplicationItem resource){
			TestTask task = new TestTask(m_root , context, resource, m_cxt.getSecurityToken() );
			
			task.setFailAction(m_cxt.getFailAction());
			
			if (m_cxt.getRunProfileProperties() != null) {
				
				if (m_cxt.getRunProfileProperties().isUseMaxTestTime()){
					task.setMaxTestTime(m_cxt.getRunProfileProperties().getMaxTestTime());
				} else {
					// When the run profile does not limit test time, -1 is passed in. Without any
					// run profile, the task's own default is left in place.
					task.setMaxTestTime(-1L);
				}
				
			}
			
			// Tag values are reset on every create, so each task made from the same factory starts
			// from the defaults.
			task.getContext().getTagDataStore().resetAllToDefault() ;
			task.setTransportContexts(m_cxt.getTransportContexts());
			
			return task;
		}
		
	
		public Node<Action> getRoot() {
			return m_root;
		}
		
		public CompileContext getContext() {
			return m_cxt;
		}
		
	}
	


}
