/*
 * Lays out the SQL statement, parameter trees and learn report on a three-column grid: the
 * statement over the parameters in column 0, the learn report in column 1, and the filling third
 * column left empty.
 */
package com.talnoro.ghTester.recordingstudio.ui.eventview.jdbc;

import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.eventview.MessageViewer;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

public class SelectOverviewPanel extends AbstractOverviewPanel {

	public SelectOverviewPanel(RecordingStudioEvent event, MessageViewer messageViewer) {
		
		super(event, messageViewer);
		
	}

	@Override
	public void buildPanel () {
		
		removeAll();
		
		TableLayout layout = new TableLayout(new double[][]
                                            {{TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL},
                                              {TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED}});

		
		layout.setHGap(5);
		layout.setVGap(5);
		
		setLayout(layout);

		// Each call fills a lazily created sub-panel; running them before the add calls means the
		// panels are complete when placed.
		buildBasicInfoPanel();
		buildParametersPanel();
		buildLearnReportPanel();
		
		add(getJpBasicInfo(), "0,0");
		add(getJpParameters(), "0,1");
		add(getJpLearnReportInfo(), "1,0");
		
	}
}
