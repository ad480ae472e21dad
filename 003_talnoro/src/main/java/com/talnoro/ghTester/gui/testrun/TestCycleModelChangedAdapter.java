/*
 * Gives every TestCycleModelChangedListener callback an empty body, so a listener such as the one
 * in TestCycleManagerPanel overrides only the events it handles. Events it leaves alone, like
 * added and reopened there, are ignored.
 */
package com.talnoro.ghTester.gui.testrun;

import com.talnoro.ghTester.testrun.TestCycleAssociationDefinition;
import com.talnoro.ghTester.testrun.TestCycleDefinition;

public class TestCycleModelChangedAdapter implements TestCycleModelChangedListener{

	@Override
	public void added(TestCycleDefinition testRun) {
		//do nothing
	}

	@Override
	public void changed(TestCycleDefinition testRun) {
		//do nothing
	}

	@Override
	public void deleted(TestCycleDefinition testRun) {
		//do nothing
		
	}

	@Override
	public void closed(TestCycleDefinition testRun) {
		//do nothing		
	}

	@Override
	public void reopened(TestCycleDefinition testRun) {
		//do nothing		
	}

	@Override
	public void joined(TestCycleAssociationDefinition assoc, boolean autoSave) {
		//do nothing		
	}

	@Override
	public void unjoined(TestCycleAssociationDefinition assoc) {
		//do nothing		
	}

}
