/*
 * Contract used by the message transfer actions: export reads getMessageDefinition, while import
 * passes a restored resource to doImport, which may fail with GHException.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.utils.throwable.GHException;

import javax.swing.JPanel;

public interface MessageTransferrable {

    public abstract MessageDefinition getMessageDefinition();

    public abstract void setMessageDefinition(MessageDefinition messageDefinition);

    public abstract JPanel getEditorPanel();

    public abstract void doImport( AbstractMessageResource source) throws GHException;

}
