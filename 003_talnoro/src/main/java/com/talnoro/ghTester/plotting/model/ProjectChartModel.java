package com.talnoro.ghTester.plotting.model;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.image.BufferedImage;

/**
 * The data packet representing data needed to recreate the chart.
 * Since charts are designed to compare multiple tests each chart
 * data recall needs to be within a particular <class>Project</class>.
 * 
 *
 */
public class ProjectChartModel {

  /** The user assigned name of the chart. */
  private String chartName;
  
  /** The ID of the project this chart belongs to. */
  private String projectID;

  /** The chart configuration from which the stylizer will
   * bake the marvel that is the <class>StyledChart</class>.
   * Also used for serialization to/from a database. */
  private SimpleXMLConfig chartConfig;
  
  /** Thumbnail image of the chart model. */
  private BufferedImage smallImage;

  
  /**
   * Blank Constructor.
   */
  public ProjectChartModel() {}

  /**
   * Dumps all charting data back to a storedable form.
   * @return the chartConfig
   */
  public SimpleXMLConfig saveChartState() {
    // Returns the stored config object itself, not a copy; null until restoreChartState has been
    // called.
    return chartConfig;
  }

  /**
   * Obtain the description affixed to a specific chart.
   *
   * @return the chart description
   */
  public String getChartDescription() {
    // Requires restoreChartState to have been called first, since chartConfig is otherwise null.
    return chartConfig.getString(GHMessages.ProjectChartModel_description);
  }

  /**
   * Accessor for the chart name.
   * @return the chartName
   */
  public String getChartName() {
    return chartName;
  }

  /**
   * Accessor for the assigned Project UUID.
   * @return the projectUUId
   */
  public String getProjectID() {
    return projectID;
  }

  /**
   * Access the Chart Thumbnail image.
   * @return the smallImage
   */
  public BufferedImage getSmallImage() {
    return smallImage;
  }

  /**
   * Mutator for the chart configuration descriptor.
   * @param chartConfig :chartConfig to be set
   */
  public void restoreChartState(SimpleXMLConfig chartConfig) {
    // Keeps the given object by reference, so later edits to it show up in saveChartState and
    // getChartDescription.
    this.chartConfig = chartConfig;
  }

  /**
   * Mutator for the name of the chart.
   * @param string :name of chart
   */
  public void setChartName(String string) {
    this.chartName = string;
  }


  public void setProjectID(String projectUUId) {
    this.projectID = projectUUId;
  }

  /**
   * The smaller image to be drawn, usually a thumbnail.
   * @param smallImage the smallImage to set
   */
  public void setSmallImage(BufferedImage smallImage) {
    this.smallImage = smallImage;
  }
}
