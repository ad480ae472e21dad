/*
 * Lays out the SQL statement and learn report side by side in the top row of a two-column grid
 * whose right column fills, with the parameter trees below the statement.
 */
package com.talnoro.ghTester.recordingstudio.ui.eventview.jdbc;

import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.eventview.MessageViewer;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

public class SPOverviewPanel extends AbstractOverviewPanel {

	public SPOverviewPanel(RecordingStudioEvent event, MessageViewer messageViewer) {
		
		super(event, messageViewer);
		
	}

	@Override
	public void buildPanel () {
		
		removeAll();
		
		TableLayout layout = new TableLayout(new double[][]
                                             {{TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL},
                                              {TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED}});

		
		layout.setHGap(5);
		layout.setVGap(5);
		
		setLayout(layout);

		// These run from the superclass constructor; each fills a lazily created sub-panel that
		// the add calls below place.
		buildBasicInfoPanel();
		buildParametersPanel();
		buildLearnReportPanel();
		
		add(getJpBasicInfo(), "0,0");
		add(getJpParameters(), "0,1");
		add(getJpLearnReportInfo(), "1,0");
		
	}

}
