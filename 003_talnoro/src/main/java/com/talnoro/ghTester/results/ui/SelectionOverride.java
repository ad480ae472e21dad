/*
 * Declares one method that returns resource IDs overriding a selection.
 */
package com.talnoro.ghTester.results.ui;

import java.util.List;

public interface SelectionOverride{
	public List<String> getOverridingSelectionResourceIds();
}
