package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.FileUtilities;

/**
 * Checked exception carrying the rejected paths and a message listing them.
 */
public class InvalidPathsException extends Exception {
    private final String[] m_paths;

    public InvalidPathsException(String[] paths) {
        super(X_buildMessage(paths));
        m_paths = paths;
    }

    public String[] getPaths() {
        return m_paths;
    }

    /**
     * Uses the first bundle text for more than one path and the second for one or none, then
     * appends each path in quotes after FileUtilities.trimExtension, separated by commas, and
     * closes with " }".
     */
    private static String X_buildMessage(String[] paths) {
        String message;
        if (paths.length > 1) {
            message = GHMessages.InvalidPathsException_theRestSuite1;
        } else {
            message = GHMessages.InvalidPathsException_theRestSuite2;
        }
        for (int i = 0; i < paths.length; i++) {
            message += "'" + FileUtilities.trimExtension(paths[i]) + "'"; // NLS
            if (i + 1 < paths.length) {
                message += ", "; // NLS
            }
        }
        message += " }"; // NLS
        return message;
    }

}
