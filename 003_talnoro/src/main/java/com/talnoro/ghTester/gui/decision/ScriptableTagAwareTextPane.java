/*
 * Sets up a tag-aware text pane with a monospace font and stores an evaluation type chosen at
 * construction, which is null when the one-argument constructor is used. The single-argument
 * insertTag calls the protected two-argument form with that stored type, and subclasses can
 * override that form. Here it only delegates to the inherited insertTag.
 */
package com.talnoro.ghTester.gui.decision;

import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagAwareTextPane;

/**
 * A {@link TagAwareTextPane} using a monospace font, with a default
 * evaluation type for inserted tags.
 */
public class ScriptableTagAwareTextPane extends TagAwareTextPane {
    
    private final String defaultEvalType;

    public ScriptableTagAwareTextPane(TagDataStore msgTags, String defaultEvalType) {
        super(msgTags);
        this.defaultEvalType = defaultEvalType;
        this.setFont(LookAndFeelPreferences.getMonospaceFont());
    }
    
    public ScriptableTagAwareTextPane(TagDataStore msgTags) {
        this(msgTags, null);
    }
    
    @Override
    public void insertTag(String name) {
        insertTag(name, defaultEvalType);
    }
    
    protected void insertTag(String name, String evalType) {
        super.insertTag(name);
    }

}
