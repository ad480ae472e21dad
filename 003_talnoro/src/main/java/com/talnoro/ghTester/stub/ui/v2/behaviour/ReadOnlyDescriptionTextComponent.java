/*
 * A description field that is never editable and just shows the current behaviour's text on each
 * refresh.
 */
package com.talnoro.ghTester.stub.ui.v2.behaviour;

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
