/*
 * Declares how charts are deleted and looked up by project UUId, optionally narrowed to an
 * instance, each taking an untyped extra parameter and reporting failures as ChartIOException.
 */
package com.talnoro.ghTester.plotting.dao;

import com.talnoro.ghTester.plotting.io.ChartIOException;
import com.talnoro.ghTester.plotting.model.ProjectChartModel;

import java.util.List;

public interface QueryProjectChartsDAO {
    
    void deleteChart(String UUId, String chartName, Object additionalParm) throws ChartIOException;
    
    List<ProjectChartModel> getChartByProjectUUId(String UUId, Object additionalParm) throws ChartIOException;
    
    List<ProjectChartModel> getChartsByProjectUUIdAndInstance(String UUId, Object ptInstString, Object additionalParm) throws ChartIOException ;

}
