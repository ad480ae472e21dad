/*
 * Wizard page that asks for an output directory and then runs a publish job whose kind comes from
 * the wizard context attribute "publish.type". initialiseFromWizardContext reads the shared
 * publish parameters and the project, sets up a directory-only chooser and builds the GUI. The
 * text field's own validation drives whether Finish is enabled. validateFinish repeats the same
 * checks with error messages and stores the directory in the context's parameters. finish then
 * runs the job under a progress dialog and reports the outcome, so it relies on validateFinish
 * having set the directory first.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.cloudfiles.CloudFilesPublishParameters;
import com.talnoro.ghTester.stub.publish.cloudfiles.PublishToCloudFilesJob;
import com.talnoro.ghTester.stub.publish.docker.PublishToDockerJob;
import com.talnoro.ghTester.stub.publish.k8s.PublishToIstioJob;
import com.talnoro.ghTester.stub.publish.k8s.PublishToK8sJob;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.swing.filechooser.DirectoryFileFilter;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.gui.ErrorTextField;
import com.talnoro.utils.gui.ErrorWidgetListener;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BiFunction;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

public class OutputDirectoryPanel extends WizardPanel {

	/**
	 * Key under which the last chosen output directory is kept; buildGUI reads it to prefill the
	 * field and finish writes it.
	 */
	private static final String OUTPUT_DIR_PREF = "stubPublish.outputDir";

	/**
	 * Each constant ties a "publish.type" value to its banner text, the value saved as the
	 * destination preference, the progress text and the constructor that builds the job; K8S and
	 * ISTIO share the same description and progress messages.
	 */
	private enum PublishType {
		DOCKER("docker",
			GHMessages.OutputDirectoryPanel_description,
			"docker",
			GHMessages.OutputDirectoryPanel_publishToDockerfile,
			PublishToDockerJob::new),
		K8S("k8s",
			GHMessages.OutputDirectoryPanel_chooseDirK8s,
			"k8s",
			GHMessages.OutputDirectoryPanel_publishToYamlJob, PublishToK8sJob::new),
		ISTIO("istio",
			GHMessages.OutputDirectoryPanel_chooseDirK8s,
			"istio",
			GHMessages.OutputDirectoryPanel_publishToYamlJob, PublishToIstioJob::new);


		private final String type;
		private final String description;
		private final String preference;
		private final String jobInfoText;
		private final BiFunction<Project, CloudFilesPublishParameters, PublishToCloudFilesJob> jobFactory;

		private PublishType(String type, String description, String preference, String jobInfoText, BiFunction<Project, CloudFilesPublishParameters, PublishToCloudFilesJob> jobFactory) {
			this.type = type;
			this.description = description;
			this.preference = preference;
			this.jobInfoText = jobInfoText;
			this.jobFactory = jobFactory;
		}

		public String getType() {
			return type;
		}

		public String getDescription() {
			return description;
		}

		public String getPreference() {
			return preference;
		}

		public String getJobInfoText() {
			return jobInfoText;
		}

		public PublishToCloudFilesJob createPublishJob(Project project,
		                                               CloudFilesPublishParametersImpl params) {
			return jobFactory.apply(project, params);
		}

		/**
		 * Compares each constant's type string with the context attribute using equals, so a
		 * missing (null) or unknown attribute falls back to K8S; for example "istio" gives ISTIO
		 * and "helm" gives K8S.
		 */
		public static PublishType getPublishType(WizardContext wizardContext) {
			for (PublishType type : PublishType.values()) {
				if (type.getType().equals(wizardContext.getAttribute("publish.type"))) {
					return type;
				}
			}
			return K8S;
		}
	}

	/**
	 * Its validity check reads projectDirPath, which is set in initialiseFromWizardContext before
	 * buildGUI puts any text into the field.
	 */
	private final OutputDirTextField outputDir = new OutputDirTextField(20);
	private CloudFilesPublishParametersImpl params;
	private GHFileChooser chooser;
	private Path projectDirPath;
	private PublishType publishType;

	/**
	 * The project directory is the parent of the project file, e.g. /work/demo/demo.ghp gives
	 * /work/demo. buildGUI must come last because the banner text depends on publishType.
	 */
	@Override
	public void initialiseFromWizardContext(WizardContext context){
		params = (CloudFilesPublishParametersImpl) wizardContext.getAttribute("cloud.files.publish.params");
		publishType = PublishType.getPublishType(this.getWizardContext());

		Project project = (Project)this.getWizardContext().getAttribute ("project");
		File projectFile = new File(project.getProjectFilePath());
		projectDirPath = projectFile.getParentFile().toPath();

		// Starts the chooser in the user's home directory, or in the temp directory when user.home
		// is not set.
		File userDir = new File(System.getProperty("user.home", System.getProperty("java.io.tmpdir")));
		chooser = new GHFileChooser(userDir);
		chooser.setFileFilter(DirectoryFileFilter.INSTANCE);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setApproveButtonText(GHMessages.OutputDirectoryPanel_select);
		chooser.setApproveButtonToolTipText(GHMessages.OutputDirectoryPanel_select);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		buildGUI();
	}

	private void buildGUI() {

		// Three columns (label, stretching text field, browse button) separated by 5-pixel gaps,
		// in a single row.
		JPanel main = new JPanel(
				new TableLayout(new double[][]{
						{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},
						{TableLayout.PREFERRED}}));
		main.setBorder(GeneralGUIUtils.emptyBorder());

		main.add(new JLabel(GHMessages.OutputDirectoryPanel_outputDir), "0,0");

		main.add(outputDir, "2,0");
		String lastDir =
				WorkspacePreferences.getInstance().getPreference(OUTPUT_DIR_PREF);
		// Each change of error state asks the button mediator to re-evaluate, so the Finish button
		// follows the field's validity as the user types.
		outputDir.addListener(new ErrorWidgetListener() {
			@Override
			public void errorStateChange(boolean inErrorState) {
				OutputDirectoryPanel.this.getButtonMeditator().updateButtons();
			}});

		// The stored directory is applied only when it is non-empty, so a first use leaves the
		// field blank and Finish disabled.
		if (lastDir != null && !lastDir.isEmpty()) {
			outputDir.setText(lastDir);
		}

		JButton browse = new JButton(GHMessages.OutputDirectoryPanel_browse);
		main.add(browse, "4,0");

		browse.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				chooseDir();
			}
		});

		setLayout(new BorderLayout());

		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
		builder.title(GHMessages.OutputDirectoryPanel_title).text(publishType.getDescription());

		add(builder.build(), BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
	}

	@Override
	public boolean canFinish() {
		return outputDir.isValid(outputDir.getText());
	}

	/**
	 * Path.startsWith compares whole name components, so /work/demo/out is rejected while
	 * /work/demo2 is accepted. A directory that does not exist yet passes. Only when every check
	 * passes is the chosen directory written into the parameters object.
	 */
	@Override
	public boolean validateFinish(List<String> errors) {
		File outputDirFile = new File(outputDir.getText());
		Path outputDirPath = outputDirFile.toPath();

		if (projectDirPath != null && outputDirPath.startsWith(projectDirPath)) {
			errors.add(GHMessages.OutputDirectoryPanel_outputDirInProject);
			return false;
		}

		if (outputDirFile.exists()) {
			if (! outputDirFile.isDirectory()) {
				errors.add(GHMessages.OutputDirectoryPanel_notADirectory);
				return false;
			}

			// Any entry at all, hidden ones included, counts as non-empty.
			File[] files = outputDirFile.listFiles();
			if (files.length > 0) {
				errors.add(GHMessages.OutputDirectoryPanel_notEmpty);
				return false;
			}
		}

		CloudFilesPublishParametersImpl params = (CloudFilesPublishParametersImpl) wizardContext.getAttribute("cloud.files.publish.params");
		params.setOutputDirectory(outputDirFile);

		return true;
	}

	/**
	 * This is the last page of the wizard, so there is never a Next step.
	 */
	@Override
	public boolean hasNext ()
	{
		return false;
	}

	@Override
	public void finish() {
		// The directory is saved before the job runs, so it is remembered even when publishing
		// fails or is cancelled.
		WorkspacePreferences.getInstance().setPreference(OUTPUT_DIR_PREF, outputDir.getText());

		Window frame = (Window) this.getWizardContext().getAttribute("workbench.window.frame");
		Project project = (Project) this.getWizardContext().getAttribute ("project");

		PublishToCloudFilesJob job = publishType.createPublishJob(project, params);
		JobInfo info = new JobInfo(GHMessages.ResourcePublishAction_publishingStubs, publishType.getJobInfoText(), null);
		ProgressDialog progressDialog = new ProgressDialogBuilder(info)
				.parent(frame)
				.delays(250, 1000)
				.build();

		// Blocks until the job finishes or is cancelled; the result dialogs below are queued with
		// invokeLater so they open after this handler returns.
		progressDialog.invokeAndWait(job);

		// A cancelled job shows no dialog at all.
		if (!job.wasCancelled()){
			if (job.getResult().isOK()){
				StringBuilder sb = new StringBuilder();
				job.buildSuccessMessage(sb);
				SwingUtilities.invokeLater(() -> new GHOptionPane(sb.toString(), GHOptionPane.INFORMATION_MESSAGE).createDialog(frame, GHMessages.ResourcePublishAction_publishSuccessful).setVisible(true));
			}
			else{
				SwingUtilities.invokeLater(() ->  GHExceptionDialog.showDialog(
						new GHExceptionDialog.Builder(
								job.getResult().getException(),
								GHMessages.OutputDirectoryPanel_publishingFailed + job.getResult().getMessage())
									.parent(frame)
									.title(GHMessages.ResourcePublishAction_publishFailed)));
			}
		}

		// The destination preference is written whatever the outcome, including cancellation.
		WorkspacePreferences.getInstance().setPreference("stubPublish.destination", publishType.getPreference());
	}

	/**
	 * Opens the chooser at the path currently typed, if there is one, with the workbench frame as
	 * its parent; on approval it fills the field and refreshes the buttons.
	 */
	private void chooseDir() {
		String od = outputDir.getText();
		if (od != null && !od.isEmpty()) {
			chooser.setCurrentDirectory(new File(od));
		}

		int chosenOption = chooser.showOpenDialog((Component) this.getWizardContext().getAttribute("workbench.window.frame"));

		if (chosenOption == JFileChooser.APPROVE_OPTION) {
			outputDir.setText(chooser.getSelectedFile().getPath());
			getButtonMeditator().updateButtons();
		}
	}

	/**
	 * Supplies the rule behind the field's error state: the same checks as validateFinish, but it
	 * only returns false and gives no message.
	 */
	public final class OutputDirTextField extends ErrorTextField {

		public OutputDirTextField(int columns) {
			super(columns);
		}

		@Override
		protected boolean isValid(String text) {
			if (StringUtils.isBlank(text)) {
				return false;
			}

			File outputDirFile = new File(text);
			Path outputDirPath = outputDirFile.toPath();

			// When projectDirPath is null this check is skipped and any location outside an
			// existing non-empty directory or a plain file is allowed.
			if (projectDirPath != null && outputDirPath.startsWith(projectDirPath)) {
				return false;
			}

			if (outputDirFile.exists()) {
				if (! outputDirFile.isDirectory()) {
					return false;
				}

				File[] files = outputDirFile.listFiles();
				if (files.length > 0) {
					return false;
				}
			}

			return true;
		}

		@Override
		protected String getErrorToolTipText() {
			return GHMessages.OutputDirectoryPanel_outputDirTooltip;
		}
	}

}
