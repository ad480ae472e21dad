package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProviderFactory;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

/**
 * A test task that is initiated from another test task.
 */
public abstract class ChildTestTask extends TestTask {

	/**
	 * When the first flag is false, the second is ignored and the default setting applies.
	 */
	private boolean m_sharedSubscriberSettingOverridden;
	private boolean m_overriddenShareSubscriberSetting;

	/**
	 * Creates a new ChildTestTask
	 *
	 * @param root
	 * @param context
	 *            The context that the child task will be executed in..
	 * @param resource
	 *            The resource that the child task will represent.
	 */
	public ChildTestTask(final TestTask parent, final Node<Action> root, final TestContext context,
			final IApplicationItem resource, final ObjectCommunicatorImpl.SecurityToken securityToken) {
		super(parent, null, root, context, resource, securityToken);
	}

	/**
	 * @param queueBasedSubscriber.
	 *            Indicates if the message provider factory required is for a
	 *            queue based subscriber or not.
	 * @return the message provider factory that should be used for any A3 or VIE
	 *         consumers instantiated in this task.
	 */
	@Override
	public final A3MessageProviderFactory getMessageProviderFactory(boolean queueBasedSubscriber) {
		// determine if we should be using the parent task's Message Provider
		// factory or our own.

		if (sharesMessageProvidersWithParent(queueBasedSubscriber)) {
			// Delegating up means a chain of sharing children all use the factory of the nearest
			// non-sharing ancestor.
			return getParent().getMessageProviderFactory(queueBasedSubscriber);
		} else {
			return super.getMessageProviderFactory(queueBasedSubscriber);
		}
	}

	/**
	 * If this is overridden then the default setting for the sub-test is
	 * overridden.
	 *
	 * @param share
	 *            indicates if the sub-test should share the Queue and Topic
	 *            Subscribers with the parent test.
	 */
	public void overrideDefaultSubscriberSetting(boolean share) {
		// The override applies to queue and topic subscribers alike and cannot be cleared
		// afterwards.
		m_sharedSubscriberSettingOverridden = true;
		m_overriddenShareSubscriberSetting = share;
	}

	/**
	 *
	 * @param queueBasedSubscriber
	 *            Indicates if the setting should be the one for queue based
	 *            A3MessageConsumers or not.
	 *
	 * @return the default setting for whether or not ChildTestTasks share
	 *         Queue/Topic Based A3MessageProviderFactories with their parent.
	 */
	protected boolean getDefaultShareMessageProvidersWithParentSetting(boolean queueBasedSubscriber) {
		// Shares both kinds by default. Subclasses may answer differently for queue and topic
		// subscribers.
		return true;
	}

	/**
	 * @param queueBasedSubscriber
	 *            Indicates if the setting should be the one for queue based
	 *            A3MessageConsumers or not.
	 *
	 * @return a boolean indicating if this ChildTestTask should share Message
	 *         Providers with it's parent.
	 */
	protected final boolean sharesMessageProvidersWithParent(boolean queueBasedSubscriber) {
		// An explicit override takes precedence over the per-kind default.
		if (m_sharedSubscriberSettingOverridden) {
			return m_overriddenShareSubscriberSetting;
		} else {
			return getDefaultShareMessageProvidersWithParentSetting(queueBasedSubscriber);
		}
	}
}
