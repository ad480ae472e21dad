/*
 * Event holding one message editor panel, set at construction and returned as is by
 * getCurrentMessageEditor.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.a3.a3GUI.MessageEditorPanel;

public class DisplayDescriptionEvent {
    private final MessageEditorPanel m_messageEditorPanel;

    public DisplayDescriptionEvent(MessageEditorPanel messageEditorPanel){
    	m_messageEditorPanel = messageEditorPanel;
    }

    public MessageEditorPanel getCurrentMessageEditor(){
    	return m_messageEditorPanel;
    }
}
