package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import javax.swing.JPanel;

/**
 * Allows a filter panel to modify the UI layout of the given panel.
 */
public interface MatcherEditorAdvisor {


    /**
     * Called with the panel to lay out. Implementations may rearrange its components.
     */
    void layoutPanel ( JPanel panel );

}
