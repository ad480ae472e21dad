/*
 * Builds one custom-report segment from a saved chart template and a performance test run,
 * producing both an HTML body and a PDF body around a chart image. generateFragment runs the steps
 * in a fixed order. First it creates a ChartManager with a database pool and the run's time
 * series. Then it reads the template, applies its queries and styles, and paints the chart
 * off-screen to a temporary JPEG. Last, it fills the report template twice, once for each output.
 * The pool and the query manager created along the way are shared by later steps and released
 * together in X_cleanup.
 */
package com.talnoro.ghTester.reportTemplates;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ILogBoot;
import com.talnoro.ghTester.gui.resourceviewer.performancetest.PerformanceTestResultsView;
import com.talnoro.ghTester.performance.model.PerformanceTestHistoryItem;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.io.ChartReaderDAO;
import com.talnoro.ghTester.plotting.io.InputStreamChartTemplateReaderDAO;
import com.talnoro.ghTester.plotting.model.ChartingSession;
import com.talnoro.ghTester.plotting.util.resources.ChartingResourceManager;
import com.talnoro.ghTester.project.ProjectDBConnectionFactory;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSegment;
import com.talnoro.ghTester.publishresults.PDFReportGenerator;
import com.talnoro.ghTester.results.model.AbstractResultsReader;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghviewer.dictionary.DictionaryFactoryException;
import com.talnoro.ghviewer.dictionary.IDictionary;
import com.talnoro.ghviewer.dictionary.IDictionaryDatasource;
import com.talnoro.ghviewer.dictionary.ISQLHandler;
import com.talnoro.ghviewer.dictionary.impl.DictionaryFactoryImpl;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.licence.Product;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagFactory;
import com.talnoro.tags.TagProperties;
import com.talnoro.tags.user.UserTagFactory;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;

public class HTMLChartFragment extends AbstractReportFragment {

	/**
	 * Used only when the template file in the config directory cannot be read; its %%TITLE%%,
	 * %%DESCRIPTION%%, %%ADDITIONAL_TEXT%% and %%IMAGE%% placeholders match the tag names stored
	 * in X_createReport.
	 */
	private static final String DEFAULT_HTML_TEMPLATE = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/xml; charset=UTF-8\"><title>%%TITLE%%</title><link rel=\"stylesheet\" type=\"text/css\" href=\"resourcestyle.css\"><link rel=\"stylesheet\" type=\"text/css\" href=\"iprocessstyles.css\"></head><body>" +
														   "<div style=\"margin: 0px 0px 10px 0px;\"><img src=\"logo_small.jpg\" alt=\"IBM\" style=\"float: left;\" border=\"0\"><h1>%%TITLE%%</h1><h2>%%DESCRIPTION%%</h2></div>%%ADDITIONAL_TEXT%%" +
														   "<img src=\"%%IMAGE%%\"/>" +
														   "</body></html>";
	/**
	 * Pixel width of the parent chart and every child chart; heights come from
	 * X_deriveChartHeight.
	 */
	private static final int CHART_WIDTH = 1180;
	/**
	 * Height used only when the main chart has no children.
	 */
	private static final int CHART_HEIGHT = 885;
	/**
	 * Total height shared out among the parent and its children once there is more than one chart.
	 */
	private static final int MAX_CHART_HEIGHT = 1500;
	/**
	 * Looked up in the detailed-reports folder under the config directory by X_getHTMLTemplate.
	 */
	private static final String TEMPLATE_FILE = "ChartReportSegmentTemplate.html";
	
