/*
 * Final export wizard step, which collects the output zip path and writes the archive. The path is
 * checked while it is typed: it must not be blank, must not lie inside the project root and must
 * not be a directory. Finishing confirms any overwrite and stores the canonical path in the wizard
 * context. processFinish then copies the project files accepted by a dependency filter into a
 * temporary directory beside the output, prunes empty directories, zips the result and deletes the
 * temporary directory. The output path is shared through ExportContextUtils: it is read on
 * initialisation and saved on back and on validateFinish.
 */
package com.talnoro.ghTester.gui.wizards.exportresources;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.DependencyFileFilter;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.ZipUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.gui.ErrorTextField;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardProcessingException;
import com.ibm.icu.text.MessageFormat;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("nls")
public class SummaryPanel extends WizardPanel {

	private final GHFileChooser fileChooser = new GHFileChooser();

	  /**
	   * Validation reuses the tooltip as the error store: isValid sets the tooltip to the current
	   * error, or to null when the text is acceptable, and reports the text valid only when no
	   * error remains.
	   */
	  private final ErrorTextField outputFile = new ErrorTextField() {
			protected boolean isValid(String text) {
				setToolTipText(getSelectedFileError(text));
				return getToolTipText() == null;
			}

			protected String getErrorToolTipText() {
				return getToolTipText();
			}
	    };

	private final JButton browse = new JButton(GHMessages.SummaryPanel_browse);

	public SummaryPanel() {
		setLayout(new BorderLayout());
		// Column widths are a filling text field, a 5-pixel gap and the browse button at its
		// preferred width, all on one row.
		JPanel main = new JPanel(new TableLayout(new double[][] {{TableLayout.FILL,5,TableLayout.PREFERRED},{TableLayout.PREFERRED}}));
		main.add(outputFile,"0,0");
		main.add(browse,"2,0");
		main.setBorder(BorderFactory.createTitledBorder(GHMessages.SummaryPanel_exportFileLabel));

		JPanel outerMain = new JPanel(new BorderLayout());
		outerMain.add(main, BorderLayout.NORTH);
		add(outerMain, BorderLayout.CENTER);
		add(createBannerPanel(), BorderLayout.NORTH);

		fileChooser.setFileFilter(new FileNameExtensionFilter(GHMessages.SummaryPanel_zipArchivesLabel, "zip"));     //NON-NLS-1$

		browse.addActionListener(actionEvent -> showFileChooser());

		// Every insert, remove or change in the field re-evaluates the wizard buttons, so
		// canFinish follows the text as it is typed.
		outputFile.getDocument().addDocumentListener(DocumentAdapter.createForAll(e -> getButtonMeditator().updateButtons()));
	}

	@Override
	public void initialiseFromWizardContext(WizardContext context) {
		outputFile.setText(ExportContextUtils.getOutputFile(context));
	}

	@Override
	public void back() {
		// Saves the typed path so the field is restored if the user comes forward to this panel
		// again.
		ExportContextUtils.setOutputFile(getWizardContext(), outputFile.getText());
	}

	public boolean hasNext() {
		// No panel follows this one.
		return false;
	}

	public boolean canFinish() {
		return getSelectedFileError(outputFile.getText()) == null;
	}

	@Override
	public boolean validateFinish( List<String> messages) {
		String error = getSelectedFileError(this.outputFile.getText());
		if(error != null) {
			messages.add( error );
			return false;
		}

		try {
			// Canonicalising resolves relative segments such as "..", so the overwrite checks and
			// the stored path refer to the real target; it can throw IOException, which is caught
			// below.
			File exportFile= new File(outputFile.getText()).getCanonicalFile();
			// An existing file must be writable and the user must confirm overwriting; declining
			// returns false without adding a message.
			if ( exportFile.exists() ) {
				if ( !Files.isWritable(exportFile.toPath())) {
					messages.add(MessageFormat.format(GHMessages.SummaryPanel_cannotOverwrite, exportFile.getAbsolutePath()));
					return false;
				}
				else {
					int selection = GHOptionPane.showConfirmDialog( this, MessageFormat.format(GHMessages.SummaryPanel_overwriteQuery, exportFile.getAbsolutePath()),
							GHMessages.SummaryPanel_overwriteTitle, JOptionPane.YES_NO_OPTION);
					if ( selection != JOptionPane.YES_OPTION) {
						return false;
					}
				}
			} else {
				// A bare file name has no parent File, so the directory check is skipped for it.
				if (exportFile.getParentFile() != null && !exportFile.getParentFile().exists()) {
					messages.add( MessageFormat.format(GHMessages.SummaryPanel_directoryDoesNotExist, exportFile.getParent()) );
					return false;
				}
			}
			// processFinish reads this stored canonical absolute path rather than the raw field
			// text.
			ExportContextUtils.setOutputFile(getWizardContext(), exportFile.getAbsolutePath());
		} catch (IOException ioe) {
			messages.add( ioe.getLocalizedMessage() );
			return false;
		}
		return true;

	}

