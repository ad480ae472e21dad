/*
 * Shows an editable title and a notes area for the main chart, writing the notes back to the chart
 * as they change. As an Observer, it refreshes both fields from the chart manager when a charting
 * event reports a loaded chart or template. When a title is set, it refreshes only the title.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.actions.ChartingEvent;
import com.talnoro.ghTester.plotting.exceptions.ChartNotFoundException;
import com.talnoro.ghTester.plotting.util.ChartProperty;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class ChartUtilPanel extends JPanel implements Observer {

	private JTextArea descriptionArea;
	private final ChartManager chartManager;
	private ChartTitleTextField chartTitle;

	/**
	 * ctor
	 * 
	 * @param chartManager
	 */
	public ChartUtilPanel(ChartManager chartManager) {
		this.chartManager = chartManager;
		initGUI();
	}

	private void initGUI() {
		this.setLayout(new BorderLayout());

		descriptionArea = new JTextArea();
		// Every caret change, including plain cursor moves, copies the whole text into the main
		// chart's description; if that chart cannot be found, the text lives only in this area.
		descriptionArea.addCaretListener(new CaretListener() {

			@Override
			public void caretUpdate(CaretEvent event) {
				StyledChart parentInfo;
				try {
					parentInfo = chartManager.getChartAndStylingInfo(ChartProperty.getMainChartName(), 0);
					parentInfo.setDescription(((JTextArea) event.getSource()).getText());
				} catch (ChartNotFoundException e) {
					;
				}
			}
		});
		JPanel descriptionPanel = new JPanel();
		descriptionPanel.setLayout(new BorderLayout());
		descriptionPanel.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), new CompoundBorder(BorderFactory
				.createTitledBorder(GHMessages.ChartUtilPanel_notes), BorderFactory.createEmptyBorder(5, 5, 5, 5))));
		descriptionPanel.add(new JScrollPane(descriptionArea), BorderLayout.CENTER);
		// The title field is bound to the main chart's styling info once, when the panel is built.
		StyledChart parentInfo = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
		chartTitle = new ChartTitleTextField(parentInfo);
		chartTitle.setColumns(50);

		// Columns are a 5-pixel gap, the label, another 5-pixel gap and the title field; rows are
		// a 5-pixel gap and a filling row, so "1, 1" and "3, 1" place the label and field side by
		// side on the single content row.
		double[][] size = new double[][] { { 5, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.PREFERRED }, // columns
				{ 5, TableLayoutConstants.FILL } // rows
		};
		JPanel tmpPanel = new JPanel(new TableLayout(size));
		tmpPanel.add(new JLabel(GHMessages.ChartUtilPanel_title), "1, 1"); //$NON-NLS-1$
		tmpPanel.add(chartTitle, "3, 1"); //$NON-NLS-1$
		this.add(tmpPanel, BorderLayout.NORTH);

		this.add(descriptionPanel, BorderLayout.CENTER);

	}

	@Override
	public void update(Observable observalbe, Object value) {
		// Notifications that are not ChartingEvents are ignored.
		if (value instanceof ChartingEvent<?>) {
			ChartingEvent<?> event = (ChartingEvent<?>) value;
			StyledChart parentInfo = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
			// Loading a chart or a template refreshes both the notes and the title, taking the
			// notes from the chart manager and the title from the main chart.
			if (event.getEventType() == ChartingEvent.EventType.TEMPLATE_LOADED || event.getEventType() == ChartingEvent.EventType.CHART_LOADED) {
				descriptionArea.setText(chartManager.getDescription());
				chartTitle.setText(parentInfo.getTitle());
				chartTitle.updateWindow();
			}
			// A title change refreshes only the title field and leaves the notes untouched.
			if (event.getEventType() == ChartingEvent.EventType.TITLE_SET) {
				chartTitle.setText(parentInfo.getTitle());
				chartTitle.updateWindow();
			}
		}

	}
}
