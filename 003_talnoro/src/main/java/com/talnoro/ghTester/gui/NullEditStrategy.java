/*
 * Edit strategy offering no edit perspectives and no editing view, returning null from both.
 */
package com.talnoro.ghTester.gui;

import java.util.List;

public class NullEditStrategy implements EditStrategy{

	@Override
	public List<String> getEditPerspectiveIds(){
		return null;
	}

	@Override
	public String getEditingViewID() {
		return null;
	}
}
