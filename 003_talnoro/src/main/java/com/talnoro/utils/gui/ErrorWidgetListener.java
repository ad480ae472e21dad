package com.talnoro.utils.gui;

/**
 * Implement this interface to allow an enclosing dialog to know if this field contains an error. That way it can disable the OK button until the text field(s) that do
 * contain values that do not parse can be rectified.
 *
 */
public interface ErrorWidgetListener {
    /**
     * This message is sent when the <code>inError</code> state of the field changes. Implementing classes may wish to simply disable the OK button of the Dialog.
     *
     * @param inError Tells you if the field contains an invalid value.
     */
    public void errorStateChange(boolean inError);
}
