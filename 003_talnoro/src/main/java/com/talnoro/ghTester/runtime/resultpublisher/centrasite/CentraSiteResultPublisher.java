/*
 * Publishes a test run's results to a governance registry. If the run is a certification suite, it
 * first records pass or fail and a results link against the configured asset. Then, if a
 * publication field is set, it builds a custom report and uploads it under that field: as a PDF
 * when PDF generation is available, otherwise as a zip of the HTML and its resource files. publish
 * drives these stages, and each stage catches its own failure, logs it and adds a
 * ResultPublisherProblem instead of throwing. Each registry manager is connected before use and
 * disconnected in a finally block.
 */
package com.talnoro.ghTester.runtime.resultpublisher.centrasite;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resultpublisher.centrasite.CertificationSuiteRegistry;
import com.talnoro.ghTester.gui.workspace.actions.governance.GovernanceUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSegment;
import com.talnoro.ghTester.project.customreports.CustomReportSettings;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.centrasite.CentraSiteResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.centrasite.CentraSiteResultPublisherSettings;
import com.talnoro.ghTester.publishresults.PDFReportGenerator;
import com.talnoro.ghTester.reportTemplates.CustomReportGenerator;
import com.talnoro.ghTester.reportTemplates.HTMLFragment;
import com.talnoro.ghTester.resources.publish.SupportsPublishing;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResourceManager;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.resultpublisher.AbstractResultPublisher;
import com.talnoro.ghTester.runtime.resultpublisher.ReportOutput;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisherProblem;
import com.talnoro.ghTester.runtime.resultpublisher.email.EmailResultPublisher;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.StringUtils;

public class CentraSiteResultPublisher extends AbstractResultPublisher {

	
	/**
	 * A failure in the certification step or in report generation returns at once, so no report is
	 * uploaded. A failure in the upload itself is only recorded.
	 */
	@Override
	public void publish(
			List<ResultPublisherProblem> problems,
			Map<SegmentId, HTMLFragment> generatedFragments,
			Project project,
			ILaunch job,
			ExecutionIdExposer idExposer,
			EditableResource resource, 
			ResultPublisherDefinition publisher,
			ResultPublisherReportSettings settings,
			TagDataStore tagDataStore,
			CustomReportSettings report,
			String resultsServerURL
			) {
				
		// Both casts assume the definition and report settings were made for this publisher. A
		// ClassCastException here is thrown before any try block, so it reaches the caller instead
		// of becoming a problem.
		final CentraSiteResultPublisherReportSettings reportSettings = (CentraSiteResultPublisherReportSettings)settings;
		final CentraSiteResultPublisherSettings publisherSettings = (CentraSiteResultPublisherSettings) publisher.getSettings();
				
		// The certification step runs only when the registry lists this publisher together with
		// the ID of the launched application item.
		if(CertificationSuiteRegistry.getInstance(project).isCertificationSuite(publisher, job.getData().getApplicationItem().getID())) {
			try {
				X_publishCertificationSuiteData(project, job, resource, idExposer, publisherSettings, settings);
			}
			catch(Throwable t) {
				// Catching Throwable rather than Exception means errors are also turned into a
				// recorded problem.
				Logger.getLogger(EmailResultPublisher.class.getName()).log(Level.SEVERE, "An error occurred publishing certifcation suite data to CentraSite.", t);
				problems.add(new ResultPublisherProblem("An error occurred publishing certifcation suite data to CentraSite.",t));
				return;
			}
		}
		
		// if we have no field name selected, then it is not possible to save the results
		if(StringUtils.isBlank(reportSettings.getPublicationField())) return;
		
		// else, lets create the report output
		ReportOutput reportOutput = null;
		try {
			// Any problems raised while building the report are added by the generator to the same
			// list.
			reportOutput = generateReports(problems, generatedFragments, project, job, idExposer, resource, tagDataStore, report, resultsServerURL);
		}
		catch(Throwable t) {
			Logger.getLogger(EmailResultPublisher.class.getName()).log(Level.SEVERE, "An unexpected error occurred generating the custom report." , t);
			problems.add(new ResultPublisherProblem("An unexpected error occurred generating the custom report.",t));
			return;
		}
		
		try {
			// The publication field is passed on both to name the generated file and to choose the
			// asset field the report is stored in.
			X_publishMessage(project, reportOutput, reportSettings.getPublicationField(), publisherSettings);
		}
		catch(Exception e) {
			Logger.getLogger(EmailResultPublisher.class.getName()).log(Level.SEVERE, "Failed to send the report email message to the specified recipients." , e);
			problems.add(new ResultPublisherProblem("Failed to send the report email message to the specified recipients.",e));
			
		}
		
		
	}
			
