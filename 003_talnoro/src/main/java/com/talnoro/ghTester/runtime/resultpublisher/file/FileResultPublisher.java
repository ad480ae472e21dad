/*
 * Writes a generated report to a folder on disk. publish builds the report output, then either
 * swaps in an empty-report placeholder or stops if the output has no content. createMessage then
 * writes the inline HTML and copies the resource and attachment files into the configured folder.
 * Failures are logged and added as a ResultPublisherProblem to the caller's list, not thrown. Each
 * written file name gets one timestamp suffix shared across a single publish call, except names
 * ending in .jpg, .JPG or .css.
 */
package com.talnoro.ghTester.runtime.resultpublisher.file;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSettings;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.file.FileResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.file.FileResultPublisherSettings;
import com.talnoro.ghTester.reportTemplates.HTMLFragment;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.resultpublisher.AbstractResultPublisher;
import com.talnoro.ghTester.runtime.resultpublisher.ReportOutput;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisherProblem;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileResultPublisher extends AbstractResultPublisher {

	@Override
	public void publish(List<ResultPublisherProblem> problems, Map<SegmentId, HTMLFragment> generatedFragments, Project project, ILaunch job, ExecutionIdExposer idExposer, EditableResource resource, ResultPublisherDefinition publisher, ResultPublisherReportSettings resultPublisherReportSettings, TagDataStore tagDataStore, CustomReportSettings report, String resultsServerURL) {
		// Both casts assume the publisher was configured with the file settings types; any other
		// type raises ClassCastException before the guarded steps run.
		FileResultPublisherReportSettings reportSettings = (FileResultPublisherReportSettings) resultPublisherReportSettings;
		final FileResultPublisherSettings publisherSettings = (FileResultPublisherSettings) publisher.getSettings();

		ReportOutput reportOutput = null;
		// Throwable is caught, so any failure while generating is logged and recorded, and no file
		// is written.
		try {
			reportOutput = generateReports(problems, generatedFragments, project, job, idExposer, resource, tagDataStore, report, resultsServerURL);
		} catch (Throwable t) {
			Logger.getLogger(FileResultPublisher.class.getName()).log(Level.SEVERE, "An unexpected error occurred generating the custom report.", t);
			final String message = "An unexpected error occurred generating the custom report.";
			problems.add(new ResultPublisherProblem(message, t));
			return;
		}

		if (isReportEmpty(reportOutput)) {
			reportOutput = null;

			// A placeholder report is tried only when no problem has been recorded yet. If
			// problems already exist, or the placeholder comes back null, the empty-report warning
			// is added and publishing stops.
			if (problems.isEmpty()) {
				reportOutput = createEmptyReportWithProblems(job, problems, report);
			}

			if (reportOutput == null) {
				String msg = "The report is empty. This may occur if the suite did not run or the database has no data for the report type(s) configured.";
				Logger.getLogger(FileResultPublisher.class.getName()).log(Level.WARNING, msg);
				problems.add(new ResultPublisherProblem(msg));
				return;
			}
		}

		// Failures while writing are recorded here, including a folder that cannot be created.
		// Files written before the failure stay in place.
		try {
			createMessage(problems, tagDataStore, reportSettings, reportOutput, publisherSettings);
		} catch (Exception e) {
			Logger.getLogger(FileResultPublisher.class.getName()).log(Level.SEVERE, "Failed to create the output file.", e);
			problems.add(new ResultPublisherProblem("Failed to create the output file to publish the results.", e));
		}
	}

	private void createMessage(List<ResultPublisherProblem> problems, TagDataStore tagDataStore, FileResultPublisherReportSettings settings, ReportOutput report, FileResultPublisherSettings publisherSettings) throws Exception {
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss-mmm");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The suffix is computed once per call in UTC, so the HTML page and every copied file from
        // the same publish share it.
        final String suffix = df.format(new Date());

        TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tagDataStore);
		// The configured location may contain tags; they are resolved against the tag data store
		// before the text is used as a folder path.
		final File destFolder = new File(String.valueOf(replacer.processTaggedString(publisherSettings.getLocation())));

		// A missing folder is created together with its parents. If mkdirs fails, the exception
		// message shows the location before tag resolution.
		if (!destFolder.exists()) {
			// attempt to create destination directory
			final boolean hasCreatedDestFolder = destFolder.mkdirs();
			if (!hasCreatedDestFolder) {
				throw new Exception("Unable to create directory at: " + publisherSettings.getLocation());
			}
		}

		// Without inline HTML no page is written, but resources and attachments are still copied.
		if (report.getInlineHtml() != null) {
			// Example: "report.html" becomes "report_<suffix>.html" in the destination folder.
			final File destFile = createDestinationFileName(destFolder, new File("report.html"), suffix);
			try(FileOutputStream fos = new FileOutputStream(destFile);
				FileChannel destination = fos.getChannel()) {
				final ByteBuffer byteBuffer = ByteBuffer.wrap(report.getInlineHtml().getBytes(StandardCharsets.UTF_8));
				destination.write(byteBuffer);
			}
		}

		copyFiles(report.getResources(), suffix, destFolder);
		copyFiles(report.getAttachments(), suffix, destFolder);
	}

	/**
	 * A null set is accepted and copies nothing. A null destination means an existing .jpg, .JPG
	 * or .css file with that name is kept, so that source is skipped. Each copy transfers the
	 * whole source, starting at position 0.
	 */
	private void copyFiles(final Set<File> files, final String suffix, final File destFolder) throws IOException {
		if (files != null) {
			for (File sourceFile : files) {
				final File destFile = createDestinationFileName(destFolder, sourceFile, suffix);
				if (destFile != null) {
					try (final FileInputStream fis = new FileInputStream(sourceFile);
							final FileChannel source = fis.getChannel();
							final FileOutputStream fos = new FileOutputStream(destFile);
							final FileChannel destination = fos.getChannel()) {
						destination.transferFrom(source, 0, source.size());
					}
				}
			}
		}
	}

	/**
	 * Splits the name at its last dot and inserts the suffix before the extension. Example: with
	 * suffix S, "chart.png" gives "chart_S.png", "style.css" stays "style.css", and a dotless
	 * "data" gives "data_S".
	 */
	private File createDestinationFileName(final File parentFolder, final File sourceFile, final String suffix) throws IOException {
		String filename = sourceFile.getName();

		// extract extension, add suffix & create destination file
		String extension = "";
		int i = filename.lastIndexOf('.');
		if (i > -1) {
			extension = filename.substring(i);
			filename = filename.substring(0, i);
		}

		// check extension
		if (!shouldSkipTimestampSuffix(extension)) {
			filename += "_" + suffix;
		}

		File dest = new File(parentFolder, filename + extension);

		// When the target exists, the skipped types return null so the existing file is kept. Any
		// other name gets a new unique file from File.createTempFile, using the name plus an
		// underscore as prefix; that call also creates the empty file before it is written.
		if (dest.exists()) {
			if (shouldSkipTimestampSuffix(dest.getName())) {
				return null;
			}
			dest = File.createTempFile(filename + "_", extension, parentFolder);
		}

		return dest;
	}

	/**
	 * Check whether we should skip adding timestamp suffix to the destination filename
	 */
	private boolean shouldSkipTimestampSuffix(String fileExtension) {
		// Called with an extension and also with a full file name; endsWith works for both.
		// Matching is case-sensitive, so ".Jpg" or ".jpeg" still get the suffix.
		if (fileExtension.endsWith(".jpg") || fileExtension.endsWith(".JPG") || fileExtension.endsWith(".css")) {
			return true;
		}
		return false;
	}

}