	/**
	 * The main chart is added before anything else because X_loadTemplate, X_createReport and the
	 * painting code all look it up at axis 0. Exceptions other than InvalidChartReportException
	 * propagate to the caller, but the finally block still releases the pool and the query
	 * manager.
	 */
	@Override
	protected void generateFragment(Project project, ILaunch job, ExecutionIdExposer idExposer, EditableResource resource, String resultsServerLink, CustomReportSegment segment) throws Exception {
		
		ChartManager chartManager = null;
		ChartQueryManager queryManager = null;
		
		try {
			if(!Product.getProduct().isHCL()){
				ILogBoot.initialise();
			}
		
			chartManager = X_createChartManager(project, resource, idExposer, segment);
			StyledChart style = chartManager.addChart(ChartManager.getMainChartName(), null, 0);
			
			ChartingSession chartSession = X_createChartingSession(project, resource, chartManager.getTimeSeriesController().getTimeSeries());
			
			ChartReaderDAO reader = X_createChartReader(project, resource, chartManager, chartSession, segment);
	
			queryManager = X_loadTemplate(chartManager, chartSession, project, segment, reader, idExposer);
			
			final File chartFile  = X_createChartImage(chartManager, style);
			// The absolute file URL becomes the image source in the PDF rendering; the HTML
			// rendering later refers to the same file by bare name.
			String chartPath = chartFile.toURI().toURL().toExternalForm();
			
			X_createReport(chartManager, segment, chartPath, chartFile);
		}catch (InvalidChartReportException e) {
			// X_loadTemplate throws this when the template yields no queries; the failure is
			// recorded through setValid(false) instead of being rethrown.
			setValid(false);
		}finally{
			// Either argument can still be null if an earlier step threw, which X_cleanup
			// tolerates.
			X_cleanup(chartManager, queryManager);
		}	
	}
	
	/**
	 * Releases the query manager and closes the connection pool that X_createChartManager opened
	 * and handed to the chart manager.
	 */
	private void X_cleanup(ChartManager chartManager, ChartQueryManager queryManager) {
		if(queryManager != null) queryManager.cleanUpQueryManager();
		if(chartManager != null) { 
			chartManager.getDbConnectionPool().close();
		}
	}
	
	/**
	 * Fills the report template twice with the same tags except IMAGE, then sets the PDF and HTML
	 * bodies and the resource files each one needs.
	 */
	private void X_createReport(ChartManager chartManager, CustomReportSegment segment, String chartPath, File chartFile) throws URISyntaxException {
		String name = X_getChartNameFromTemplate(segment.getChart());
		String description = "";
		StyledChart style = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
		
		// Title fallback: the chart's own title, then the template file name, then the literal
		// "Chart". When no styled chart is found, the template file name is kept as it is, even if
		// it is blank.
		if (style != null) {
			name = style.getTitle();
			if (StringUtils.isBlank(name)) {
				name = X_getChartNameFromTemplate(segment.getChart());
				if (StringUtils.isBlank(name)) {
					name = "Chart";
				}
			} 
			
			description = style.getDescription();
			if (description == null) {
				description = "";
			}
		}
		
		setIndexDisplayName(name);
		
		TagDataStore store = new DefaultTagDataStore();
		TagProperties props = new TagProperties();
		TagFactory factory = UserTagFactory.create(props);
		store.add(X_createTag(factory, "TITLE", name)); //$NON-NLS-1$
		store.add(X_createTag(factory, "DESCRIPTION", description)); //$NON-NLS-1$
		// A null additional text becomes an empty string, so the placeholder is still replaced.
		store.add(X_createTag(factory, "ADDITIONAL_TEXT", getAdditionalTextHtml() == null ? "" : getAdditionalTextHtml())); //$NON-NLS-1$
		store.add(X_createTag(factory, "IMAGE", chartPath)); //$NON-NLS-1$
		
		TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(store);
		
		String pdfReport = replacer.processTaggedString(X_getHTMLTemplate()).toString();
		
		// IMAGE is swapped for the bare file name because the chart file is shipped beside the
		// HTML as one of its resources.
		store.remove("IMAGE"); //$NON-NLS-1$
		store.add(X_createTag(factory, "IMAGE", chartFile.getName())); //$NON-NLS-1$
		
		String htmlReport = replacer.processTaggedString(X_getHTMLTemplate()).toString();
		
		// Disposed only after both passes, since the replacer reads its values from this store.
		store.dispose();

		BasicReportContentExtractor extractor = new BasicReportContentExtractor();
		setPDFBody(extractor.getContent(null, pdfReport));
		// CSS links are read from the PDF text only; both renderings share the same head, so one
		// set feeds both resource lists.
		Set<Link> links = extractor.getCSSLinks(null, pdfReport);
				
		setHTMLBody(extractor.getContent(null, htmlReport));
		
		List<File> pdfResources = new ArrayList<File>();
		pdfResources.addAll(PDFReportGenerator.getInstance().getRequiredResourcesForChart());
		
		for(Link link : links) {
			// Links without an href are skipped; each remaining href is resolved to a full path by
			// the PDF generator.
			if (link.getHref() != null){
				pdfResources.add(PDFReportGenerator.getInstance().getResourceFullPath(link.getHref()));
			}
		}
		
		// Copied before the chart is added, so each list gets the chart exactly once. The HTML
		// list gets the File itself, and the PDF list gets a File rebuilt from the chart URL,
		// which names the same temporary file.
		List<File> htmlResources = new ArrayList<File>(pdfResources);
		htmlResources.add(chartFile);
		pdfResources.add(new File(new URI(chartPath)));
		
		setPDFResources(pdfResources);
		setHTMLResources(htmlResources);
	}
	
