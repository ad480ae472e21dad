/*
 * Loads a chart template from a ccf file onto the current chart. The current chart must already
 * hold at least one time series, and this action does not clear the time series controller.
 * actionPerformed picks the file either from a resource selector dialog or from a path given
 * through setSelectedFilePath, and records it as a workspace IFile or, failing that, a local File.
 * getReaderDAO opens whichever one is set for an InputStreamChartTemplateReaderDAO. An
 * OpenTemplateMonitorable job then adds the template's queries, pulling far-out virtual axes down
 * to the next free one, and reapplies styles through the axis map filled in that step.
 */
package com.talnoro.ghTester.plotting.actions;

import com.talnoro.ghTester.gui.resourceselector.ResourceSelectionTarget;
import com.talnoro.ghTester.gui.resourceselector.ResourceSelectorPane;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartModificationException;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.data.TimeSeriesController;
import com.talnoro.ghTester.plotting.gui.ChartZooming;
import com.talnoro.ghTester.plotting.io.ChartIOException;
import com.talnoro.ghTester.plotting.io.ChartReaderDAO;
import com.talnoro.ghTester.plotting.io.InputStreamChartTemplateReaderDAO;
import com.talnoro.ghTester.plotting.model.ChartingSession;
import com.talnoro.ghTester.plotting.styling.ChartStyleCustomizer;
import com.talnoro.ghTester.plotting.styling.GHStylingError;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class OpenChartTemplateAction extends AbstractOpenChartAction {

	/**
	 * Resource selector filter that offers only files with the ccf extension and supplies no icon.
	 */
	public static final ResourceSelectionTarget CCF_SELECTION_TARGET = new ResourceSelectionTarget() {
        public String getDescription() {
            return GHMessages.OpenChartTemplateAction_chartConfFiles;
        }

        public String getFileExtension() {
            return "ccf"; //$NON-NLS-1$
        }

        public String getIcon() {
            return null;
        }

        public String getDisplayTypes() {
            return "ccf"; //$NON-NLS-1$
        }
    };
	
	/**
	 * Path preset by setSelectedFilePath. While it is non-null, actionPerformed skips the selector
	 * dialog, and since actionPerformed never clears it, it applies to every later invocation.
	 */
	private String m_selectedFilePath;
	private final Component m_parentComponent;
	private final ChartStyleCustomizer m_styleCustomizer;
	private final ChartZooming m_chartZooming;
	/**
	 * At most one of this and m_selectedFileResource is set per invocation: the workspace file
	 * when the path resolves in the project, otherwise the local file when it exists on disk.
	 */
	private IFile m_selectedResource;
    private File m_selectedFileResource;
	private final Window m_parentFrame;

	private static class OpenTemplateMonitorable extends AbstractOpenChartAction.OpenChartMonitorable{

		private final ChartZooming m_chartZooming;
		/**
		 * Maps a query's saved virtual axis to the axis loadChartData moved it to, so
		 * loadChartDataFromEventThread can move the matching style as well.
		 */
		private final Map<Integer, Integer> oldToNew = new HashMap<Integer, Integer>();
		
        public OpenTemplateMonitorable( ChartManager chartManager,
		        ChartQueryManager chartQueryManager, ChartReaderDAO chartReaderDAO, ChartZooming chartZooming) {
            super(GHMessages.OpenChartTemplateAction_openTemplate, chartManager, chartQueryManager, chartReaderDAO);
			m_chartZooming = chartZooming;
		}
		
        @Override
        public void loadChartData(final IProgressMonitor monitor) throws ChartModificationException {
			
			final ChartManager chartManager = getChartManager();

			// Need to respect the axis when adding 
			setProgress(monitor);			
			// A query whose axis lies more than one beyond the main chart's current child count is
			// moved to the axis just after them. Example: with two child axes, axisCount is 2, so
			// a query saved on axis 5 moves to 3 and 5 to 3 is recorded, while a query on axis 3
			// keeps it. The count is read inside the loop, before each query is added.
			for(final CounterChartingQuery q : getSelectedQueries()){
				// work out if we need to remap the virtual axis of this series
				final StyledChart parentInfo = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
				final int axisCount = parentInfo.getChildren().size();
				if(q.getVirtualAxis() > axisCount+1){
    				oldToNew.put(q.getVirtualAxis(), new Integer(axisCount+1));
    				q.setVirtualAxis(axisCount+1);
				}
				chartManager.addQuery(ChartManager.getMainChartName(), q, q.getVirtualAxis());
			}
			
			setProgress(monitor);
			getQueryManager().reInitializeQueryManager(getSelectedQueries(), getChartManager(), getSelectedTimeSeries());

			// grab the zoomed scale info
		      final StyledChart parent = getChartManager().getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
              // The visible X range is captured after the query manager has been reinitialised,
              // and is written back below only when the template brought at least one query.
              double minX = parent.getChart().getXAxis().getVisibleMin();
              double maxX = parent.getChart().getXAxis().getVisibleMax();
              
			setProgress(monitor);			

			if(getSelectedQueries().size() > 0){
    			parent.getChart().getXAxis().setVisibleMin(minX);
    			parent.getChart().getXAxis().setVisibleMax(maxX);
			}
			
			setProgress(monitor);			

		}
		
		@Override
        public void loadChartDataFromEventThread(final IProgressMonitor monitor) throws GHStylingError {
			
			final ChartManager chartManager = getChartManager();
			final StyledChart parentInfo = getChartManager().getChartAndStylingInfo(ChartManager.getMainChartName(), 0);

			
			
	    	for(final StyledChart chartInfo : getChartStyles()){
	    		
		          // Remap the axis
		          int axis = chartInfo.getVirtualAxis();
		          int newAxis = 0;
		          // Styles follow the axis remapping recorded by loadChartData, and an axis
		          // missing from the map is used unchanged. The remapping therefore only lines up
		          // if loadChartData has already run on this same job.
		          if(oldToNew.containsKey(axis)){
		              newAxis = oldToNew.get(axis).intValue();
		              chartInfo.setVirtualAxis(newAxis);
		          }else{
		              newAxis = axis;
		          }
	              
		        // Styles are applied only for the main axis 0 or for an axis the main chart has as
		        // a child; any other style is skipped rather than looked up.
		        if(newAxis == 0 || parentInfo.containsChildWithAxis(chartInfo.getVirtualAxis())){
    	            final StyledChart currentInfo = getChartManager().getChartAndStylingInfo(
    						ChartManager.getMainChartName(), chartInfo.getVirtualAxis());

    				currentInfo.getStylingMediator().setGeneralSheet(chartInfo.getGenericStyles());
    				currentInfo.getStylingMediator().setSpecificSheet(chartInfo.getCustomStyles());
		        }
			}

	        // After a template load, the controller is put in offset mode with no reference set
	        // selected, and listeners are told of a null set after the template-loaded event.
	        getChartManager().getReferenceSetController().setOffsetReferenceSet(true);
	        getChartManager().getReferenceSetController().setSelectedSet(null);
        
			setProgress(monitor);			

	        getChartManager().fireTemplateLoadedEvent();
			getChartManager().fireReferenceSetUpdated(null);
			
			m_chartZooming.refreshChartZoom();
			
			setProgress(monitor);			
		}
	}
	
	public OpenChartTemplateAction(ChartManager chartManager, 
							ChartQueryManager queryManager,
							ChartingSession chartingSession, Component parentComponent, 
							ChartStyleCustomizer styleCustomizer, ChartZooming chartZooming, Window window) {
		super(chartManager, queryManager, chartingSession);
		m_parentComponent = parentComponent;
		m_styleCustomizer = styleCustomizer;
		m_chartZooming = chartZooming;
		m_parentFrame = window;
	}

	public void actionPerformed(final ActionEvent arg0) {
		final Project theProject = getChartingSession().getProject();

		final TimeSeriesController timeSeriesController = getChartManager().getTimeSeriesController();
		// With no time series loaded, a warning is shown and the action stops before any file is
		// chosen.
		if(timeSeriesController.getNumOfTimeSeries() <= 0){
			GeneralGUIUtils.showWarning(GHMessages.OpenChartTemplateAction_cannotLoadTemplate, m_parentComponent);
			return;
		}
		// Both selections are reset, so a file from a previous invocation cannot be reopened when
		// this one finds nothing.
		m_selectedResource = null;
		m_selectedFileResource = null;
		if(m_selectedFilePath == null){

    		final ResourceSelectorPane openResource = new ResourceSelectorPane();

    		final String path = openResource.getResourcePath(theProject, "OpenChartTemplatesAction", m_parentComponent, CCF_SELECTION_TARGET); //$NON-NLS-1$

    		if(path != null) {
    			try {
    				// The cast expects the selected path to name a file. A ClassCastException,
    				// like any other failure, is printed and shown and leaves no selection.
    				m_selectedResource = (IFile) theProject.getRoot().findMember(path);
    			} catch(final Exception e) {
                    e.printStackTrace();
    				showException(e);
    			}
    		}

		}
		else{
			try {
				// A preset path is tried as a project resource first. Only when that lookup
				// returns null is it treated as a filesystem path, and a file that does not exist
				// leaves both selections null.
				m_selectedResource = (IFile) theProject.getRoot().findMember(m_selectedFilePath);
                if(m_selectedResource == null){
                    final File file = new File(m_selectedFilePath);
                    if(file.exists()){
                        m_selectedFileResource = file;
                    }
                }
			} catch(final Exception e) {
                e.printStackTrace();
				showException(e);
			}
		}

		// Null here means nothing was selected, so the action ends without clearing the chart.
		final Job monitorable = getOpenChartMonitorable();
		if(monitorable == null){
			return;
		}

		// Only clearDown runs here; unlike opening a saved chart, the time series controller is
		// not cleared.
		clearDown();

        final ProgressDialog dialog = new ProgressDialog(m_parentFrame, new JobInfo(
                "Retrieving Data", "Loading Chart Template", //$NON-NLS-1$ //$NON-NLS-2$
                GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"))); //$NON-NLS-1$
        dialog.disableCancel();
		dialog.invokeAndWait(monitorable);

		// An error result is shown through its exception, and then the action returns.
		if(monitorable.getResult().getSeverity() == Status.ERROR){
			showException(monitorable.getResult().getException());
			return;
		}
	}
	
	@Override
    protected Job getOpenChartMonitorable(){
		// Returns null only when neither a workspace file nor a local file was selected.
		if(m_selectedResource == null && m_selectedFileResource == null){
			return null;
		}
		return new OpenTemplateMonitorable(getChartManager(), getChartQueryManager(), getReaderDAO(), m_chartZooming);
	}

	
	/**
	 * Reads the workspace file's contents when one is selected, otherwise the local file. Each
	 * caught failure is printed and shown and leaves the result null. The stream is closed in
	 * finally as soon as the reader is built, so the reader has to take what it needs from the
	 * stream in its constructor; close failures are ignored.
	 */
	public ChartReaderDAO getReaderDAO(){
		InputStream is = null;
		ChartReaderDAO dao = null;
		try{
		  try {
		      if(m_selectedResource != null){
		          is = m_selectedResource.getContents();
		      }
		      else{
		          is = new FileInputStream(m_selectedFileResource);
		      }

              dao = new InputStreamChartTemplateReaderDAO(getChartingSession(), is, m_styleCustomizer);

		  } catch (final ChartIOException e) {
		      e.printStackTrace();
		      showException(e);
		  } catch (final CoreException e) {
			e.printStackTrace();
		    showException(e);
		  } catch (final FileNotFoundException e) {
			e.printStackTrace();
	        showException(e);
		  } 
		}
		finally{
			if(is != null){
				try {
					is.close();
				} catch(final IOException e) {
				}
			}
		}

        return dao;
	}

	
	/**
	 * Presets the template path. Later actions then skip the selector dialog, as described at
	 * m_selectedFilePath.
	 */
	public void setSelectedFilePath( final String selectedFilePath) {
		m_selectedFilePath = selectedFilePath;
	}
}
