/*
 * First step of the import wizard, which takes the path of an existing zip export. Next is enabled
 * once the text is non-blank and names an existing file. During process, the project definition is
 * first read from a top-level .ghp entry into the wizard context. Import metadata is then built by
 * scanning the zip with a progress callback, and ErrorBuilder checks it for name, ID and path
 * conflicts. Any conflict raises a WizardProcessingException that opens a problems dialog;
 * otherwise the metadata is stored for later steps. next records the file path and moves on to the
 * import summary panel.
 */
package com.talnoro.ghTester.gui.wizards.importresources;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.ZipUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.gui.ErrorTextField;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardProcessingException;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

@SuppressWarnings("nls")
public class ExportSelectionPanel extends WizardPanel {
	private final GHFileChooser fileChooser = new GHFileChooser();

	  /**
	   * The same tooltip-as-error pattern as the export summary field: the text is valid only when
	   * getSelectedFileError returns null.
	   */
	  private final ErrorTextField exportFile = new ErrorTextField() {
			protected boolean isValid(String text) {
				setToolTipText(getSelectedFileError(text));
				return getToolTipText() == null;
			}

			protected String getErrorToolTipText() {
				return getToolTipText();
			}
	    };

	private final JButton browse = new JButton(GHMessages.ExportSelectionPanel_browse);

	public ExportSelectionPanel() {
		setLayout(new BorderLayout());
		JPanel main = new JPanel(new TableLayout(new double[][] {{TableLayout.FILL,5,TableLayout.PREFERRED},{TableLayout.PREFERRED}}));
		main.add(exportFile,"0,0");
		main.add(browse,"2,0");
		main.setBorder(BorderFactory.createTitledBorder(GHMessages.ExportSelectionPanel_importFrom));

		JPanel outerMain = new JPanel(new BorderLayout());
		outerMain.add(main, BorderLayout.NORTH);
		add(outerMain, BorderLayout.CENTER);
		add(createBannerPanel(), BorderLayout.NORTH);

		fileChooser.setFileFilter(new FileNameExtensionFilter(GHMessages.ExportSelectionPanel_zipArchives, "zip"));     //NON-NLS-1$

		browse.addActionListener(event -> showFileChooser());

		exportFile.getDocument().addDocumentListener(DocumentAdapter.createForAll(e -> getButtonMeditator().updateButtons()));
	}

	@Override
	public boolean validateNext(List<String> messages) {
		return true;
	}

	/**
	 * Scans the zip for an entry whose name ends in ".ghp" and parses it into the wizard context;
	 * the callback returns Boolean.FALSE after storing a definition and Boolean.TRUE for every
	 * other entry.
	 */
	private void setProjectDefinition() {
		File exportZip = new File(exportFile.getText());

		try {
			ZipUtils.processZipFile(exportZip, (zipEntry, zipStream) -> {
				ZipEntry entry = zipEntry;
				InputStream is = zipStream;

				if(entry.getName().matches(".*\\.ghp")) {
					File f = new File(entry.getName());
					// Only top-level project files are accepted: "p.ghp" has no parent, while
					// "sub/p.ghp" has the parent "sub" and is rejected.
					if(f.getParent() != null) {
						throw new WizardProcessingException(MessageFormat.format(GHMessages.ExportSelectionPanel_projectFileExpectedAtTopLevel, entry.getName()));
					}
					try {
						ImportContextUtils.setProjectDefinition(getWizardContext(), ProjectDefinition.valueOf(is));
						return Boolean.FALSE;
					} catch(ProjectException pe) {
						throw new WizardProcessingException(MessageFormat.format(GHMessages.ExportSelectionPanel_couldNotParseProjectFile, pe.getLocalizedMessage()), pe);
					}
				}
				return Boolean.TRUE;
			});
		} catch(IOException ioe) {
			// A read failure is only logged here; the null check below then reports that no
			// definition was found.
			Logger.getLogger(getClass().getName()).log(Level.WARNING, ioe.getMessage(), ioe);
		}

		// Thrown when the context holds no project definition after the scan.
		if(ImportContextUtils.getProjectDefinition(getWizardContext()) == null) {
			throw new IllegalStateException(MessageFormat.format(GHMessages.ExportSelectionPanel_noGhpFound, exportZip.getAbsolutePath()));
		}
	}

	public boolean hasNext() {
		return getSelectedFileError(exportFile.getText()) == null;
	}

	@Override
	public WizardPanel next() {
		ImportContextUtils.setExportFile(getWizardContext(), exportFile.getText());

		return new SummaryPanel();
	}

	@Override
	public boolean requiresProcessing() {
		return true;
	}