	/**
	 * A missing registry resource raises an exception, which publish catches and records. Once
	 * connect has been called, the finally block disconnects even if the execution ID lookup or
	 * the publish call fails.
	 */
	private void X_publishCertificationSuiteData(Project project, ILaunch suiteJob, EditableResource resource, ExecutionIdExposer idExposer, CentraSiteResultPublisherSettings pubSettings, ResultPublisherReportSettings reportSettings) throws Exception {
		final IGovernanceRegistryResourceManager mgr = GovernanceUtils.getRegistryResourceManager(project, pubSettings.getRegistryResourceId());

		if(mgr == null) throw new Exception("Unable to obtain the registry resource with ID of " + pubSettings.getRegistryResourceId() + " from the project.");
		
		try {
			mgr.connect();
			// Waits up to five seconds for the run's execution ID, which becomes the last segment
			// of the results link.
			final String executionId = idExposer.getExecutionId(5, TimeUnit.SECONDS);
			final String resultsServerURL = CentraSiteResultPublisher.getResultsURL(project, resource, executionId);
			// The run counts as passed only when the job state is SUCCESSFUL; any other state is
			// reported as a failure.
			mgr.publishResultsData(pubSettings.getAssetKey(), new Date(), suiteJob.getState() == JobState.SUCCESSFUL, resultsServerURL);						
		}
		finally {
			mgr.disconnect();
		}
	}

	/**
	 * Returns the results URL for a given editable resource.
	 */
	public static String getResultsURL(Project project, EditableResource resource, String executionId) throws Exception {
		// The server URL is read before the null check, so a null resource still needs a valid
		// project definition. If the resource ID is not in the application model, item is null and
		// the suite path in the link is empty.
		String serverURL = project.getProjectDefinition().getGHServerURL();
		
		if(resource == null) {
			Logger.getLogger(CentraSiteResultPublisher.class.getName()).log(Level.SEVERE, "Null editable resource passed to method.");
			throw new Exception("Null editable resource passed to method.");			
		}
		
		IApplicationItem item = project.getApplicationModel().getItem(resource.getID());
		
		boolean useRTCP = true;
		if(StringUtils.isBlank(serverURL)) {
			 serverURL = "http://localhost:7819/RTCP";
		}
				
		String relativeURL = null;
		
		if(useRTCP) {
			StringBuilder path = new StringBuilder();
			X_buildResultsURLPathToItem(item, path);
			relativeURL = new StringBuilder("#Results::suites:").append(path.toString()).append(":").append(executionId).toString();
		}
		else {
			relativeURL = (new StringBuilder("/results?resultType=suite&executionId=")).append(executionId).toString();
		}
		
		// Ensures exactly one slash separates the server URL from the fragment when the configured
		// URL has no trailing slash.
		if(!serverURL.endsWith("/")) {
			serverURL = (new StringBuilder(serverURL)).append("/").toString();
		}
		
		return (new StringBuilder(serverURL)).append(relativeURL).toString();
	}
	
	/**
	 * Recursing into the parent first writes names from the root down, with "/" between levels and
	 * no leading slash. If encoding fails, the name is left out but the separator is kept.
	 */
	private static void X_buildResultsURLPathToItem(IApplicationItem item, StringBuilder stringBuilder) {
		if(item != null) {
			IApplicationItem parent = item.getParent();
			if(parent != null) {
				X_buildResultsURLPathToItem(parent, stringBuilder);
			
				stringBuilder.append("/");
			}
			
			try {
				String encodedName = URLEncoder.encode(item.getName(), "UTF-8");
				// URLEncoder form-encodes a space as "+". A literal plus was already encoded as
				// "%2B", so only spaces are changed.
				encodedName = encodedName.replace("+", "%20"); // encode spaces as %20 rather than +
				
				stringBuilder.append(encodedName);
			} 
			catch (UnsupportedEncodingException e) {
				Logger.getLogger(CentraSiteResultPublisher.class.getName()).log(Level.SEVERE, "Could not encode URL",  e);			
			}
		}
	}
	
