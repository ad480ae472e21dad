package com.talnoro.ghTester.tools;

import com.talnoro.tools.Command;

/**
 * The command to notify the tools app is closing
 */
public class ToolsAppClosingCommand implements Command {

    @Override
    public void validateArguments(String[] arguments) {

    }

    /**
     * Arguments are ignored. Only the server's client connection is closed; the server keeps
     * running.
     */
    @Override
    public void execute(String command, String[] arguments) throws Exception {
        ToolsApplication.getInstance().toolsAppClosing();
    }
}
