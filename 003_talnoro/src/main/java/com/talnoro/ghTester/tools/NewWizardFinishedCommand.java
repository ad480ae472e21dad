/*
 * Command that passes its name and arguments to ToolsApplication.fireCallbackCommandReceived, and
 * requires at least one argument.
 */
package com.talnoro.ghTester.tools;

import com.talnoro.tools.Command;

import java.util.Arrays;

public class NewWizardFinishedCommand implements Command {

    public void execute(String command, String[] arguments) throws Exception {
        ToolsApplication.getInstance().fireCallbackCommandReceived(command, arguments);
    }

    public void validateArguments(String[] arguments) throws IllegalArgumentException {
        // An empty argument array is rejected, with its count and contents in the message.
        if (arguments.length < 1) {
            throw new IllegalArgumentException("Too few arguments were passed to the new wizard finished command. Received: " + arguments.length + ": " + Arrays.toString(arguments));
        }
    }

}
