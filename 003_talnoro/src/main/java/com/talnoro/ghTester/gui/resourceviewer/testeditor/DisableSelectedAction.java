/*
 * Popup action that disables the selected nodes through EnabledSelectedAction's shared helper. It
 * is enabled only when hasSelectionEnabledState(testEditor, true) holds.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.nls.GHMessages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DisableSelectedAction extends AbstractAction {
    
    private final TestEditor<?> testEditor;
    
    public DisableSelectedAction(TestEditor<?> testEditor) {
        super(GHMessages.DisableSelectedAction_disable);
        this.testEditor = testEditor;
        setEnabled(EnabledSelectedAction.hasSelectionEnabledState(testEditor, true));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        EnabledSelectedAction.setSelectionEnabledState(testEditor, false);
    }

}
