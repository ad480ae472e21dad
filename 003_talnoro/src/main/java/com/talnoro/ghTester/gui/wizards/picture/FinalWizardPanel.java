/*
 * Base for the last page of a picture wizard: it has no next page and refuses to advance, always
 * allows finishing and accepts any finish validation, and leaves display and finish empty.
 */
package com.talnoro.ghTester.gui.wizards.picture;

import com.talnoro.ghTester.gui.wizards.WizardPanel;

import java.util.List;

public abstract class FinalWizardPanel extends PictureWizardPanel {
	
	@Override
	public void display() {
	}

	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public boolean validateNext(List list) {
		return false;
	}

	@Override
	public WizardPanel next() {
		return null;
	}

	@Override
	public boolean canFinish() {
	    return true;
	}
	
	@Override
	public boolean validateFinish(List list) {
		return true;
	}

	@Override
	public void finish() {
	}
}
