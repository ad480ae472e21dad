package com.talnoro.ghTester.commandline;

import java.lang.reflect.Field;

/**
 * Each code after NO_ERROR is a distinct power of two. Several can be OR-ed into one exit code and
 * tested with a mask.
 */
public interface ErrorFlags {

    /**
     * Return code indicating processing completed and no errors occured.
     */
    public static final int NO_ERROR = 0;

    /**
     * Execution has failed one or more tests.
     */
    public static final int HAS_FAILED_TESTS = 1;

    /**
     * An error occured when initialising the workspace.
     */
    public static final int INVALID_ENVIRONMENT  = 2;

    /**
     * The given project cannot be found.
     */
    public static final int INVALID_PROJECT   = 4;

    /**
     * The given test resource cannot be found.
     */
    public static final int INVALID_TEST_RESOURCE    = 8;

    /**
     * The property name given does not exist in the environment.
     */
    public static final int INVALID_PARAMETER_NAME  = 16;

    /**
     * The parameter value is invalid.
     */
    public static final int INVALID_PARAMETER_VALUE  = 32;

    /**
     * User does not have a valid license.
     */
    public static final int INVALID_LICENCE  = 64;

    /**
     * An invalid operation was attempted
     */
    public static final int NOT_PERMITTED  = 128;

    /**
     * Failed to clone environment otherwise error duplicating an environment.
     */
    public static final int CLONE_ENVIRONMENT_FAILED  = 256;

    /**
     * An error occurred with the database connection.
     */
    public static final int DB_ERROR  = 512;

    /**
     * An error occurred with the communications.
     */
    public static final int COMMS_ERROR  = 4096;

    /**
     * An unknown error prevented execution of the supplied commands.
     */
    public static final int UNKNOWN_ERROR     = 65536;

    /**
     * @param flags
     * @return a string representation of the flags set. If no flags set it will give a default message.
     */
    static String toString(int flags) {
        try {
            StringBuilder sb = new StringBuilder();

            // Every declared field must be an int constant, or getInt throws. NO_ERROR (0) never
            // matches. Example: 72 gives INVALID_TEST_RESOURCE and INVALID_LICENCE, in the order
            // reflection returns the fields, which Java does not specify.
            for(Field f : ErrorFlags.class.getDeclaredFields()) {
                if ((flags & f.getInt(null)) != 0) {
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }

                    sb.append(f.getName());
                }
            }

            return sb.length() != 0 ? sb.toString() : "No details";

        } catch (Exception e) {
            return "No details";
        }
    }
}
