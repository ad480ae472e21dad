/*
 * Swing action base whose enabled state follows remote-accessibility notifications.
 */
package com.talnoro.ghTester.gui.scm;

import com.talnoro.ghTester.utils.scm.JGitRemoteAccessible;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class JGitAbstractAction extends AbstractAction implements IJGitAbstractActionListener {

    public JGitAbstractAction(String name, Icon icon) {

        super(name, icon);
        // Registering in the constructor means each instance receives updateEnabled calls from
        // JGitRemoteAccessible.
        JGitRemoteAccessible.addListener(this);
    }

    @Override
    public void updateEnabled(boolean enable) {
        setEnabled(enable);
    }
}
