/*
 * Draws the guard column of the event-handler table. A row predicate, checked by the
 * DisablableTableCellRenderer base, enables a row only when its handler is complete and its event
 * allows a guard, by the same rule GuardCellEditor uses. Enabled rows get a label built from the
 * guard's option, with sequence tags appended for the exists and does-not-exist options.
 */
package com.talnoro.ghTester.stub.ui.v2.eventHandler.cellRenderers;

import com.talnoro.ghTester.behaviour.BehaviourUtils;
import com.talnoro.ghTester.behaviour.Method;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.ReplySequencingUtils;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.eventHandler.EventHandlerErrorChecker;
import com.talnoro.swing.DisablableTableCellRenderer;
import com.google.common.base.Predicate;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;

import org.apache.commons.lang.StringUtils;

/**
 * Renders event handler guards.
 *
 */
final class GuardTableCellRenderer extends DisablableTableCellRenderer {

	private static final String DEFAULT_CASE_LABEL = GHMessages.InputComponent_noMatch;

	/**
	 *
	 * Constructor
	 *
	 * @param model
	 *            - {@link StubEditorV2Model}
	 */
	public GuardTableCellRenderer(final StubEditorV2Model model) {
		// The Integer is a row index and is used directly as an index into the model's transition
		// list.
		super(new Predicate<Integer>(){

			@Override
			public boolean apply(Integer t) {
				EventHandler st = model.getTransitions().get(t);

				if (EventHandlerErrorChecker.isComplete(st, model.getResource().getProject()) && allowGuard(st)) {
					return true;
				}

				return false;
			}

			private boolean allowGuard(final EventHandler transition) {
				List<Method.Event> events = BehaviourUtils.getEventsForBehaviourInstance(transition.getActor(),
						new Predicate<Method.Event>(){
					@Override
					public boolean apply(Method.Event event) {
						return event.getName().equals(transition.getEvent());
					}

				}, model);
				if (!events.isEmpty()) {
					return !events.get(0).getParameters().isEmpty();
				}

				return true;
			}
		});

	}

	/**
	 *
	 * {@inheritDoc}
	 *
	 * @see DisablableTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {

		// Only enabled rows get their text replaced below; disabled rows keep whatever the base
		// renderer set.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if (isEnabled(row)) {
			String strValue = null;
			// The cell value must be the EventHandler itself, not its guard, since it is cast
			// here.
			DecisionProperties guard = ((EventHandler) value).getGuard();

			if (guard != null) {
				// NOTHING shows an empty cell, and EXISTS and DOES_NOT_EXIST show the option's
				// string form plus any sequence tags. Every other option shows the guard's
				// technical description.
				switch (guard.getOption()) {
				case NOTHING:
					strValue = ""; //$NON-NLS-1$
					break;
				case EXISTS:
					strValue = DecisionProperties.Option.EXISTS.toString();
					strValue = appendSequenceTags(strValue, (EventHandler) value);
					break;
				case DOES_NOT_EXIST:
					strValue = DecisionProperties.Option.DOES_NOT_EXIST.toString();
					strValue = appendSequenceTags(strValue, (EventHandler) value);
					break;
				default:
					strValue = guard.getTechnicalDescription();
					break;
				}
			} else {
				// A handler without a guard shows the no-match label.
				strValue = DEFAULT_CASE_LABEL;
			}

			setText(strValue);
		}

		return this;
	}

	/**
	 *
	 * @param strValue
	 *            - current description
	 * @param value
	 *            - {@link EventHandler}
	 * @return {@link String}
	 */
	private String appendSequenceTags(String strValue, EventHandler value) {
		// Tags are added only for handlers doing a guard lookup; otherwise, or with an empty tag
		// set, the label is returned unchanged.
		if (value.isGuardLookup()) {
			Set<String> tags = ReplySequencingUtils.getSequenceTags(value);

			if (tags.size() > 0) {
				List<String> values = new ArrayList<String>(tags.size() + 1);

				values.add(strValue);

				if (tags.size() > 1) {
					Collections.sort(values);
				}

				values.addAll(tags);

				// For example, label L with tags a and b yields "L + a + b", with the tags in the
				// set's iteration order.
				return StringUtils.join(values, " + "); //$NON-NLS-1$
			}
		}

		return strValue;
	}
}