	/**
	 * Both output forms are named "Actual-" plus the field name. If no manager is found, or it
	 * does not implement SupportsPublishing, the report is still created but nothing is uploaded
	 * and no problem is recorded.
	 */
	private void X_publishMessage(Project project, ReportOutput reportOutput, String fieldName, CentraSiteResultPublisherSettings publisherSettings) throws URISyntaxException, TransformerException, IOException {
		
		File report = null;
		if(PDFReportGenerator.getInstance().isAvailable()) {
			report = PDFReportGenerator.getInstance().generatePublishedReport(reportOutput.getInlineHtml(), (new StringBuilder("Actual-")).append(fieldName).toString());
		}
		else report = X_createZipOfHTMLReportAndResources(reportOutput, fieldName);
						
		final IGovernanceRegistryResourceManager mgr = GovernanceUtils.getRegistryResourceManager(project, publisherSettings.getRegistryResourceId());
		
		if(mgr != null && mgr instanceof SupportsPublishing) {
			try {
				mgr.connect();
				((SupportsPublishing)mgr).publishResultsReport(publisherSettings.getAssetKey(), report, fieldName);									
			}
			finally {
				mgr.disconnect();
			}
		}
		 				
	}
	
	/**
	 * Builds the zip in the JVM temp directory and deletes any earlier zip with the same name
	 * first. deleteOnExit removes the new one when the JVM exits normally.
	 */
	private File X_createZipOfHTMLReportAndResources(ReportOutput reportOutput, String fieldName) throws IOException {
		String tempDir = System.getProperty("java.io.tmpdir");
		
		File zipFile = new File(tempDir, (new StringBuilder("Actual-")).append(fieldName).append(".zip").toString());
		if(zipFile.exists()) zipFile.delete();
		zipFile.deleteOnExit();
		
		File htmlReport = PDFReportGenerator.getInstance().createTemporaryReportFile((new StringBuilder("Actual-")).append(fieldName).toString(), ".html");					
		htmlReport = saveFile(htmlReport, reportOutput.getInlineHtml());
		
		Set<File> fileSet = reportOutput.getResources();
		// The HTML page is zipped together with the resources it references.
		fileSet.add(htmlReport);
		
		FileOutputStream fos = new FileOutputStream(zipFile);
		ZipOutputStream zos = new ZipOutputStream(fos);
		
		byte[] buffer = new byte[1024];
		int nRead = 0;

		// create file size metrics used for the ZipEntry
		CRC32 crc = new CRC32();
		
		for(File file : fileSet) {
			// Resources that no longer exist on disk are skipped without a problem being recorded.
			if(!file.exists()) continue;
			
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
			
			// find out the files size and crc values so we can create the ZipEntry
			crc.reset();
			// For STORED entries, ZipOutputStream needs the size and CRC before putNextEntry, so a
			// first pass reads the file only to compute its CRC, and a second pass writes the
			// bytes.
			while ((nRead = bis.read(buffer)) != -1) {
				crc.update(buffer, 0, nRead);
			}		
			bis.close();
			
			// Open, For Real!
			bis = new BufferedInputStream(new FileInputStream(file));

			// now create the zipentry and write out the file
			ZipEntry entry = new ZipEntry(file.getName());

			// we want the entries stored un-compressed
			entry.setMethod(ZipEntry.STORED);
			// Stored entries are not compressed, so the compressed size equals the file length.
			entry.setCompressedSize(file.length());
			entry.setSize(file.length());
			entry.setCrc(crc.getValue());
			// Entries are named by file name only. Two resources with the same name from different
			// folders make putNextEntry throw a ZipException for a duplicate entry.
			zos.putNextEntry(entry);
			
			while ((nRead = bis.read(buffer)) != -1) {
				zos.write(buffer, 0, nRead);
			}			
			bis.close();
		}
		// Closing the zip stream writes the central directory and also closes the underlying file
		// stream.
		zos.close();
		return zipFile;
	}
	
	@Override
	public ReportOutput generateReports(
			List<ResultPublisherProblem> problems, 
			Map<SegmentId, HTMLFragment> generatedFragments,
			Project project,
			ILaunch job,
			ExecutionIdExposer idExposer,
			EditableResource resource, TagDataStore tagDataStore, CustomReportSettings report,
			String resultsServerURL) {
		
		// Tags in the report segments are resolved against values from the run's tag store.
		TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tagDataStore);		

		List<CustomReportSegment> segments = report.getSegments();		
		CustomReportGenerator reportBuilder = new CustomReportGenerator();
		// With no segments the generator is never run, yet the output is still built from its
		// getReport and getResources.
		if(segments.size() > 0) {
			reportBuilder.generateReport(problems, project, job, idExposer, resource, resultsServerURL, replacer, segments, generatedFragments, report.getName());					
		}
		
		// The first ReportOutput argument is left null; only the inline HTML and the resource
		// files are used by this publisher.
		return new ReportOutput(null, reportBuilder.getReport(), reportBuilder.getResources());
	}
	
}
