/*
 * Callback through which an action's enabled state is switched on or off.
 */
package com.talnoro.ghTester.gui.scm;

public interface IJGitAbstractActionListener {

    void updateEnabled( boolean enable );
}
