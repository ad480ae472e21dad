/*
 * Builds a tshark command line that reads a capture file and prints one chosen field plus each
 * frame's epoch time.
 */
package com.talnoro.ghTester.timeseries.capture;

import java.util.Formatter;

public class SimpleTSharkCommandLineFactory {

    /**
     * The executable defaults to tshark on the PATH unless the greenhat.exec.tshark system
     * property names another.
     */
    private static final String TSHARK_EXECUTABLE = System.getProperty("greenhat.exec.tshark", "tshark");

    /**
     * fieldName fills two slots, the -R display filter and the first -e output field, so only
     * frames carrying that field are printed.
     */
    private static final String TSHARK_CMD_LINE = "\"%s\" -r \"%s\" -R %s -T fields -e %s -e frame.time_epoch";

    public static String createCommandLine(final String tsharkPath, final String pcapFileName, final String fieldName) {
        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb);
        f.format(TSHARK_CMD_LINE, tsharkPath, pcapFileName, fieldName, fieldName);
        return sb.toString();
    }

    public static String createCommandLine(String pcapFileName, String fieldName) {
        return createCommandLine(TSHARK_EXECUTABLE, pcapFileName, fieldName);
    }

}