	public boolean requiresFinishProcessing() {
		return true;
	}

	@Override
	public boolean processFinish(IProgressMonitor monitor) {
		final WizardContext cxt = getWizardContext();
		final Project project = ExportContextUtils.getProject(cxt);
		final IApplicationModel model = project.getApplicationModel();
		final AtomicBoolean cancelled = new AtomicBoolean(false);

		try {
			File of = new File(ExportContextUtils.getOutputFile(cxt));
			// The temporary directory is created in the output file's parent directory, so the
			// copy and the zip are built on the same location.
			File copyToDir= Files.createTempDirectory(of.getParentFile().toPath(), "integration-tester-resources").toFile();

			// A lazy stream that maps each selected ID to its editable resource; it is consumed by
			// the filter.
			Stream<EditableResource> logicalResources = ExportContextUtils.getSelectedResources(cxt)
					.stream()
					.map(id -> model.getEditableResource(id));

			// The filter combines the selected resources, the project and the environments
			// resolved from the selected environment IDs.
			DependencyFileFilter filter = new DependencyFileFilter(
					logicalResources,
					project,
					ExportContextUtils
							.getSelectedEnvironments(cxt)
							.stream()
							.map(id -> project.getEnvironmentRegistry().getEnvironment(id))
							.collect(Collectors.toList()),
					cancelled);

			// Progress is reported in three steps of 30 units (filter built, files copied, archive
			// written), and done is called at the end.
			monitor.worked(30);
			// The copy starts from the directory that holds the project file, and only files the
			// filter accepts go into the temporary directory.
			FileUtilities.copyFiles(monitor, new File(project.getProjectFilePath()).getParentFile(), copyToDir, filter);
			FileUtilities.pruneEmptyDirectories(copyToDir);
			monitor.worked(30);

			ZipUtils.zipDirectory(copyToDir, of);
			monitor.worked(30);

			FileUtilities.deleteDirectoryAndContents(copyToDir);
			monitor.done();
			return true;
		}
		catch (IOException ioe) {
			// Any IOException is logged and rethrown as a wizard error carrying a permission or
			// read-only message.
			Logger.getLogger(getClass().getName()).log(Level.WARNING, null, ioe);
			throw new WizardProcessingException(GHMessages.SummaryPanel_notHavePermissionWriteOrReadOnlyDirectory, ioe);
		}
	}

	private void showFileChooser() {
		// The chooser opens on the current text, and an approved choice replaces it, which fires
		// the document listener.
		fileChooser.setSelectedFile(new File(outputFile.getText()));
		if(fileChooser.showOpenDialog(ExportContextUtils.getWindow(getWizardContext()).getFrame()) == JFileChooser.APPROVE_OPTION) {
			outputFile.setText(fileChooser.getSelectedFile().getAbsolutePath());
		}
	}

	/**
	 * Checks run in order: blank, then inside the project root, then is a directory; null means
	 * acceptable. For example "<projectRoot>/out/a.zip" is rejected as inside the project, while a
	 * non-existent path outside it passes because isDirectory is false.
	 */
	private String getSelectedFileError(String text) {
		if(StringUtils.isBlank(text)) {
			return GHMessages.SummaryPanel_notBlankTooltip;
		}

		File outputFile = new File(text);
		File projectDir = new File(ExportContextUtils.getProject(getWizardContext()).getProjectRootPath());
		try {
			if(FileUtilities.isDescendant(projectDir, outputFile)) {
				return GHMessages.SummaryPanel_outsideProjectTooltip;
			}
			return outputFile.isDirectory() ? GHMessages.SummaryPanel_specifyFile : null;
		} catch(IOException ioe) {
			return ioe.getLocalizedMessage();
		}
	}

	private BannerPanel createBannerPanel() {
		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
		builder.title(GHMessages.ExportSummaryPanel_bannerTitle);
		builder.text(GHMessages.ExportSummaryPanel_bannerText);
		return builder.build();
	}
}
