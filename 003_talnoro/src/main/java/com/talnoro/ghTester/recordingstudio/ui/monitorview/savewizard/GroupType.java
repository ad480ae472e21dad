/*
 * Declares a package-private enum of three constants, with no fields or behaviour.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

enum GroupType {
	USER, KEY, DEFAULT
}
