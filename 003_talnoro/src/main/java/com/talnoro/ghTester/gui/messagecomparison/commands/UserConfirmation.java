/*
 * Yes/no answer type reached through providers by the disable and regex commands.
 */
package com.talnoro.ghTester.gui.messagecomparison.commands;

public interface UserConfirmation {

    public boolean isYes();
    public boolean isNo();

}
