package com.talnoro.a3.a3utils.serialisation;

/**
 * Creates the contexts in which stored message field nodes are read back.
 */
public final class DeserialisationContextFactory {

	private DeserialisationContextFactory() {
	}

	/** @return the context of a node read to be edited */
	public static DeserialisationContext createDefaultContext() {
		return new Context(false, false);
	}

	/** @return the context of a node read to be transformed, to run or to edit */
	public static DeserialisationContext createTransformContext(final boolean execution) {
		return new Context(execution, true);
	}

	/** @return the context of a message read to run (true) or to edit (false) */
	public static DeserialisationContext createXMLOptimisedContext(final boolean execution) {
		return new Context(execution, false);
	}

	private static final class Context implements DeserialisationContext {
		private final boolean m_execution;
		private final boolean m_transform;

		Context(final boolean execution, final boolean transform) {
			m_execution = execution;
			m_transform = transform;
		}

		@Override
		public boolean isExecution() {
			return m_execution;
		}

		@Override
		public boolean isTransform() {
			return m_transform;
		}
	}
}
