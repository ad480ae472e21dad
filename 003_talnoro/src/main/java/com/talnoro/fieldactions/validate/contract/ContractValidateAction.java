/*
 * Validates a received message in one pass and reports a single result. The pass first checks that
 * the message's definition ID is among the selected roots. It then runs the schema validator over
 * the message, walks the tree collecting each node flagged as not matching, and reports PASS if
 * nothing was found, or one WARNING listing every problem. The root selection is the only state of
 * its own; it is cloned, saved as one comma-joined string, and restored from that string, and it
 * alone decides equality.
 */
package com.talnoro.fieldactions.validate.contract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageSchemaValidator;

/**
 * Checks a received message against its contract: it must stand for one of the selected roots of
 * its schema, and each of its fields must be one that the schema allows, as often as it allows.
 */
public class ContractValidateAction extends FieldAction {

	public static final String NAME = "Contract Validation"; //$NON-NLS-1$

	private static final String ROOTS = "roots"; //$NON-NLS-1$

	/**
	 * Never null, because the setter turns null into an empty set; an empty set means no root
	 * restriction.
	 */
	private Set<String> m_selectedRootIDs = Collections.emptySet();

	@Override
	public int getActionType() {
		return 103;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getOuterType() {
		return 1;
	}

	/** @return the IDs of the schema roots that the message may stand for; any root where empty */
	public Set<String> getSelectedRootIDs() {
		return m_selectedRootIDs;
	}

	public void setSelectedRootIDs(final Set<String> selectedRootIDs) {
		// Copies into a LinkedHashSet so later changes to the caller's set do not reach this
		// action, and the chosen order is kept for saving.
		m_selectedRootIDs = selectedRootIDs == null ? Collections.<String>emptySet() : new LinkedHashSet<>(selectedRootIDs);
	}

	@Override
	public void process(final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode) {
		// Anything other than a message field gets one FATAL result and no schema check.
		if (!(inputNode instanceof MessageFieldNode)) {
			add(result, sourceNode, inputNode, ResultLevel.FATAL, "Contract validation needs a message field"); //$NON-NLS-1$
			return;
		}
		final MessageFieldNode received = (MessageFieldNode) inputNode;
		final List<String> problems = new ArrayList<>();
		// An empty selection skips this check; for example, roots {A, B} and a message defined as
		// C give "The message is not one of [A, B]".
		if (!m_selectedRootIDs.isEmpty() && !m_selectedRootIDs.contains(received.getAssocDefID())) {
			problems.add("The message is not one of " + m_selectedRootIDs); //$NON-NLS-1$
		}
		// The walk below reads each node's match flag and error text, so the schema validation
		// runs first.
		MessageSchemaValidator.validate(received, StaticSchemaProvider.getSchemaProvider());
		MessageFieldNodes.doDepthFirstWalk(received, node -> {
			if (!node.isMatchesSchema()) {
				problems.add(node.getName() + ": " + node.getErrorString()); //$NON-NLS-1$
			}
		});
		// Root and schema problems end up in the same list, so both kinds are reported together.
		if (problems.isEmpty()) {
			add(result, sourceNode, inputNode, ResultLevel.PASS, null);
		} else {
			add(result, sourceNode, inputNode, ResultLevel.WARNING, String.join(", ", problems)); //$NON-NLS-1$
		}
	}

	/**
	 * A level the collection does not support is dropped without notice, so no result is recorded
	 * for it.
	 */
	private void add(final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode, final ResultLevel level, final String message) {
		if (result.isStatusSupportted(level)) {
			result.add(new ActionResultImpl(sourceNode, inputNode, this, level, message));
		}
	}

	@Override
	public FieldAction cloneAction() {
		final ContractValidateAction copy = new ContractValidateAction();
		copyBaseTo(copy);
		// The clone gets its own set, so changing one action's roots does not affect the other.
		copy.m_selectedRootIDs = new LinkedHashSet<>(m_selectedRootIDs);
		return copy;
	}

	@Override
	public void saveState(final Config config) {
		super.saveState(config);
		// Root IDs must not contain commas, because restoreState splits the stored string on them.
		config.set(ROOTS, String.join(",", m_selectedRootIDs)); //$NON-NLS-1$
	}

	@Override
	public void restoreState(final Config config) {
		super.restoreState(config);
		final String roots = config.getString(ROOTS, ""); //$NON-NLS-1$
		// A missing or empty key gives the empty, unrestricted set; "A,B" gives {A, B}.
		setSelectedRootIDs(roots.isEmpty() ? null : new LinkedHashSet<>(List.of(roots.split(",")))); //$NON-NLS-1$
	}

	/** Two contract validations are equal where they allow the same roots. */
	@Override
	public boolean equals(final Object obj) {
		// Compares only the selected roots, and hashCode uses the same set, so the two stay
		// consistent.
		return obj instanceof ContractValidateAction && ((ContractValidateAction) obj).m_selectedRootIDs.equals(m_selectedRootIDs);
	}

	@Override
	public int hashCode() {
		return m_selectedRootIDs.hashCode();
	}
}