	/**
	 * Keeps the text after the last '/' and then after the last '\', so both separator styles are
	 * handled. Example: "reports/charts\cpu.chart" becomes "charts\cpu.chart", then "cpu.chart". A
	 * null path throws NullPointerException.
	 */
	private String X_getChartNameFromTemplate(String templatePath) {
		String name = templatePath;
		
		int index = name.lastIndexOf('/');
		if (index > -1) {
			name = name.substring(index + 1);
		}			
		
		index = name.lastIndexOf('\\');
		if (index > -1) {
			name = name.substring(index + 1);
		}
		
		return name;
	}

	/**
	 * Gives the tag the same text as both its default and its current value.
	 */
	private Tag X_createTag(TagFactory factory, String name, String value) {
		Tag tag = factory.createTag(name);
		tag.setDefaultValue(value);
		tag.setValue(value);
		return tag;
	}
	
	/**
	 * Reads the file on every call, so the two passes in X_createReport each read it. Any
	 * IOException, including a missing file, selects the built-in template.
	 */
	private String X_getHTMLTemplate() {
		File root = new File(InstallLocation.getConfigDirectory(), InstallLocation.DETAILED_REPORTS);
		File templateFile = new File(root, TEMPLATE_FILE);
		try  {
			return FileUtilities.readAllText(templateFile);
		} catch (IOException e) {
			//Fall back to the built-in template
			return DEFAULT_HTML_TEMPLATE;
		}
	}
		
