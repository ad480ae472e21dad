package com.talnoro.a3.a3utils;

/**
 * Keeps the source's actions where the target is a node of the same kind (both to send, or both
 * expected); otherwise the target gets its own default actions, for the source's actions are of
 * categories that it does not take.
 */
public final class DefaultFieldActionMappingStrategy extends AbstractFieldActionMappingStrategy {

	public static final DefaultFieldActionMappingStrategy INSTANCE = new DefaultFieldActionMappingStrategy();

	private DefaultFieldActionMappingStrategy() {
	}

	@Override
	public void map(final MessageFieldNode source, final MessageFieldNode target) {
		if (source.isPublisher() == target.isPublisher()) {
			target.setFieldActionGroup(source.getFieldActionGroup().cloneActionGroup());
			target.setFilterActionGroup(source.getFilterActionGroup().cloneActionGroup());
		} else {
			target.ensureActionDefaults(target.getFieldActionGroup());
		}
	}
}
