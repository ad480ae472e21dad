/*
 * A callback that receives a node and its new checked state after each change.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.dependencies;

import com.talnoro.ghTester.component.ui.IComponentNode;

public interface CheckedStateChangedListener {
	void stateChanged(IComponentNode node, boolean state);
}