	private File X_createChartImage(final ChartManager chartManager, final StyledChart style) throws GHException {
		File file;
		
		try {
			// The temporary file is deleted when the JVM exits, not after the report is written,
			// because the report resources still point at it.
			file = File.createTempFile("GHReport", "Chart.jpg"); //$NON-NLS-1$ //$NON-NLS-2$
			file.deleteOnExit();
		} catch (IOException e) {
			throw new GHException("Failed to create a temporary OS file.", e); //$NON-NLS-1$
		}
		
		try {
			// invokeAndWait blocks until painting and writing finish on the Swing event thread, so
			// the file is complete when this method returns.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					X_setupChartsForPainting(style); 
					BufferedImage image = chartManager.takeShotNoGUI(ChartManager.getMainChartName());
					
					try {
						ImageIO.write(image,"jpg", file);  //$NON-NLS-1$
					} catch (IOException e) {
						// run() cannot throw checked exceptions, so the IOException is wrapped
						// here and unwrapped again from the InvocationTargetException below.
						throw new UndeclaredThrowableException(e);
					} 
				}
			});
		} catch (InvocationTargetException ite) {
			// An UndeclaredThrowableException cause carries the original IOException; any other
			// cause is reported as it is.
			final Throwable cause = ite.getTargetException();
			if (cause instanceof UndeclaredThrowableException) {
				throw new GHException("IOException writing image file to disk", cause.getCause()); //$NON-NLS-1$
			} else {
				throw new GHException("Exception writing image file to disk", cause); //$NON-NLS-1$
			}
		} catch (InterruptedException ie) {
			// Restores the interrupt flag before converting the interruption into a GHException.
			Thread.currentThread().interrupt();
			throw new GHException("Interrupted while writing image file to disk", ie); //$NON-NLS-1$
		}
		
		return file;
	}
	
	/**
	 * Lays the parent chart and its children out in one column of a frame that is never shown.
	 * Packing the frame makes the chart components take their preferred sizes before the
	 * screenshot is taken.
	 */
	private void X_setupChartsForPainting(StyledChart style) {
		Dimension chartSize = new Dimension(CHART_WIDTH, X_deriveChartHeight(style));
		style.getChart().setPreferredSize(chartSize);
		
		//link the stylechart objects
		JFrame f = new JFrame();
		// One row per chart: the parent plus each child.
		double[] rowSize = new double[style.getChildren().size() + 1];
		// -2 is the value TableLayout uses for PREFERRED, so each row takes its chart's preferred
		// height.
		Arrays.fill(rowSize, -2);
		
		double[][] layoutSize = {{TableLayout.PREFERRED},
				rowSize
		};
		f.getContentPane().setLayout(new TableLayout(layoutSize));
		
		int index = 0;
		// The constraint string is "column,row"; the parent takes row 0 and the children follow in
		// order.
		f.getContentPane().add(style.getChart(), "0," + index); //$NON-NLS-1$
		index++;
		
		for (int i = 0; i < style.getChildren().size(); i++) {
			StyledChart child = style.getChild(i);
			child.getChart().setPreferredSize(chartSize);
			f.getContentPane().add(child.getChart(), "0," + index); //$NON-NLS-1$
			index++;
		}
		
		f.pack();
		Insets insets = f.getInsets();
		// Height is the per-chart height times the number of charts, plus the insets. Example: a
		// parent with two children gives 500 × 3 = 1500 pixels plus the top and bottom insets.
		f.setSize((chartSize.width + insets.left + insets.right), ((chartSize.height * (style.getChildren().size() + 1)) +insets.top + insets.bottom) ); 
		// The frame has done its job once the sizes are applied and is released without ever being
		// displayed.
		f.dispose();
	}
	
	/**
	 * Examples: one chart gives 885; two give 1500 / 2 = 750; three give 500. Integer division
	 * truncates, so seven charts give 214 each.
	 */
	private int X_deriveChartHeight(StyledChart style) {
		int numCharts = style.getChildren().size() + 1; //parent + children;
		if (numCharts == 1) {
			return CHART_HEIGHT;
		}
		return MAX_CHART_HEIGHT / numCharts;
	}
	
	
	/**
	 * The pool created here is attached to the chart manager and closed in X_cleanup. The
	 * execution id is awaited for up to five seconds and then used to look up the run's history
	 * item.
	 */
	private ChartManager X_createChartManager(Project project, EditableResource resource, ExecutionIdExposer idExposer, CustomReportSegment segment) throws IOException, GHException {
		DbConnectionPool dbPool = new DbConnectionPool(project.getProjectDefinition().getDatabaseConnectionPoolParameters(), new ProjectDBConnectionFactory(project));
		String executionId = idExposer.getExecutionId(5, TimeUnit.SECONDS);
		PerformanceTestHistoryItem item = X_fetchPerfHistoryItem(project, dbPool, resource, executionId);
		
		
		ChartManager chartManager = new ChartManager(InstallLocation.getConfigDirectory().getAbsolutePath() + "/chart-styles/defaultStyle.css"); //$NON-NLS-1$
		chartManager.setResourceManager(new ChartingResourceManager(project));
		chartManager.setSelectedTimeSeries(X_createTimeSeries(project, resource, item));
		chartManager.setProject(project);
		chartManager.setDbConnectionPool(dbPool);
		
		return chartManager;
	
	}
	
	/**
	 * The borrowed connection goes back to the pool in the finally block even when the query
	 * fails; an SQLException is wrapped in a GHException.
	 */
	private PerformanceTestHistoryItem X_fetchPerfHistoryItem(Project project, DbConnectionPool dbPool, EditableResource resource, String executionId)
			throws GHException {
		
		Connection connection = null;
		PerformanceTestHistoryItem item;
		try {
			connection = dbPool.getConnection();
			item = AbstractResultsReader.getPerformanceHistoryItem(connection, resource.getID(), executionId, project);
		} catch (SQLException e) {
			throw new GHException("Unable to fetch PerformanceTestHistoryItem.", e);
		} finally {
			if (connection != null) {
				dbPool.releaseConnection(connection);
			}
		}
		return item;
	}
	
	/**
	 * Tries the chart path as a workspace member first and falls back to a plain file-system path.
	 * If neither exists, it throws a GHException.
	 */
	private ChartReaderDAO X_createChartReader(Project project, EditableResource resource, ChartManager chartManager, ChartingSession session, CustomReportSegment segment) throws GHException {
		
		InputStream is = null;
		ChartReaderDAO dao = null;
		File templateFile = null;
		
		IFile templateResource = (IFile) project.getRoot().findMember(segment.getChart());
		
		if (templateResource == null) {
			templateFile = new File(segment.getChart());
			if (!templateFile.exists()) {
				throw new GHException("Unable to locate the Chart Template: " + segment.getChart());
			}
		}
		
		try {
			if (templateResource != null) {
				is = templateResource.getContents();
			} else {
				is = new FileInputStream(templateFile);
			}
			
			// The stream is closed in the finally block right after the DAO is built, so whatever
			// the DAO needs from it has to be read during construction.
			dao = new InputStreamChartTemplateReaderDAO(session, is, chartManager.createStyleCustomiser());
		} catch (Exception e) {
			throw new GHException("Unable to read Chart Template: " + segment.getChart(), e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// who cares; we're done
				}
			}
		}
		
		return dao;
	}
	
	/**
	 * Adds the template's queries to the main chart and clamps any axis that is beyond the next
	 * free child slot. It then applies the template's style sheets using the remapped axes and
	 * returns the query manager for cleanup.
	 */
	private ChartQueryManager X_loadTemplate(ChartManager chartManager, ChartingSession chartSession, Project project, CustomReportSegment segment, ChartReaderDAO reader, ExecutionIdExposer idExposer) throws GHException, InvalidChartReportException {
		Map<Integer, Integer> oldToNew = new HashMap<Integer, Integer>();
		ChartQueryManager queryManager = X_createQueryManager(chartManager, X_createDictionary(project, idExposer));
		List<CounterChartingQuery> selectedQueries = reader.readQueries(chartManager, queryManager);
		
		// An empty query list ends the fragment through InvalidChartReportException rather than a
		// GHException.
		if (selectedQueries.size() == 0) {
			throw new InvalidChartReportException();
		}
		
		List<StyledChart> chartStyles = reader.readChartStyles(chartManager);
		
		for (CounterChartingQuery query : selectedQueries) {
			// The child count is read again for each query, after the previous query has been
			// added.
			StyledChart parentInfo = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
			int axisCount = parentInfo.getChildren().size();
			
			// Example: with no children yet, a query on axis 3 exceeds 0 + 1, so it moves to axis
			// 1 and 3→1 is recorded. A query already on axis 1 is kept as it is.
			if (query.getVirtualAxis() > axisCount+1) {
				oldToNew.put(query.getVirtualAxis(), new Integer (axisCount+1));
				query.setVirtualAxis(axisCount+1);
			}
			
			chartManager.addQuery(ChartManager.getMainChartName(), query, query.getVirtualAxis());
		}
		
		 // Re-initalise graph
        queryManager.reInitializeQueryManager (selectedQueries, chartManager, chartManager.getTimeSeriesController().getTimeSeries());

        StyledChart parent = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
        final double minX = parent.getChart().getXAxis().getVisibleMin();
        final double maxX = parent.getChart().getXAxis().getVisibleMax();

        if (selectedQueries.size() > 0) { 
            parent.getChart().getXAxis().setVisibleMin(minX);
            parent.getChart().getXAxis().setVisibleMax(maxX);
        }

        StyledChart parentInfo = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
		
		for (StyledChart chartInfo : chartStyles) {
			// A style keeps its axis unless that axis was remapped above. It is applied only to
			// axis 0 or to an axis the parent now has a child for; all other styles are ignored.
			int axis = chartInfo.getVirtualAxis();
			int newAxis = 0;
			if (oldToNew.containsKey(axis))  {
				newAxis = oldToNew.get(axis).intValue();
				chartInfo.setVirtualAxis(newAxis);
			} else {
				newAxis = axis;
			}
			
			if (newAxis == 0 || parentInfo.containsChildWithAxis(chartInfo.getVirtualAxis())) {
				StyledChart currentInfo = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), chartInfo.getVirtualAxis());
				currentInfo.getStylingMediator().setGeneralSheet(chartInfo.getGenericStyles());
				currentInfo.getStylingMediator().setSpecificSheet(chartInfo.getCustomStyles());
			}
		}
		
		// Turns on offset reference sets and clears the selection before the template-loaded and
		// reference-set events fire.
		chartManager.getReferenceSetController().setOffsetReferenceSet(true);
		chartManager.getReferenceSetController().setSelectedSet(null);
		chartManager.fireTemplateLoadedEvent();
		chartManager.fireReferenceSetUpdated(null);
		
		return queryManager;
	}

	private ChartingSession X_createChartingSession(Project project, EditableResource resource, List<SelectedTimeSeries> timeSeries) {
		return new ChartingSession(project, resource, timeSeries);
	}
	
	/**
	 * Returns a single fixed-size series spanning the run's start and end times in milliseconds,
	 * tagged with the run id, the resource's display path and the saved probe state.
	 */
	private List<SelectedTimeSeries> X_createTimeSeries(Project project, EditableResource resource, PerformanceTestHistoryItem item) {
		long id = item.getId().longValue();
		Config probeConfig = item.saveProbeState();
		final long startTime = item.getStartTime().getTime();
		final long endTime = item.getEndTime().getTime();
		
		return Arrays.asList(
			new SelectedTimeSeries(
					startTime, 
					endTime, 
					id, 
					resource.getID(), 
					project.getApplicationModel().getItem(resource.getID()).getDisplayPath(), 
					probeConfig
			)    				
		);
	}
	
	
	/**
	 * A null dictionary, which X_createDictionary returns on failure, or a missing SQL handler
	 * both end in a GHException.
	 */
	private ChartQueryManager X_createQueryManager(ChartManager chartManager, IDictionary dictionary) throws GHException {
		if(dictionary == null){
        	throw new GHException("IDicionary instance is null."); //$NON-NLS-1$
        }
		
        ISQLHandler sqlHandler = dictionary.getSQLHandler();
        if(sqlHandler == null){
            throw new GHException("Error Connecting to Database"); //$NON-NLS-1$
        }
        ChartQueryManager queryManager = new ChartQueryManager(chartManager, sqlHandler, dictionary);
        
        return queryManager;
	}
	
	/**
	 * Builds the dictionary configuration from the project's database parameters. On a factory or
	 * GHException, it logs the error and returns null.
	 */
	private IDictionary X_createDictionary(Project project, ExecutionIdExposer idExposer) {
		try {
			final DbConnectionPoolParameters connectionParms = project.getProjectDefinition().getDatabaseConnectionPoolParameters();
			SimpleXMLConfig dictConfig = new SimpleXMLConfig();
			dictConfig.set("configMode", "ALL_PROBES");
			dictConfig.set("dbURL", connectionParms.getURL());
			dictConfig.set("dbDriver", connectionParms.getDriverClass());
			dictConfig.set("dbUser", connectionParms.getUser());
			dictConfig.set("dbPassword", connectionParms.getPassword().getPassword());
			dictConfig.set("maxConnections", connectionParms.getResolvedMaxConnections());
	
			IDictionary dictionary = new DictionaryFactoryImpl().createDictionaryInstance(dictConfig, project.getDbConnectionPool());
			for (IDictionaryDatasource ds : dictionary.getDatasources()) {
				// Each datasource waits up to five seconds for the execution id. A null id only
				// logs a warning and leaves that datasource's context unset. A non-numeric id
				// throws NumberFormatException, which is not caught here.
				String executionId = idExposer.getExecutionId(5, TimeUnit.SECONDS);
				if (executionId == null) {
					Logger.getLogger(getClass().getName()).warning("Failed to resolve execution id");
				} else {
					ds.setContext(Collections.singletonList(Long.parseLong(executionId)));
				}
			}
			return dictionary;
		} catch (DictionaryFactoryException e) {
			Logger.getLogger(PerformanceTestResultsView.class.getName()).log(Level.SEVERE, null, e);
		} catch (GHException e) {
			Logger.getLogger(PerformanceTestResultsView.class.getName()).log(Level.SEVERE, null, e);
		}
	
		return null;
	}

	@Override
	public boolean shouldAugmentReport() {
		return true;
	}
}
