/*
 * Static helpers for iProcess actions: one resolves which user name to log in as, the others write
 * session and error attributes into report log nodes. getUser expands an identity that starts with
 * % through the tag replacer. It then swaps the connection-settings marker for the connection's
 * user name, or for a group identity picks a user from that group. An empty result raises an error
 * instead of being returned.
 */
package com.talnoro.ghTester.runtime.actions.iprocess;

import com.talnoro.ghTester.bpm.model.BPMGroup;
import com.talnoro.ghTester.bpm.model.BPMIdentityType;
import com.talnoro.ghTester.bpm.model.BPMUser;
import com.talnoro.ghTester.resources.iprocess.IProcessConnection;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.throwable.GHException;
import com.staffware.sso.data.vException;

import java.text.MessageFormat;

public class IProcessActionUtils {

	public static String getUser(String initialIdentity, BPMIdentityType identityType, 
			                     TestContext testContext, IProcessConnection connection) throws GHException {
		String userName = initialIdentity;
		// Take care of null strings
		if(userName != null && !userName.equals("")){
			// resolve a tagged identity to the actual user name
			if (userName.startsWith("%")){
				try {
					// Appending an empty string turns a null tag result into the text null rather
					// than a null reference.
					userName = testContext.getTagReplacer().processTaggedString(userName) + "";
				} catch (TagNotFoundException e) {
					throw new GHException(GHMessages.IProcessActionUtils_encounterProblemResolvingTagsException);
				}
			}
		
	        // use the user name from the connection settings
	        if(userName.equals(BPMIdentityType.USE_CONNECTION_SETTINGS)) {
	            userName = connection.getConnectionInfo().getUsername();
	        } else if (identityType != null && identityType == BPMIdentityType.GROUP_OF_USERS) {
	        	// do a group lookup
                BPMGroup userGroup = connection.getModel().getGroup(userName);
                // A missing group names the requested group in the error; a group with no user
                // fails separately below.
                if (userGroup == null) {
                    throw new GHException(MessageFormat.format(GHMessages.IProcessActionUtils_noUsrGrpFoundException, userName));
                } 
                // now get a user in that group
                BPMUser user = userGroup.getAUser();
                if (user == null) {
                    throw new GHException(GHMessages.IProcessActionUtils_noUserFoundInGrpException); 
                } else {
                    userName = user.getName();
                }
	        }
		}
        
		// A null or empty identity skips every lookup and fails here. Example: '%grp' expanding to
		// 'sales' with GROUP_OF_USERS returns the name of some user of group sales.
		if (userName != null && !userName.equals("")) {
			if(testContext.isConsoleWriterLevel(ConsoleWriter.Level.DEBUG)) {
				// Written as an info event, but only when DEBUG is enabled.
				testContext.getConsoleWriter().writeToConsole(ConsoleEventFactory.info("Using identity of " + userName));
			}
	        return userName;
		} else {
			throw new GHException(GHMessages.IProcessActionUtils_noValidIputFoundException);
		}
	}
	
	/**
	 * Unlike the identity helper below, this dereferences logNode without a null check, so callers
	 * must pass a real node.
	 */
	public static void logExceptionDetailsForReport(DefaultLogNode logNode, vException ve) {
		logNode.createNode("iprocessErrorCode", ve.getErrorCode().getStrValue()); //$NON-NLS-1$
		logNode.createNode("iprocessErrorGroup", ve.getErrorGroup().getStrValue()); //$NON-NLS-1$
	}
	
	public static void logIdentityDetailsForReport(DefaultLogNode logNode, int currentSessionId, String userName, String groupName) {
		// A null node skips writing, so callers without logging can pass null.
		if (logNode != null) {
			logNode.createNode("iprocessSessionID", Integer.toString(currentSessionId)); //$NON-NLS-1$
			logNode.createNode("iprocessIdentity", userName); //$NON-NLS-1$
			logNode.createNode("iprocessIdentityGroup", groupName); //$NON-NLS-1$
		}
	}

}
