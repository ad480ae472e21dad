/*
 * Turns a property change notification into a GUI update that runs later on the Swing event
 * dispatch thread, so subclasses only put Swing code in doGuiUpdate.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class SwingUpdatingPropertyChangeListener implements PropertyChangeListener {

    @Override
    public final void propertyChange(final PropertyChangeEvent evt) {
        // propertyChange returns before the update runs. The event object is captured and handed
        // over later on the dispatch thread.
        GeneralGUIUtils.executeInDispatchThreadLater(new Runnable(){
            @Override
            public void run() {
                doGuiUpdate(evt);
            }});
    }

    protected abstract void doGuiUpdate(PropertyChangeEvent evt);
}