	@Override
	public void process(IProgressMonitor monitor) {
		// Reading the project definition comes first and accounts for 25 units of progress.
		setProjectDefinition();
		monitor.worked(25);
		try {
			// Each entry reports the amount chosen by the entry before it, then picks the amount
			// for the next one. After the "Logical/" directory entry the following entry reports
			// 45, after "Physical/" or "Custom/" it reports 15, and after any other entry it
			// reports 0. With each of those directories followed by an entry, the total is
			// 25+45+15+15 = 100.
			BiConsumer<ZipEntry, InputStream> monitorUpdater = new BiConsumer<ZipEntry, InputStream>() {
				int next = 0;
				@Override
				public void accept(ZipEntry entry, InputStream is) {
					String entryName = entry.getName();

					monitor.worked(next);

					if(entryName.equals("Logical/")) {
						next = 45;
					} else if(entryName.equals("Physical/")) {
						next = 15;
					} else if(entryName.equals("Custom/")) {
						next = 15;
					} else {
						next = 0;
					}
				}
			};

			ImportMetadata metadata = ImportMetadata.create(new File(exportFile.getText()), ImportContextUtils.getProject(getWizardContext()), monitorUpdater);
			ProblemsModel errors = ErrorBuilder.build(metadata);

			// Conflicts are not thrown as text; the exception carries a callback that opens a
			// problems dialog listing them under the given parent.
			if(errors.getCount() > 0) {
				throw new WizardProcessingException((parent)->new DefaultProblemsDialog(parent, GHMessages.ExportSelectionPanel_ImportErrorsTitle, GHMessages.ExportSelectionPanel_importErrorsDescription, errors, null).setVisible(true));
			}
			ImportContextUtils.setImportMetadata(getWizardContext(), metadata);
		} catch (IOException | XMLStreamException e) {
			// I/O and XML parse failures while building the metadata are wrapped in an
			// IllegalStateException.
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}

		monitor.done();
	}

	private void showFileChooser() {
		if(StringUtils.isBlank(exportFile.getText())) {
			// With no text yet, the chooser starts in the user's home directory, or in the temp
			// directory if user.home is not set.
			fileChooser.setCurrentDirectory(new File(System.getProperty("user.home", System.getProperty("java.io.tmpdir"))));
		} else {
			fileChooser.setSelectedFile(new File(exportFile.getText()));
		}

		if(fileChooser.showOpenDialog(ImportContextUtils.getWindow(getWizardContext()).getFrame()) == JFileChooser.APPROVE_OPTION) {
			exportFile.setText(fileChooser.getSelectedFile().getAbsolutePath());
		}
	}

	/**
	 * Checks only for blank text and for existence, so an existing directory also passes.
	 */
	private String getSelectedFileError(String text) {
		if(StringUtils.isBlank(text)) {
			return GHMessages.ExportSelectionPanel_fileCannotBeBlank;
		}

		File exportFile = new File(text);
		if(!exportFile.exists()) {
			return GHMessages.ExportSelectionPanel_fileDoesNotExists;
		}
		return null;
	}

	private BannerPanel createBannerPanel() {
		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
		builder.title(GHMessages.ExportSelectionPanel_bannerTitle);
		builder.text(GHMessages.ExportSelectionPanel_bannerText);
		return builder.build();
	}

	/**
	 * Visitor over the metadata's resources that gathers every conflict into one ProblemsModel;
	 * build creates a fresh instance, so entryMap never carries names from an earlier import.
	 */
	private static class ErrorBuilder implements BiConsumer<String, ImportResourceMetadata> {
		private static class ImportProblem extends AbstractProblem {

			ImportProblem(String entryName, ImportResourceMetadata metadata, String report) {
				super (createProblemSource(entryName, metadata), report, Problem.ERROR);
			}

			private static ProblemSource createProblemSource(String entryName, ImportResourceMetadata metadata) {
				return new ProblemSource() {
					@Override
					public String toString() {
						StringBuilder sb = new StringBuilder();
						sb.append(entryName);
						if(metadata.getId() != null) {
							sb.append(" (");
							sb.append(metadata.getId());
							sb.append(")");
						}
						return sb.toString();
					}
				};
			}

			public String getTypeDescription() {
				return "";
			}
		}

		private final ProblemsModel errors = new ProblemsModel();
		private final Map<String, String> entryMap = new HashMap<>();

		public static ProblemsModel build(ImportMetadata metadata) {
			ErrorBuilder builder = new ErrorBuilder();
			metadata.forEachResource(builder);
			return builder.errors;
		}

		@Override
		public void accept(String entryName, ImportResourceMetadata metadata) {
			// On Windows and macOS, names are compared ignoring case. If "Logical/A.x" is seen
			// first, a later "logical/a.x" is reported as conflicting with it and skips the
			// remaining checks. On other platforms no case check is made.
			if(GeneralUtils.isWindowsPlatform() || Platform.getOS().equals(Platform.OS_MACOSX)) {
				if(entryMap.containsKey(entryName.toLowerCase())) {
					errors.addProblem(new ImportProblem(entryName, metadata, MessageFormat.format(GHMessages.ExportSelectionPanel_conflictingFilesInExport, entryName, entryMap.get(entryName.toLowerCase()))));
					return;
				} else {
					entryMap.put(entryName.toLowerCase(), entryName);
				}
			}

			// Without an ID, the only error is that something already exists at the path. With an
			// ID, an existing resource of a different type is reported as an ID clash at its
			// existing path. Otherwise, a target path that differs from the existing path but
			// already exists on disk is a path clash. The same ID, same type and same path gives
			// no problem.
			if(metadata.getId() == null) {
				if(metadata.getExistingType() != null) {
					errors.addProblem(new ImportProblem(entryName, metadata, MessageFormat.format(GHMessages.ExportSelectionPanel_pathExists, entryName)));
				}
			} else if (metadata.getExistingType() != null && !metadata.getExistingType().equals(metadata.getType())) {
				errors.addProblem(new ImportProblem(entryName, metadata, MessageFormat.format(GHMessages.ExportSelectionPanel_idExists, entryName, metadata.getExistingPath())));
			} else if(!metadata.getTargetPath().equals(metadata.getExistingPath()) &&
					new File(metadata.getTargetPath()).exists()) {
				errors.addProblem(new ImportProblem(entryName, metadata, MessageFormat.format(GHMessages.ExportSelectionPanel_pathExists, entryName)));
			}
		}
	}
}
