/*
 * Shows a behaviour's description in a field fixed as non-editable and disabled-coloured,
 * reloading the text on each refresh.
 */
package com.talnoro.ghTester.stub.ui.behaviour;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

class ReadOnlyDescriptionTextComponent extends AbstractDescriptionTextComponent {

	ReadOnlyDescriptionTextComponent() {
		getComponent().setEditable(false);
		getComponent().setBackground(GeneralGUIUtils.getComponentColor(false));
	}
	
	@Override
	void refresh() {
		setTextFromBehaviour(getBehaviour());
	}

}
