/*
 * Captures three things from one field-action result: the console text, the display path of the
 * field node the result came from, and the field action's name. The value is immutable and is
 * built only through getConsoleMessage.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.PathNode;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResults;

public class ValidateConsoleMessage {
    private final String m_message;
    private final String m_fieldPath;
    private final String m_fieldActionName;

    /**
     * The result's source object must be a MessageFieldNode, or the cast throws
     * ClassCastException.
     */
    public static final ValidateConsoleMessage getConsoleMessage(final ActionResult result) {
        MessageFieldNode source = (MessageFieldNode) result.getSourceObject();
        
        String[] field = new String[2];
        
        // A root node with no parent is shown as "/" instead of going through the display-path
        // helper.
        if (source.getParent() == null){
            field[0] = "/";
        } else {
            field[0] = MessageFieldNodePath.getDisplayPath((PathNode) source);
        }
        
        // With no field action, the name stays null, so getFieldActionName can return null.
        if (result.getFieldAction() != null){
            field[1] =   result.getFieldAction().getActionName();      
        }
        
        return new ValidateConsoleMessage( ActionResults.getConsoleMessage( result), field [0], field[1]);
    }

    private ValidateConsoleMessage( final String message, final String fieldPath, final String fieldActionName ) {
        m_message = message;
        m_fieldPath = fieldPath;
        m_fieldActionName = fieldActionName;
    }

    public String getMessage() {
        return m_message;
    }

    public String getFieldPath() {
        return m_fieldPath;
    }

	public String getFieldActionName() {
		return m_fieldActionName;
	}
}
