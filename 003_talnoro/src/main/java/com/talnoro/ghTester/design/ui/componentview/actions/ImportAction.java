/*
 * Lets the user pick a stub .zip archive and imports it into the service component resource that
 * was selected in the component tree when the action was built. The constructor resolves that
 * resource's ID once, so later selection changes do not move the import target. runWithEvent shows
 * a file chooser and passes the chosen file, with the project and stored ID, to ImportStub. It
 * then shows the returned ProblemsModel in an InformationalDialog centred over the tree's window.
 */
package com.talnoro.ghTester.design.ui.componentview.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ImportStub;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.AbstractProblemsDialog;
import com.talnoro.problems.gui.ProblemsPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Opens a file-chooser allowing the user to specify the location of a stub .zip export file. The
 * contents of this archive is then added to the selected service resource.
 *
 */
public class ImportAction extends Action {
    private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.ImportAction"; //$NON-NLS-1$
	private final ComponentTree m_tree;
	private final Project m_project;
	private final String m_componentID;

    /**
     * A selection must exist in the tree when this runs, because the last node of the selection
     * path is read at once and walked up to its nearest "service_component_resource" ancestor or
     * itself.
     */
    public ImportAction(final Project project, final ComponentTree tree) {
        super();

        setId(ID);

        setText(GHMessages.ImportAction_importStub);
        setToolTipText(GHMessages.ImportAction_importAStub);

        final IComponentNode selectedNode = (IComponentNode) tree.getSelectionPath().getLastPathComponent();

        m_componentID = ComponentTreeUtils.getAncestorOrSelfOfItemType(selectedNode, "service_component_resource").getID(); //$NON-NLS-1$

		m_tree = tree;
		m_project = project;

        setEnabled(true);
    }

    @Override
	public void run() {
        // no-op!
    }

	@Override
	public void runWithEvent(final ActionEvent event) {

		final JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(final File pathname) {
				// Directories are accepted so the user can navigate. Files are accepted only with
				// a case-sensitive ".zip" suffix, so "stubs.zip" is listed but "stubs.ZIP" is not.
				if ((pathname.isFile() && pathname.getName().endsWith(".zip")) || pathname.isDirectory()) { //$NON-NLS-1$
					return true;
				}
				return false;
			}

			@Override
			public String getDescription() {
				return GHMessages.ImportAction_ritArchive;
			}
		});
		// Cancelling or closing the chooser skips the import, and no dialog is shown.
		if (fc.showDialog(m_tree, GHMessages.ImportAction_import) == JFileChooser.APPROVE_OPTION) {

			final ImportStub helper = new ImportStub(m_project, m_componentID);
			final ProblemsModel results = helper.doImport(fc.getSelectedFile());

			final JDialog dialog = new InformationalDialog(
					GeneralGUIUtils.getWindowForParent(m_tree),
					MessageFormat.format(GHMessages.ImportAction_ibmRitCompleted,fc
							.getSelectedFile().getPath()), results);

			GeneralGUIUtils.centreOnParent(dialog, GeneralGUIUtils.getWindowForParent(m_tree));
			dialog.setVisible(true);

		}
	}

	/**
	 * Results dialog for one import run; as a non-static inner class it keeps a reference to the
	 * enclosing action.
	 */
	private class InformationalDialog extends AbstractProblemsDialog {

		private static final long serialVersionUID = 1L;

		public InformationalDialog(final Window parent, final String message, final ProblemsModel model)
				throws HeadlessException {

            super(parent, "Import Stub", message, model, null, 1); //$NON-NLS-1$

			buildDialog();
		}

		public ProblemsPanel getProblemsPanel() {
			return new ProblemsPanel("Actions") ; //$NON-NLS-1$
		}

	}

}
