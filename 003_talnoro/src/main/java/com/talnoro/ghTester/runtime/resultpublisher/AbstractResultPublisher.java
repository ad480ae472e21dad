/*
 * Turns a report definition's segments into publishable output: inline HTML plus a set of
 * attachment files. generateReports sorts each segment by attach method and format. It then
 * renders each group through CustomReportGenerator in generateAttachment and writes the results as
 * PDF, HTML or JUnit-style XML temporary files. SegmentId keys the map of generated fragments that
 * is handed to every generator call. Subclasses can call createEmptyReportWithProblems to turn
 * collected problems into an error page or file instead.
 */
package com.talnoro.ghTester.runtime.resultpublisher;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSegment;
import com.talnoro.ghTester.project.customreports.CustomReportSettings;
import com.talnoro.ghTester.project.customreports.GHTesterReport;
import com.talnoro.ghTester.publishresults.PDFReportGenerator;
import com.talnoro.ghTester.reportTemplates.CustomReportGenerator;
import com.talnoro.ghTester.reportTemplates.HTMLFragment;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.testsuite.SuiteJob;
import com.talnoro.licence.Product;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.FileUtilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractResultPublisher implements ResultPublisher {

	/**
	 * Charset used by saveFile for every report, XML and problem file it writes.
	 */
	private static final String STYLESHEET_DECLARED_OUTPUT_ENCODING = "UTF-8";

	/**
	 * Value key for the generatedFragments map: two keys match only when type, report or chart
	 * template, execution id and filename all agree.
	 */
	public static class SegmentId
	{
		private final CustomReportSegment.ReportType m_reportType;

		private String m_chartTemplate;

		private GHTesterReport m_report;

		private final String m_executionId;

		private final String m_reportFilename;

		/**
		 * Only the field matching the report type is filled; the other stays null. The execution
		 * id lookup is passed a 5000 ms timeout.
		 */
		public SegmentId(CustomReportSegment segment, ExecutionIdExposer idExposer)
		{
			m_reportType = segment.getReportType();
			switch (m_reportType)
			{
				case Report:
					m_report = segment.getReport();
					break;
				case Chart:
					m_chartTemplate = segment.getChart();
					break;
			}
			m_executionId = idExposer.getExecutionId(5000, TimeUnit.MILLISECONDS);
			m_reportFilename = segment.getFilename();
		}

		/**
		 * Combines the same five fields that equals compares, so equal keys hash alike; null
		 * fields contribute 0.
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + ( ( m_chartTemplate == null ) ? 0 : m_chartTemplate.hashCode() );
			result = prime * result + ( ( m_executionId == null ) ? 0 : m_executionId.hashCode() );
			result = prime * result + ( ( m_report == null ) ? 0 : m_report.hashCode() );
			result = prime * result + ( ( m_reportFilename == null ) ? 0 : m_reportFilename.hashCode() );
			result = prime * result + ( ( m_reportType == null ) ? 0 : m_reportType.hashCode() );
			return result;
		}

		@Override
		public boolean equals( Object obj )
		{
			if( this == obj )
			{
				return true;
			}
			if( obj == null )
			{
				return false;
			}
			if( getClass() != obj.getClass() )
			{
				return false;
			}
			SegmentId other = (SegmentId) obj;
			if( m_chartTemplate == null )
			{
				if( other.m_chartTemplate != null )
				{
					return false;
				}
			}
			else if( !m_chartTemplate.equals( other.m_chartTemplate ) )
			{
				return false;
			}
			if( m_executionId == null )
			{
				if( other.m_executionId != null )
				{
					return false;
				}
			}
			else if( !m_executionId.equals( other.m_executionId ) )
			{
				return false;
			}
			// Reports are compared by reference, not with equals.
			if( m_report != other.m_report )
			{
				return false;
			}
			if( m_reportFilename == null )
			{
				if( other.m_reportFilename != null )
				{
					return false;
				}
			}
			else if( !m_reportFilename.equals( other.m_reportFilename ) )
			{
				return false;
			}
			if( m_reportType != other.m_reportType )
			{
				return false;
			}
			return true;
		}

		@Override
		public String toString()
		{
			// Shows the chart template when one is set, otherwise the report.
			return m_reportType.toString() + " - " + (m_chartTemplate == null ? m_report.toString() : m_chartTemplate) + " - " + m_executionId + " - "
					+ m_reportFilename;
		}
	}

	/**
	 * Selects how generateAttachment writes a rendered report to disk.
	 */
	private enum OutputFormat
	{
		PDF,
		HTML,
		XML
	}

	/**
	 * Attachments are collected in a HashSet, so a file produced twice appears once in the result.
	 * Separate attachments are rendered as soon as their segment is seen. Combined attachments and
	 * the inline body are rendered after the loop, once every segment has been sorted.
	 */
	@Override
	public ReportOutput generateReports( List<ResultPublisherProblem> problems, Map<SegmentId, HTMLFragment> generatedFragments, Project project, ILaunch job, ExecutionIdExposer idExposer, EditableResource resource, TagDataStore tagDataStore, CustomReportSettings report,
			String resultsServerURL )
	{
		TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tagDataStore);

		List<CustomReportSegment> inlined = new ArrayList<CustomReportSegment>();
		List<CustomReportSegment> attachedHTML = new ArrayList<CustomReportSegment>();
		List<CustomReportSegment> attachedPDF = new ArrayList<CustomReportSegment>();
		List<CustomReportSegment> attachedJUnit = new ArrayList<CustomReportSegment>();

		Set<File> attachments = new HashSet<File>();

		for( CustomReportSegment segment : report.getSegments() )
		{
			// Without performance test support, chart segments and performance test reports are
			// logged and dropped instead of being rendered.
			if( !Product.getProduct().hasPerformanceTests() )
			{
				if( segment.getReportType() == CustomReportSegment.ReportType.Chart )
				{
					Logger.getLogger( getClass().getName() ).warning( "Publishing Charts is not supported in this version of Integration Tester" );
					continue;
				}

				if( segment.getReport() == GHTesterReport.PerformanceTest )
				{
					Logger.getLogger( getClass().getName() ).warning( "Publishing Performance Test reports is not supported in this version of Integration Tester" );
					continue;
				}
			}

			// Inline segments are gathered into one body; Attachment segments are grouped by
			// format so that each format yields one shared file.
			switch( segment.getAttachMethod() )
			{
				case Inline:
					inlined.add( segment );
					break;

				case Attachment:
					switch( segment.getReportFormat() )
					{
						case HTML:
							attachedHTML.add( segment );
							break;
						case PDF:
							// When the PDF generator is unavailable, the segment joins the
							// combined HTML attachment, so it is still published.
							if( PDFReportGenerator.getInstance().isAvailable() )
							{
								attachedPDF.add( segment );
							}
							else
							{
								attachedHTML.add( segment );
							}
							break;
						// Image formats are rendered inside the combined HTML attachment rather
						// than as separate image files.
						case JPEG:
						case PNG:
						case GIF:
							attachedHTML.add(segment);
							break;
						case XML:
							attachedJUnit.add(segment);
							break;
					}
					break;

				case SeparateAttachment:
					OutputFormat separateFormat = getOutputFormat(segment.getReportFormat());
					// An image format is written as HTML, so its file takes the HTML extension.
					String separateExtension = (separateFormat == OutputFormat.HTML ? CustomReportSegment.ReportFormat.HTML : segment.getReportFormat()).getExtension();
					// Each separate attachment is named after its own segment filename, whereas
					// combined attachments use the escaped report name.
					List<File> files = generateAttachment(problems, generatedFragments, project, job, idExposer, resource, resultsServerURL, replacer, segment.getFilename(), separateExtension, Arrays.asList(segment), report.getName(),
							separateFormat);
					attachments.addAll(files);
					break;
			}
		}

		// Escaped once and shared as the base name of the combined HTML and PDF attachments.
		String reportName = FileUtilities.escapeFileName(report.getName());

		if( attachedHTML.size() > 0 )
		{
			List<File> htmlAttachReport = generateAttachment( problems, generatedFragments, project, job, idExposer, resource, resultsServerURL, replacer, reportName, CustomReportSegment.ReportFormat.HTML.getExtension(), attachedHTML, report.getName(),
					OutputFormat.HTML);
			if( htmlAttachReport != null && htmlAttachReport.size() > 0 )
			{
				attachments.addAll( htmlAttachReport );
			}
		}

		if( attachedPDF.size() > 0 )
		{
			List<File> pdfAttachReport = generateAttachment( problems, generatedFragments, project, job, idExposer, resource, resultsServerURL, replacer, reportName, CustomReportSegment.ReportFormat.PDF.getExtension(), attachedPDF, report.getName(),
					OutputFormat.PDF);
			if( pdfAttachReport != null && pdfAttachReport.size() > 0 )
			{
				attachments.addAll( pdfAttachReport );
			}
		}

		if( attachedJUnit.size() > 0 )
		{
			// A null filename lets createJUnitFileName derive the name from the suite's
			// application item.
			List<File> xmlAttachReport = generateAttachment( problems, generatedFragments, project, job, idExposer, resource, resultsServerURL, replacer, null, CustomReportSegment.ReportFormat.XML.getExtension(), attachedJUnit, report.getName(), OutputFormat.XML);
			if( xmlAttachReport != null && xmlAttachReport.size() > 0 )
			{
				attachments.addAll( xmlAttachReport );
			}
		}

		// The builder is created even with no inline segments, so the returned inline report and
		// resources are whatever an unused generator reports.
		CustomReportGenerator inlineBuilder = new CustomReportGenerator();
		if( inlined.size() > 0 )
		{
			inlineBuilder.generateReport( problems, project, job, idExposer, resource, resultsServerURL, replacer, inlined, generatedFragments, report.getName() );
		}

		return new ReportOutput( attachments, inlineBuilder.getReport(), inlineBuilder.getResources() );
	}

	/**
	 * Produces at most one inline error page and one error file, however many segments exist, and
	 * looks only at Report segments. A null file result lets a later attached segment try again.
	 * Returns null when nothing could be produced.
	 */
	protected ReportOutput createEmptyReportWithProblems( ILaunch job, List<ResultPublisherProblem> problems, CustomReportSettings reportSettings )
	{
		File attachment = null;
		String inlineHtml = null;

		for( CustomReportSegment segment : reportSettings.getSegments() )
		{
			// Stops early once both outputs exist, since no further segment can add anything.
			if( attachment != null && inlineHtml != null )
			{
				break;
			}

			if( segment.getReportType() == CustomReportSegment.ReportType.Report )
			{
				switch( segment.getAttachMethod() )
				{
					case Inline:
						if( inlineHtml == null )
						{
							inlineHtml = createProblemReportHTML( reportSettings, problems );
						}
						break;

					case Attachment:
					case SeparateAttachment:
						if( attachment == null )
						{
							attachment = createProblemFile( job, reportSettings, segment, problems );
						}
						break;
				}
			}
		}

		if (inlineHtml == null && attachment == null)
		{
			return null;
		}
		else
		{
			Set<File> attachments = new HashSet<File>();
			if (attachment != null)
			{
				attachments.add(attachment);
			}
			return new ReportOutput(attachments, inlineHtml, new HashSet<File>());
		}
	}

	/**
	 * Returns null for image formats, when PDF generation is unavailable, or when writing fails;
	 * failures are logged and added to problems instead of being thrown.
	 */
	private File createProblemFile( ILaunch job, CustomReportSettings reportSettings, CustomReportSegment segment, List<ResultPublisherProblem> problems )
	{
		File resFile = null;
		switch( segment.getReportFormat() )
		{
			case HTML:
			case XML: // Need to fall through for JUnit failure file creation
			case PDF:
				String html = createProblemReportHTML( reportSettings, problems );
				try
				{
					switch( segment.getReportFormat() )
					{
						case HTML:
							resFile = saveFile( PDFReportGenerator.getInstance().createTemporaryReportFile( stripExtension( reportSettings.getName(), CustomReportSegment.ReportFormat.HTML.getExtension() ), CustomReportSegment.ReportFormat.HTML.getExtension() ), html );
							break;
						case PDF:
							if( PDFReportGenerator.getInstance().isAvailable() )
							{
								resFile = PDFReportGenerator.getInstance().generatePublishedReport( html, stripExtension( reportSettings.getName(), CustomReportSegment.ReportFormat.PDF.getExtension() ) );
							}
							break;
						case XML:
							// The JUnit file receives the same HTML error page, named from TEST-
							// plus the report name with the XML extension stripped.
							resFile = saveFile(PDFReportGenerator.getInstance().createTemporaryReportFile(createJUnitFileName(job, reportSettings.getName(), CustomReportSegment.ReportFormat.XML.getExtension()), CustomReportSegment.ReportFormat.XML.getExtension()), html);
							break;
					}
				}
				catch( Throwable t )
				{
					String msg = "Unable to generate error report.";
					Logger.getLogger( AbstractResultPublisher.class.getName() ).log( Level.SEVERE, msg, t );
					problems.add( new ResultPublisherProblem( msg, t ) );
				}
				break;
		}

		return resFile;
	}

	private String createProblemReportHTML( CustomReportSettings reportSettings, List<ResultPublisherProblem> problems )
	{
		// Problem text is HTML-escaped so it displays literally inside the pre block.
		String escaped = StringEscapeUtils.escapeHtml( ResultPublisherUtils.formatProblems( problems ) );
		return String.format( "<html><head><title>Reporting Error</title></head><body><h3>There were errors while generating the report: %s</h3><pre>%s</pre></body></html>", reportSettings.getName(), escaped );
	}

	private OutputFormat getOutputFormat(CustomReportSegment.ReportFormat reportFormat) {
		switch(reportFormat){
			case HTML : return OutputFormat.HTML;
			case PDF : return OutputFormat.PDF;
			case XML : return OutputFormat.XML;
			// Image formats are produced as HTML, as for combined attachments.
			default : return OutputFormat.HTML;
		}
	}

	/**
	 * Renders the given segments into one report and writes it in outputFormat. Returns an empty
	 * list when rendering yields no report or PDF is unavailable. It also returns an empty list
	 * when an exception is caught; the exception is recorded in problems rather than rethrown.
	 */
	protected List<File> generateAttachment( List<ResultPublisherProblem> problems, Map<SegmentId, HTMLFragment> generatedFragments, Project project, ILaunch job, ExecutionIdExposer idExposer, EditableResource resource, String resultsServerURL, TagDataStoreTagReplacer replacer, String filename, String extension, List<CustomReportSegment> segments, String reportName,
			OutputFormat outputFormat )
	{
		List<File> files = new ArrayList<File>();

		try
		{
			CustomReportGenerator builder = new CustomReportGenerator();
			builder.generateReport( problems, project, job, idExposer, resource, resultsServerURL, replacer, segments, generatedFragments, reportName );

			if( builder.getReport() != null )
			{
				switch(outputFormat){
					case PDF :
						if(PDFReportGenerator.getInstance().isAvailable()) {
							files.add(PDFReportGenerator.getInstance().generatePublishedReport(builder.getReport(), stripExtension(filename, extension)));
						}
						break;
					case HTML :
						files.add( saveFile( PDFReportGenerator.getInstance().createTemporaryReportFile( stripExtension( filename, extension ), extension ), builder.getReport() ) );
						// Non-stylesheet resources travel alongside the HTML file; .css files,
						// matched case-insensitively, are left out.
						for(File file : builder.getResources()) {
							if(!file.getName().toLowerCase().endsWith(".css")) {
								files.add(file);
							}
						}
						break;
					case XML :
						files.add(saveFile(PDFReportGenerator.getInstance().createTemporaryReportFile(createJUnitFileName(job, filename, extension), extension), builder.getReport()));
						break;
				}
			}
		}
		catch( Exception e )
		{
			Logger.getLogger( AbstractResultPublisher.class.getName() ).log( Level.SEVERE, "Unable to create Report to publish.", e );
			problems.add( new ResultPublisherProblem( "Unable to create Report to publish.", e ) );
		}

		return files;
	}

	/**
	 * Example: with a null filename and a SuiteJob whose application item is named Orders, the
	 * result is TEST-Orders, passed through file-name escaping. With no such name it falls back to
	 * TEST- with nothing after it. A given filename is used without escaping.
	 */
	private String createJUnitFileName( ILaunch iLaunch, String filename, String extension )
	{
		if (filename == null)
		{
			filename = "";
			if (iLaunch instanceof SuiteJob){
				SuiteJob job = (SuiteJob)iLaunch;
				if (job.getData() != null && job.getData().getApplicationItem() != null)
				{
					String name = job.getData().getApplicationItem().getName();
					if (name != null) {
						return FileUtilities.escapeFileName(new StringBuilder("TEST-").append(name).toString());
					}
				}
			}
		}

		return new StringBuilder("TEST-").append(stripExtension(filename, extension)).toString();
	}

	/**
	 * Case-insensitive suffix removal that cuts exactly extension.length() characters. For an
	 * extension ".html", Report.HTML becomes Report while Report.pdf is unchanged. Both arguments
	 * must be non-null.
	 */
	protected String stripExtension( String filename, String extension )
	{
		if( filename.toLowerCase().endsWith( extension.toLowerCase() ) )
		{
			return filename.substring( 0, filename.length() - extension.length() );
		}

		return filename;
	}

	/**
	 * Overwrites file with html in the declared charset and returns the same File so calls can be
	 * nested. Closing in finally flushes the buffer and releases the handle even when write
	 * throws.
	 */
	protected File saveFile( File file, String html ) throws IOException
	{
		OutputStreamWriter writer = null;
		try
		{
			writer = new OutputStreamWriter( new BufferedOutputStream( new FileOutputStream( file ) ), STYLESHEET_DECLARED_OUTPUT_ENCODING );
			writer.write( html );
		}
		finally
		{
			if( writer != null )
			{
				writer.close();
			}
		}
		return file;
	}

	/**
	 * Empty only when there are no attachments, no resources and the inline HTML is blank; null
	 * collections count as empty, and reportOutput itself must be non-null.
	 */
	protected boolean isReportEmpty( ReportOutput reportOutput )
	{
		if( ( reportOutput.getAttachments() == null || reportOutput.getAttachments().size() == 0 ) && ( reportOutput.getResources() == null || reportOutput.getResources().size() == 0 ) && StringUtils.isBlank( reportOutput.getInlineHtml() ) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
