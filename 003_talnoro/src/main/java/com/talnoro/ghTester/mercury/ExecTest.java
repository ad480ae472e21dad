/*
 * Command-line entry point for CmdLineMercury. -? or -help prints its usage. Otherwise the first
 * -noHTTP is removed and the HTTP server port is set to -1 before the remaining arguments are
 * passed on. Any error from execution is printed, not rethrown.
 */
package com.talnoro.ghTester.mercury;

import com.talnoro.ghTester.commandline.ICmdLine;
import com.talnoro.ghTester.system.GHTester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExecTest {

    private static final ICmdLine cmd;

    static {
        cmd = new CmdLineMercury();
    }

    public static void main(String[] args) {
        List<String> argList = new ArrayList<String>(Arrays.asList(args));
        if (argList.contains("-?") || argList.contains("-help")) {
            cmd.printUsageMessage();
        } else {
            if (argList.contains("-noHTTP")) {
                GHTester.setHttpServerPort(-1);
                argList.remove("-noHTTP");
                args = argList.toArray(new String[0]);
            }

            try {
                cmd.execute(args);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
