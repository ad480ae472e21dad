package com.talnoro.ghTester.message.importer;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.GHMessageResource;
import com.talnoro.ghTester.gui.SerialisedMessageResource;
import com.talnoro.ghTester.gui.project.ResourceTransferable;
import com.talnoro.ghTester.gui.workspace.preferences.ImportTypePref;
import com.talnoro.ghTester.gui.workspace.preferences.MessagePreferencesAccessor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.problems.InformationDialog;
import com.talnoro.message.importer.ImportPart;
import com.talnoro.message.importer.MessageImportManager;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

/**
 * Manages the import of a GHMessage into the target specified
 * during construction.
 * <p>
 * If the data passed to {@link #manageImport(Transferable)} is
 * invalid then any error dialogs that are shown to the user will
 * be placed on parent. If parent is <code>null</code> the parent
 * of the dialogs will be the application workbench window frame.
 */
public class DefaultMessageImportManager implements MessageImportManager {

    private final ImportTarget target;
    private final Project project;
    private final JFrame parent;

    public DefaultMessageImportManager(final ImportTarget target, final Project project, JFrame parent) {
        // Target and project are required. A null parent is allowed and replaced below.
        if (target == null || project == null) throw new IllegalArgumentException(GHMessages.DefaultMessageImportManager_targetAndProject);
        this.target = target;
        this.project = project;
        if (parent == null) {
            parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame();
        }
        this.parent = parent;
    }

    @Override
    public boolean manageImport(final Transferable source) throws UnsupportedFlavorException, IOException {
        // Returns false when problems were shown, when no import type was chosen, or when the
        // import threw.
        boolean ret = true;

        // create a GHMessage from the resource and validate

        List<GHMessageResource> messages = createGHMessage(source, project);

        ProblemsModel problems = new ProblemsModel();
        validateSource(messages, problems);
        // Source and target problems go into one model, so the user sees them together in a single
        // dialog.
        target.validateImport(problems);

        if (problems.getAllProblems().isEmpty()) {
            // no problems detected from the source or target
            ImportPart destinationPart = ImportPart.HEADER_AND_BODY;
            final ImportTypePref importType = getImportType();

            // A null type means none was chosen, for example from the prompt. The import is
            // abandoned without showing a dialog.
            if (importType == null) {
                ret = false;
            }
            else {
                // if the link is active then we will take this to import all
                if (importType == ImportTypePref.LINK) {
                    destinationPart = ImportPart.HEADER_AND_BODY;
                }
                ret = manageImport(messages, importType, destinationPart);
            }
        } else {
            // display the problems to the user
            InformationDialog.show(this.parent, problems);
            ret = false;
        }

        return ret;
    }

    private ImportTypePref getImportType() {
        ImportTypePref type = MessagePreferencesAccessor.getMessageImportPref();
        if (ImportTypePref.PROMPT == type) {
            // The user is asked only when the preference is PROMPT. The dialog is told whether the
            // target resource differs from a freshly created one.
            type = ImportTypeDialog.showDialog(this.parent.getOwner(), hasResourceChangedSinceCreation());
        }
        return type;
    }

    @Override
    public boolean manageImport(String sourceId, ImportPart part) {
        // Import by id always links. It skips source and target validation and never consults the
        // import preference.
        return manageImport(createGHMessage(sourceId, project), ImportTypePref.LINK, part);
    }

    private boolean manageImport(List<GHMessageResource> messages, ImportTypePref importType, ImportPart targetPart) {
        boolean ret = true;

        // try to manage the import of the message
        try {
            MessageImportHandler.handleImport(messages, target, importType, project, targetPart);
        } catch (final Exception ex) {
            ProblemsModel problems = new ProblemsModel();
            problems.addProblem(new MessageImportProblem(GHMessages.DefaultMessageImportManager_massageImportFailed, ex));
            InformationDialog.show(this.parent, problems);
            ret = false;
        }

        return ret;
    }

    /**
     * Ensure the source is what we know about.
     *
     * @param source
     *            The source to validate.
     * @param problems
     *            Value will be updated for any problems discovered.
     */
    private void validateSource(final List<GHMessageResource> source, final ProblemsModel problems) {
        // Only more than one message is rejected. An empty list passes validation.
        if (source.size() > 1) {
            problems.addProblem(new MessageImportProblem(GHMessages.DefaultMessageImportManager_onlyOneMessage, Problem.INFO));
        }
    }

    /**
     * Determines if the resource has changed since it was first created.
     *
     * @return <code>true</code> If changes have been made; <code>false</code>
     *         if no changes have been made.
     */
    private boolean hasResourceChangedSinceCreation() {
        // save pristine config
        Config defaultConfig = new SimpleXMLConfig();
        // A fresh resource created for the project is the baseline. Its saved state is compared
        // with the current resource's state.
        this.target.getResource().create(this.project).saveState(defaultConfig);

        // save current
        Config currentConfig = new SimpleXMLConfig();
        this.target.getResource().saveState(currentConfig);

        // reset
        defaultConfig.set("id", ""); //$NON-NLS-1$ //$NON-NLS-2$
        currentConfig.set("id", ""); //$NON-NLS-1$ //$NON-NLS-2$
        defaultConfig.getChild("resourceConfig").set("name", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        currentConfig.getChild("resourceConfig").set("name", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // debug
        boolean debug = false;
        if (debug) {
            System.out.println("def: " + defaultConfig); //$NON-NLS-1$
            System.out.println("cur: " + currentConfig); //$NON-NLS-1$
        }

        return !defaultConfig.equals(currentConfig);
    }

    /**
     * Only SerialisedMessageResource entries of s_msgFlavor are converted, in order. Other entries
     * are skipped, and null transfer data gives an empty list.
     */
    private static List<GHMessageResource> createGHMessage(final java.awt.datatransfer.Transferable transferrable, final Project project) throws UnsupportedFlavorException, IOException {
        List<GHMessageResource> messageResources = new ArrayList<GHMessageResource>();
        List<?> serialisedMessages = (List<?>) transferrable.getTransferData(ResourceTransferable.s_msgFlavor);
        if (serialisedMessages != null) {
            for (Object message : serialisedMessages) {
                if (message instanceof SerialisedMessageResource) {
                    messageResources.add(((SerialisedMessageResource) message).createResource(project));
                }
            }
        }

        return messageResources;
    }

    /**
     * Returns null, not an empty list, when the id does not name a GHMessageResource.
     */
    private static List<GHMessageResource> createGHMessage(final String sourceId, final Project project) {

        final EditableResource resource = project.getApplicationModel().getEditableResource(sourceId);
        if (resource instanceof GHMessageResource) {
            return Collections.singletonList((GHMessageResource) resource);
        }

        return null;
    }

}
