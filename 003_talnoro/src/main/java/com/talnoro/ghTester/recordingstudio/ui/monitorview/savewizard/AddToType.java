/*
 * Two-valued choice, STUB or TEST, with no further state or behaviour.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

public enum AddToType {
	STUB, TEST;
}
