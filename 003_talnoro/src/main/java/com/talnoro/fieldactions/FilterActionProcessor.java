package com.talnoro.fieldactions;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.FilterMatcher;

/**
 * Runs the filters of an expected message against a received one, field by field, and lets a
 * controller decide after each filtered field whether the walk goes on.
 *
 * @param <R> the decision of the controller
 */
public class FilterActionProcessor<R> {

	/** Decides, as the filters run, whether the message is settled. */
	public interface WalkController<R> {
		/** @return the decision for an expected field with filters that the received message lacks */
		R onMissing(MessageFieldNode expected);

		/** @return the decision given the results so far, or null to go on */
		R onResult(ActionResultCollection resultSet);
	}

	private final FilterMatcher m_matcher;
	private final MessageActionProcessorPhaser m_phaser;
	private final WalkController<R> m_controller;

	public FilterActionProcessor(final FilterMatcher matcher, final MessageActionProcessorPhaser phaser, final WalkController<R> controller) {
		m_matcher = matcher;
		m_phaser = phaser;
		m_controller = controller;
	}

	/**
	 * Runs the filters of each received field that an expected one has filters for, in walk order,
	 * then reports the expected fields with filters that nothing received matched.
	 *
	 * @return the first decision of the controller, or null where the filters settle nothing
	 */
	public R process(final ActionResultCollection resultSet, final FieldActionProcessingContext context, final MessageFieldNode received) {
		final Set<MessageFieldNode> matched = Collections.newSetFromMap(new IdentityHashMap<>());
		final R decision = X_walk(resultSet, context, received, matched);
		if (decision != null) {
			return decision;
		}
		for (final MessageFieldNode expected : m_matcher.getFilterNodes()) {
			if (!matched.contains(expected) && X_hasRunnable(expected, context)) {
				return m_controller.onMissing(expected);
			}
		}
		return null;
	}

	private R X_walk(final ActionResultCollection resultSet, final FieldActionProcessingContext context, final MessageFieldNode received, final Set<MessageFieldNode> matched) {
		if (received == null) {
			return null;
		}
		final MessageFieldNode expected = m_matcher.match(received);
		if (expected != null) {
			matched.add(expected);
			boolean ran = false;
			for (final FieldAction action : m_phaser.getActions(expected)) {
				if (action.isEnabled() && m_phaser.isRun(action, context)) {
					action.process(context, resultSet, expected, received);
					ran = true;
				}
			}
			final R decision = ran ? m_controller.onResult(resultSet) : null;
			if (decision != null) {
				return decision;
			}
		}
		for (int i = 0; i < received.getChildCount(); i++) {
			final R decision = X_walk(resultSet, context, received.getChild(i), matched);
			if (decision != null) {
				return decision;
			}
		}
		return null;
	}

	private boolean X_hasRunnable(final MessageFieldNode expected, final FieldActionProcessingContext context) {
		for (final FieldAction action : m_phaser.getActions(expected)) {
			if (action.isEnabled() && m_phaser.isRun(action, context)) {
				return true;
			}
		}
		return false;
	}
}
