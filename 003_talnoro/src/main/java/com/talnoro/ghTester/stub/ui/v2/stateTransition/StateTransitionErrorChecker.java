/*
 * Checks a state transition for the stub editor and returns a localized message, or null when
 * nothing is wrong. The incomplete checks (missing event, user operation with no transport) run
 * before the invalid check (user operation absent from the application model). Only the first
 * problem found is reported.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.NonVirtualisedOperationReason;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

public class StateTransitionErrorChecker {

	/**
	 * Only the incomplete checks decide this, so a transition whose user operation is missing from
	 * the application model still counts as complete.
	 */
	public static boolean isComplete(EventHandler trans, Project project) {
			if (getIncompleteErrorHtml(trans, project) == null) {
				return true;
			}
		return false;
	}

	public static String getErrorHtml(EventHandler trans, Project project) {
		String error = getIncompleteErrorHtml(trans, project);
		if (error == null) {
			// Reached only when the incomplete check passed, which guarantees trans is non-null
			// here.
			return getInvalidErrorHtml(trans, project);
		} else {
			return error;
		}
	}

	public static String getInvalidErrorHtml(EventHandler trans, Project project) {
		if ("User".equals(trans.getActor())) { //$NON-NLS-1$
			String opId = trans.getOperation();
			if (opId != null && !project.getApplicationModel().containsItem(opId)) {
				return GHMessages.StateTransitionErrorChecker_theOperationUsed;
			}
		}
		return null;
	}

	public static String getIncompleteErrorHtml(EventHandler transition, Project project) {
		StringBuilder sb = new StringBuilder();

		if (transition == null) {
			return GHMessages.StateTransitionErrorChecker_noStateTransition;
		}

		// Because of the else-if, at most one reason is appended. A transition with no event text
		// and no input action reports only the missing event, even for a User actor.
		if (StringUtils.isEmpty(transition.getEvent()) &&
			transition.getInputAction() == null) {
			sb.append (GHMessages.StateTransitionErrorChecker_event);
		}
		else if ("User".equals(transition.getActor()) && StubV2Utils.getNonVirtualisedReason(project, transition.getOperation()).contains(NonVirtualisedOperationReason.NO_TRANSPORT_CONFIGURED)) { //$NON-NLS-1$
			sb.append (GHMessages.StateTransitionErrorChecker_opTransport);
		}

		if (sb.length() != 0) {
			return MessageFormat.format(GHMessages.StateTransitionErrorChecker_youMustDefineFollowingInformation, sb.toString());
		}

		return null;
	}
}
