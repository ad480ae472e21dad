package com.talnoro.ghTester.cluster.runtime;

import com.talnoro.management.Manager;

/**
 * A simple manager adapter to adapt a design time manager into a runtime
 * {@link MemberResolver}.
 * 
 * 
 * @see Manager
 */
public class MemberResolverManagerAdapter implements MemberResolver {

	private final Manager<?> m_manager;

	/**
	 * Private; instances come only from create.
	 */
	private MemberResolverManagerAdapter(final Manager<?> manager) {
		this.m_manager = manager;
	}

	@Override
	public Object resolvePhysicalItem(final String physicalResourceId) {
		// Any exception from the manager is printed and turned into null, matching the interface's
		// "null if not available" contract, so callers must handle null.
		try {
			return m_manager.getInstance(physicalResourceId);
		} catch (final Exception ex) {
			ex.printStackTrace();

			return null;
		}
	}

	/**
	 * Creates a new {@link MemberResolver} from a manager.
	 * 
	 * @param manager
	 *            adapted to be able to lookup runtime items
	 * @return a resolver backed by {@link Manager#getInstance(String)}
	 */
	public static MemberResolver create(final Manager<?> manager) {
		return new MemberResolverManagerAdapter(manager);
	}
}
