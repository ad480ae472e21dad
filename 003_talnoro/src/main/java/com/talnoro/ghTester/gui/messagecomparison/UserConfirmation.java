/*
 * A user's yes/no answer, read through two separate queries, isYes and isNo.
 */
package com.talnoro.ghTester.gui.messagecomparison;

public interface UserConfirmation {

    public boolean isYes();

    public boolean isNo();
}
