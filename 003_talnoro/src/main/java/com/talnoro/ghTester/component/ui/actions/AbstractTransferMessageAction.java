/*
 * A base action for moving messages into or out of an action editor through files filtered to the
 * .ghm extension. It follows the current editor from workbench selection. It keeps the project,
 * panel and transferrable only from editors that implement MessageTransferrable, and is enabled
 * only while all three are set. Subclasses implement executeAction and open files through
 * getInputStream or getOutputStream. actionPerformed runs the subclass code, shows any exception
 * message against the panel, and then closes the stream opened last.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.ui.ISelectionListener;
import com.talnoro.eclipse.ui.IWorkbenchPart;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.ActionEditorSelection;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionEditorAction;
import com.talnoro.ghTester.gui.workspace.ProjectMessageStorageMediator;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.ImageIcon;

import org.eclipse.jface.viewers.ISelection;

abstract class AbstractTransferMessageAction extends ActionEditorAction implements ISelectionListener {
    private static final long serialVersionUID = -7847838748850101203L;

    /**
     * A single extension and description pair, passed to both the import and the export dialogs.
     */
    private static final String[][] FILTER = new String[][] { new String[] { ".ghm", GHMessages.AbstractTransferMessageAction_ritMessages } };

    private Component parent;
    private Project project;
    private MessageTransferrable transferrable;
    /**
     * Each getInputStream or getOutputStream call overwrites this field, so only the most recent
     * stream is closed after the action.
     */
    private Closeable stream;
    private final String m_partResourceId;

    AbstractTransferMessageAction(String name, ImageIcon icon, ActionEditor<?> actionEditor, String partResourceId) {
        super(name, icon, name);

        m_partResourceId = partResourceId;

        setup(actionEditor);
    }

    @Override
    public final void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // Selections that do not match leave the current editor state unchanged.
        if( isSelectionValid( selection ) ) {
            ActionEditor<?> actionEditor = ((ActionEditorSelection) selection).getActionEditor();
            setup(actionEditor);
        }
    }

    private boolean isSelectionValid(ISelection selection) {
        // A null part ID accepts an ActionEditorSelection from any part; otherwise the part IDs
        // must be equal.
        if (selection instanceof ActionEditorSelection && (m_partResourceId == null || m_partResourceId.equals(((ActionEditorSelection)selection).getPartResourceId()))) {
            return true;
        }

        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            executeAction();
        } catch (Exception ghe) {
            // Catches runtime exceptions too, so no failure escapes the Swing event.
            GeneralGUIUtils.showError(ghe.getMessage(), parent);
        } finally {
            closeStream();
        }
    }

    final MessageTransferrable getTransferrable() {
        return this.transferrable;
    }

    final Project getProject() {
        return this.project;
    }

    final OutputStream getOutputStream() {
        stream = getMessageStorageMediator().doExport(FILTER);

        return (OutputStream) stream;
    }

    final InputStream getInputStream() {
        stream = getMessageStorageMediator().doImport(FILTER);

        return (InputStream) stream;
    }

    abstract void executeAction() throws GHException, IOException;

    private void closeStream() {
        if (stream != null) {
            // A failure to close is ignored, so it cannot hide an error that was already shown.
            try {
                stream.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    private ProjectMessageStorageMediator getMessageStorageMediator() {
        // A new mediator is made on each call, using the current project and parent panel.
        return new ProjectMessageStorageMediator(getProject(), parent);
    }

    private void setup(ActionEditor<?> actionEditor) {
        // Any other editor clears all three fields, which disables the action.
        if (actionEditor instanceof MessageTransferrable) {
            this.project = ((ActionDefinition) actionEditor.getResource()).getProject();
            this.parent = ((MessageTransferrable) actionEditor).getEditorPanel();
            this.transferrable = (MessageTransferrable) actionEditor;
        } else {
            this.project = null;
            this.parent = null;
            this.transferrable = null;
        }

        setEnabledState();
    }

    private void setEnabledState() {
        setEnabled(parent != null && project != null && transferrable != null);
    }
}
