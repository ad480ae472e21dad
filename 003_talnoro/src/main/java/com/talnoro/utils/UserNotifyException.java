package com.talnoro.utils;

/**
 * A runtime exception whose message is intended to be shown to the user.
 */
public class UserNotifyException extends RuntimeException {

    /**
     * Unchecked, so it passes through methods that declare no exceptions.
     */
    public UserNotifyException(final String msg, final Throwable cause) {
        super(msg, cause);
    }
}
