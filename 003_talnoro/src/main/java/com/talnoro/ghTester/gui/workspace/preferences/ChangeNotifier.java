/*
 * Declares a package-private callback, fireChanged, taking no arguments and returning nothing.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

interface ChangeNotifier {

	void fireChanged();

}
