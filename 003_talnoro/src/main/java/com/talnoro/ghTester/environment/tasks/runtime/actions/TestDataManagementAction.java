/*
 * Runs a test data management step inside a test and turns a cancel request into the task control
 * that execute returns. execute clears the cancel flag and calls invokeTDMSystem. For the "Optim"
 * system type, that method resolves tags in the configured proxy URL, service request file and
 * override file, builds SSL settings from the project's identity stores, and passes them with a
 * ConsoleHelper to OptimInvocationHandler.invokeOptim. A false result marks the iteration FAILED.
 * cancel can run on another thread, and the volatile fields carry its control back to execute.
 */
package com.talnoro.ghTester.environment.tasks.runtime.actions;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.environment.tasks.tdm.TestDataManagementActionProperties;
import com.talnoro.ghTester.environment.tasks.tdm.optim.OptimConfigurationProperties;
import com.talnoro.ghTester.environment.tasks.tdm.optim.OptimInvocationHandler;
import com.talnoro.ghTester.identity.IdentityStoreEditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.net.IDNUtils;

public class TestDataManagementAction extends GHTesterAction {

	private final TestDataManagementActionProperties properties;
	/**
	 * Written by cancel and read by execute, so it is volatile. It is only read after wasCancelled
	 * is seen as true.
	 */
	private volatile TaskControl cancelledTaskControl;
	private volatile boolean wasCancelled;

	public TestDataManagementAction(final ActionDefinitionDescriptor descriptor,
			final TestDataManagementActionProperties props) {
		super(descriptor);
		properties = props;
	}

	@Override
	public TaskControl execute(final TestTask task, final Node<Action> subActions) {
		// When no cancel occurs, execute always moves on to the next action, even if the
		// invocation failed. A failure shows only through the iteration status that
		// invokeTDMSystem sets.
		TaskControl ret = TaskControl.NEXT_ACTION;

		// Reset on each run so that a cancel left over from an earlier execution does not change
		// this run's result.
		wasCancelled = false;
		// Pass off to the TDM system
		invokeTDMSystem(task);

		// If cancel ran while the invocation was blocked, the control passed to cancel replaces
		// NEXT_ACTION.
		if(wasCancelled) {
			ret = cancelledTaskControl;
		}
		return ret;
	}

	@Override
	public void cancel(TaskControl taskControl) {
		// The control is set before the flag, and both before the interrupt wakes execute().
		cancelledTaskControl = taskControl;
		wasCancelled = true;
		interruptExecutingThread();
	}

	@Override
	public boolean hasCancel() {
		return true;
	}

	private boolean invokeTDMSystem(final TestTask task) {
		boolean ok = false;

		// A constant-first equals also handles a null system type. Any type other than "Optim"
		// skips the invocation and leaves ok false.
		if("Optim".equals(properties.getSystemType())) {
			OptimConfigurationProperties optimProps = properties.getOptimProps();

			TagReplacer tr = task.getContext().getTagReplacer();
			// Tags are resolved against the running task's context, so these values can differ
			// between iterations. The casts assume the replacer returns Strings for these fields.
			String proxyURL = (String) tr.processTaggedString(optimProps.getProxyURL());
			// The host is encoded after tag replacement, so a host name that comes from a tag is
			// encoded as well.
			proxyURL = IDNUtils.encodeHostWithinURI(proxyURL);
			String serviceRequestFile = (String) tr.processTaggedString(optimProps.getServiceRequestFile());
			String overrideFile = (String) tr.processTaggedString(optimProps.getOverrideFile());
			task.getContext().getProject();
			SSLProps sslProps = createSSLProps(task.getContext().getProject(), optimProps.getKeyStoreId(), optimProps.getTrustStoreId());
			ConsoleHelper ch = new ConsoleHelper(task);
			ok = OptimInvocationHandler.invokeOptim(proxyURL, serviceRequestFile, overrideFile, sslProps, ch);
		}

		if(!ok) {
			// FAILED is set whenever ok is false, including for an unhandled system type.
			task.setIterationStatus(Status.FAILED);
		}
		return ok;
	}

	/**
	 * Each store is filled only when its id names an item of type identity_store_resource that has
	 * an editable resource. Otherwise that store's URL and password stay null in the returned
	 * object.
	 */
	private SSLProps createSSLProps(final Project project, final String keyStoreId, final String trustStoreId) {
		SSLProps sslProps = new SSLProps();
		IApplicationModel model = project.getApplicationModel();
		// Key store
		if("identity_store_resource".equals(model.getItemType(keyStoreId))) {
			IdentityStoreEditableResource er = (IdentityStoreEditableResource) model.getEditableResource(keyStoreId);
			if(er != null) {
				sslProps.keyStore = er.getKeyStoreUrl();
				sslProps.keyStorePassword = er.getPassword();
			}
		}

		// Trust store
		IApplicationItem trustStore = model.getItem(trustStoreId);
		// The trust store is looked up as an item first, so an unknown id gives a null item and is
		// skipped.
		if(trustStore != null && "identity_store_resource".equals(trustStore.getType())) {
			IdentityStoreEditableResource er = (IdentityStoreEditableResource) model.getEditableResource(trustStoreId);
			if(er != null) {
				sslProps.trustStore = er.getKeyStoreUrl();
				sslProps.trustStorePassword = er.getPassword();
			}

		}

		return sslProps;
	}

	/**
	 * Plain holder for key store and trust store locations and passwords, filled only by
	 * createSSLProps.
	 */
	public class SSLProps {
		public String keyStore;
		public String keyStorePassword;
		public String trustStore;
		public String trustStorePassword;

	}

	/**
	 * Inner class, so each event it writes carries this action's descriptor. Each method builds a
	 * console event of one type and writes it through the task context's console writer.
	 */
	public class ConsoleHelper {
		
		TestTask task;
		
		public ConsoleHelper(TestTask testTask) {
			task = testTask;
		}

		public void writeInfo(final String message) {
				// The event is tied to the task's application item ID so that console output can
				// be traced to the task that ran.
				ConsoleEvent ce = ConsoleEventFactory.newEnvironmentTaskInstance(ConsoleEventType.INFORMATION, message, TestDataManagementAction.this.getDescriptor(), task.getApplicationItem().getID());
				task.getContext().getConsoleWriter().writeToConsole(ce);
		}
		
		public void writeWarning(final String message) {
			ConsoleEvent ce = ConsoleEventFactory.newEnvironmentTaskInstance(ConsoleEventType.WARNING, message, TestDataManagementAction.this.getDescriptor(), task.getApplicationItem().getID());
			task.getContext().getConsoleWriter().writeToConsole(ce);
		}

		public void writeError(final String message) {
				ConsoleEvent ce = ConsoleEventFactory.newEnvironmentTaskInstance(ConsoleEventType.ERROR, message, TestDataManagementAction.this.getDescriptor(), task.getApplicationItem().getID());
				task.getContext().getConsoleWriter().writeToConsole(ce);
		}
	}

}
