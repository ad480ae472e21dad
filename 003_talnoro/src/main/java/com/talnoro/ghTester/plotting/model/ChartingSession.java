package com.talnoro.ghTester.plotting.model;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.project.core.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single in memory charting session.
 * 
 */
public class ChartingSession {

  /** The performanceTest from which this chart will
   * get its data. */
  private final EditableResource performanceTest;

  /** The list of time series that will want to be saved in the chart session. */
  private final List<SelectedTimeSeries> selectedTimeSeries;
  
  /** The project that this chart model belongs to.*/
  private final Project project;
  
  /**
   * Initialize the charting session with reference to the <code>performanceTest</code> editable resource.
   * @param  performanceTest
   *              the performance test resource this chart model will be
   *              searching to find its data about. Assumed not null.
   * @param  theProject
   *              the project this chart model belongs to
   *
   */
  public ChartingSession(Project theProject, EditableResource performanceTest) {
    this.project = theProject;
    this.performanceTest = performanceTest;
    this.selectedTimeSeries = new ArrayList<SelectedTimeSeries>();
  }

  
  /**
   * Initialize the charting session with reference to the <code>performanceTest</code> editable resource.
   * @param  performanceTest
   *              the performance test resource this chart model will be
   *              searching to find its data about. Assumed not null.
   * @param  theProject
   *              the project this chart model belongs to
   * @param  timeSeries
   *              a List of unsaved Selected TimeSeries
   */
  public ChartingSession(Project theProject, EditableResource performanceTest, List<SelectedTimeSeries> timeSeries) {
    // The given list's elements are copied into this session's own list, so later changes to the
    // caller's list are not seen here.
    this (theProject, performanceTest);
    this.selectedTimeSeries.addAll(timeSeries);
  }
  
  /**
   * The performance test given at construction, assumed not null.
   */
  public EditableResource getPerformanceTestResource() {
    return this.performanceTest;
  }

  /**
   * The first selected series is the reference. Returns null when no series are selected.
   */
  public SelectedTimeSeries getReferencTimeSeries() {
    if(selectedTimeSeries.size()>0) {
      return selectedTimeSeries.get(0);
    }
    return null;
  }

  /**
   * Returns the live list, so callers that add or remove series change this session.
   */
  public List<SelectedTimeSeries> getSelectedTimeSeries() {
    return selectedTimeSeries;
  }

  
  public Project getProject(){
    return project;
  }
  
}
