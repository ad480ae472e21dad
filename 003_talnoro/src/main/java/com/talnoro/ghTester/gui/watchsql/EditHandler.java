/*
 * Callback that the editable text components run from their Edit menu item.
 */
package com.talnoro.ghTester.gui.watchsql;

public interface EditHandler {

    void launchEditor();

}
