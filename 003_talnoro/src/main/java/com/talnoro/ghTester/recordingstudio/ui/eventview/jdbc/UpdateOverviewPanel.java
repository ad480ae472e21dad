/*
 * Lays out the SQL statement, affected-row count and parameter trees down the left column of a
 * two-column, three-row grid, with the learn report beside the statement in the filling right
 * column.
 */
package com.talnoro.ghTester.recordingstudio.ui.eventview.jdbc;

import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.eventview.MessageViewer;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

public class UpdateOverviewPanel extends AbstractOverviewPanel {

	public UpdateOverviewPanel(RecordingStudioEvent event,
			MessageViewer messageViewer) {

		super(event, messageViewer);

	}

	@Override
	public void buildPanel () {

		removeAll();
		
		TableLayout layout = new TableLayout(new double[][]
                                             {{TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL},
                                              {TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED}});

		
		layout.setHGap(5);
		layout.setVGap(5);
		
		setLayout(layout);
		
		// Unlike the other overviews, this one also builds the update count panel, placed between
		// the statement and the parameters.
		buildBasicInfoPanel();
		buildUpdateCountPanel();
		buildParametersPanel();
		buildLearnReportPanel();

		add(getJpBasicInfo(), "0,0");
		add(getJpUpdateCount(), "0,1");
		add(getJpParameters(), "0,2");
		add(getJpLearnReportInfo(), "1,0");

	}

}
