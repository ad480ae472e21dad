/*
 * Defines a pluggable ErrorTextGenerator and a default generator that turns an action result into
 * one log line. Example: message "Bad\nvalue", action "Check" and display path "/a/b" give
 * Badvalue (Action = "Check")  -/a/b. An empty string is returned when the result is null or its
 * message is blank, or when the action or its name is missing or blank.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.PathNode;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;

import org.apache.commons.lang.StringUtils;

public class MessageComparatorLoggerUtils {

	/**
	 * Interface which allows customization of the message
	 */
	public static interface ErrorTextGenerator {
		public String generateErrorText(ActionResult ar);
	}

	/**
	 * Indicate the message being matched
	 */
	public static final ErrorTextGenerator MESSAGE_GENERATOR = new ErrorTextGenerator() {

		@Override
		public String generateErrorText(ActionResult ar) {
			if (ar != null && StringUtils.isNotBlank(ar.getMessage())) {

				FieldAction fa = ar.getFieldAction();
				if (fa != null && StringUtils.isNotBlank(fa.getActionName())) {
					// replaceAll treats "\n" as a regex that matches only line feeds, so any
					// carriage returns stay in the text.
					return new StringBuilder(ar.getMessage().replaceAll("\n", "")).append(" (Action = \"").append(ar.getFieldAction().getActionName()).append("\")").append(X_getNodePath(ar)).toString();
				}

			}
			return "";
		}

		// The path suffix is added only when the source object is a MessageFieldNode with a
		// non-blank display path; otherwise it is empty.
		private String X_getNodePath(ActionResult ar) {
			FieldActionObject sourceObject = ar.getSourceObject();
			if (sourceObject instanceof MessageFieldNode) {
				String path = MessageFieldNodePath.getDisplayPath((PathNode) ((MessageFieldNode) sourceObject));
				if (StringUtils.isNotBlank(path)) {
					return new StringBuilder("  -").append(path).toString();
				}
			}

			return "";
		}
	};

}
