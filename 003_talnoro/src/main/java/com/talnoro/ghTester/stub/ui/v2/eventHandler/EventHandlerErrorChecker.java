package com.talnoro.ghTester.stub.ui.v2.eventHandler;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.NonVirtualisedOperationReason;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

/**
 * Allows Transitions to be checked to see if the have any errors that the user needs to fix.
 * Checks both validity and completeness.
 */
public class EventHandlerErrorChecker {

    /**
     * Returns true if the transition has enough information.
     *
     * @return true if the transition has enough information.
     */
    public static boolean isComplete(EventHandler trans, Project project) {
        String incompleteErrorHtml = getIncompleteErrorHtml(trans, project);
        if(incompleteErrorHtml == null) {
            return true;
        }
        return false;
    }

    /**
     * Returns HTML for showing all errors associated with the transition.
     *
     * @return HTML For showing all errors associated with the transition.
     */
    public static String getErrorHtml(EventHandler trans, Project project) {
        // Incomplete errors take precedence. Validity is only checked once the handler is
        // complete, so at most one message is returned.
        String error = getIncompleteErrorHtml(trans, project);

        if(error == null) {
            return getInvalidErrorHtml(trans, project);
        }
        return error;
    }

    /**
     * Returns HTML for showing that the transition is invalid.
     *
     * @return Error HTML or could return null for other reasons.
     */
    public static String getInvalidErrorHtml(EventHandler trans, Project project) {
        // Only handlers whose actor is "User" are checked against the application model. An
        // operation id that is not in the model makes the handler invalid; a null id does not.
        if ("User".equals(trans.getActor())) { //$NON-NLS-1$
            String opId = trans.getOperation();
            if(opId != null && !project.getApplicationModel().containsItem(opId)) {
                return GHMessages.StateTransitionErrorChecker_theOperationUsed;
            }
        }

        return null;
    }

    /**
     * Returns the HTML which could be displayed if the Event Handler is incomplete.
     *
     * @return The HTML which could be displayed if the Event Handler is incomplete.
     */
    public static String getIncompleteErrorHtml(EventHandler trans, Project project) {
        StringBuilder sb = new StringBuilder();
        // A null handler counts as incomplete, so isComplete returns false for it.
        if(trans == null) {
            return GHMessages.StateTransitionErrorChecker_noStateTransition;
        }

        // A handler needs either an event name or an input action. The transport check for "User"
        // actors runs only when one of these is present.
        if(StringUtils.isEmpty(trans.getEvent()) && trans.getInputAction() == null) {
            sb.append(GHMessages.StateTransitionErrorChecker_event);
        } else if ("User".equals(trans.getActor())) {  //$NON-NLS-1$
            if (StubV2Utils.getNonVirtualisedReason(project, trans.getOperation()).contains(NonVirtualisedOperationReason.NO_TRANSPORT_CONFIGURED)) {
                sb.append(GHMessages.StateTransitionErrorChecker_opTransport);
            }
        }

        // Missing items collect in sb and are wrapped in one formatted message. An empty builder
        // means complete and gives null.
        if(sb.length() != 0) {
            return MessageFormat.format(GHMessages.StateTransitionErrorChecker_youMustDefineFollowingInformation, sb.toString());
        }
        return null;
    }
}
