/*
 * Command that, when executed, tells the ToolsApplication singleton that the tools app has started
 * and accepts any arguments.
 */
package com.talnoro.ghTester.tools;

import com.talnoro.tools.Command;

public class AppStartedCommand implements Command {

    public void execute(String command, String[] arguments) throws Exception {
        ToolsApplication.getInstance().toolsAppStarted();
    }

    public void validateArguments(String[] arguments) throws IllegalArgumentException {
    }

}
