package com.talnoro.tags.gui.editor;

public class TagEditorPane {
}

