/*
 * Abstract Swing base panel that ties a chart manager and a chart query manager to a project's
 * database and its execution events. The constructor resolves a stylesheet path, builds a chart
 * manager with its own connection pool derived from the project pool, creates a ChartingSession
 * and the query manager, registers for execution events, and then calls the preGUISetup hook.
 * Subclasses call initGUI to create the ChartManagerPanel and their own components, so
 * getChartManagerPanel returns null until then. Each execution event tells the chart manager the
 * item finished and stops real-time query updates, and any failure is shown in an error dialog.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ExecutionEvent;
import com.talnoro.ghTester.gui.resourceviewer.ExecutionListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.PlottingException;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.model.ChartingSession;
import com.talnoro.ghTester.plotting.util.resources.ChartingResourceManager;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghviewer.dictionary.IDictionary;
import com.talnoro.ghviewer.dictionary.ISQLHandler;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class MultiAxisChartingPanel extends JPanel implements ExpandableView, ExecutionListener {
	private static final Logger log = Logger.getLogger(MultiAxisChartingPanel.class.getName());
	protected final ChartManager chartManager;
	protected final ChartQueryManager queryManager;
	protected final Project project;
	protected final EditableResource resource;
	protected final List<SelectedTimeSeries> timeSeries;
	protected final ChartingSession chartingSession;
	private final IDictionary dictionary;
	protected ChartManagerPanel chartManagerPanel;

	public MultiAxisChartingPanel(Project currentProject,
	                              EditableResource resource,
	                              List<SelectedTimeSeries> timeSeries,
	                              ChartingResourceManager resourceManager, IDictionary dictionary) throws PlottingException {
		// Passes a null style path, so the other constructor falls back to the default stylesheet.
		this(currentProject, resource, timeSeries, resourceManager, dictionary, null);

	}

	public MultiAxisChartingPanel(Project currentProject,
	                              EditableResource resource,
	                              List<SelectedTimeSeries> timeSeries,
	                              ChartingResourceManager resourceManager,
	                              IDictionary dictionary,
	                              String stylePath) throws PlottingException {

		// The dictionary is checked first because the query manager built later reads its SQL
		// handler.
		if (dictionary == null) {
			throw new NullPointerException(GHMessages.MultiAxisChartingPanel_directionaryCanNotBeNull);
		}

		this.project = currentProject;
		this.resource = resource;
		this.timeSeries = timeSeries;
		this.dictionary = dictionary;

		String defaultStyle;
		if (stylePath == null) {
			// For example, with a config directory "conf" this resolves
			// conf/chart-styles/defaultStyle.css to an absolute path.
			defaultStyle = new File(InstallLocation.getConfigDirectory(), "chart-styles/defaultStyle.css").getAbsolutePath();
		} else {
			defaultStyle = stylePath;
		}

		DbConnectionPool dbConnectionPool = null;
		// Both checked failures, from fetching the project pool and from building the chart
		// manager, are logged and rethrown as PlottingException, so callers handle only that one
		// type.
		try {
			dbConnectionPool = X_getDBConnectionPool(project);
			chartManager = X_createChartManager(currentProject, dbConnectionPool, defaultStyle, resourceManager);
		} catch (IOException e) {
			log.log(Level.SEVERE, "Error Creating dbConnectionPool", e);
			throw new PlottingException("Error Creating dbConnectionPool", e);
		} catch (GHException e) {
			log.log(Level.SEVERE, "Error Creating dbConnectionPool", e);
			throw new PlottingException("Error Creating dbConnectionPool", e);
		}

		this.chartingSession = new ChartingSession(project, resource, timeSeries);

		// This must follow the chart manager's creation, because the query manager is handed the
		// chartManager field.
		queryManager = X_createQueryManager();

		// Registration happens before any subclass GUI exists, so monitorEvent can run while
		// chartManagerPanel is still null.
		project.addExecutionListener(this);

		// Java runs this override from the superclass constructor, before the subclass's own field
		// initializers have run.
		preGUISetup();
	}

	protected ChartManagerPanel getChartManagerPanel() {
		return chartManagerPanel;
	}

	protected void preGUISetup() {
	}

	/**
	 * The dialog is parented to the window containing this panel and shows the exception's string
	 * form as its message.
	 */
	protected void guiHandleError(Exception e) {
		e.printStackTrace();
		JOptionPane.showMessageDialog(GeneralGUIUtils.getWindowForParent(this), e, GHMessages.MultiAxisChartingPanel_err, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * The manager panel is created before the subclass components so initGUIComponents can place
	 * it.
	 */
	protected void initGUI() throws PlottingException {
		chartManagerPanel = new ChartManagerPanel(chartManager);
		initGUIComponents();

	}

	protected abstract void initGUIComponents() throws PlottingException;

	@Override
	public void monitorEvent(ExecutionEvent event) {
		try {
			log.info("Test finished");
			chartManager.testFinished(event.getIApplicationItem());
			queryManager.disableRealTimeUpdates();
		} catch (Exception e) {
			guiHandleError(e);
		}
	}

	private ChartManager X_createChartManager(Project currentProject, DbConnectionPool dbConnectionPool, String defaultStylePath, ChartingResourceManager resourceManager) throws IOException {

		ChartManager chartManager = new ChartManager(defaultStylePath);
		chartManager.setResourceManager(resourceManager);
		chartManager.setSelectedTimeSeries(timeSeries);
		chartManager.setProject(currentProject);

		// The chart manager gets its own pool, built from the project's settings but capped at five connections
		DbConnectionPoolParameters dbPoolParameters = dbConnectionPool.getParameters();
		dbPoolParameters.setMaxConnections("5");
		// The new pool reuses the project pool's connection factory, so its connections reach the
		// same database.
		DbConnectionPool dbPool = new DbConnectionPool(dbPoolParameters, dbConnectionPool.getConnectionFactory());
		chartManager.setDbConnectionPool(dbPool);

		return chartManager;
	}

	private ChartQueryManager X_createQueryManager() {
		ISQLHandler sqlHandler = dictionary.getSQLHandler();
		// A missing handler is reported in a dialog, but construction continues and the query
		// manager receives the null handler.
		if (sqlHandler == null) {
			guiHandleError(new GHException(GHMessages.MultiAxisChartingPanel_errConnectingToDB));
		}

		return new ChartQueryManager(chartManager, sqlHandler, dictionary);

	}

	/**
	 * Returns the project's pool unchanged. It serves only as the template for the chart manager's
	 * pool.
	 */
	private DbConnectionPool X_getDBConnectionPool(final Project project) throws GHException {
        return project.getDbConnectionPool();
	}

}
