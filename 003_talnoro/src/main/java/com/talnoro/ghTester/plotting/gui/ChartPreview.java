/*
 * Shows one chart model as a clickable thumbnail: a grey title strip with the chart name, the
 * model's small image below it, and a translucent tint over everything while selected. The
 * constructor builds the tooltip once, from the date range of the first selected series in the
 * saved chart state plus the chart name. setSelected stores the flag and repaints, and paint reads
 * that flag to decide whether to draw the tint.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.config.ConfigException;
import com.talnoro.ghTester.plotting.model.ProjectChartModel;
import com.talnoro.ghTester.plotting.util.ChartConfigUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class ChartPreview extends JPanel {

	private final Logger log = Logger.getLogger("com.talnoro.ghTester.plotting.gui.ChartPreview");
	private final ProjectChartModel m_chartModel;
	private boolean m_selected;
	/**
	 * The alpha of 75 out of 255 makes the tint see-through, so the chart stays visible under the
	 * selection highlight.
	 */
	private static Color selectedColour = new Color(251,165,0,75);


	public ChartPreview(ProjectChartModel chartModel, DateFormat dateFormat) {
		m_chartModel = chartModel;
		setBorder(BorderFactory.createLineBorder(Color.BLACK));
		setPreferredSize(new Dimension(256, 128));

		Date startDate = null;
		Date endDate = null;
		try {
			// If either lookup throws ConfigException, the dates stay null and the tooltip falls
			// back to the chart name alone.
			startDate = ChartConfigUtil.getStartOfFirstSelectedSeries(chartModel.saveChartState());
			endDate = ChartConfigUtil.getEndOfFirstSelectedSeries(chartModel.saveChartState());
		} catch (ConfigException e) {
			log.warning("Failed to retrieve Dates from ChartConfig");
		}

		String toolTip = "";
		if(startDate != null && endDate != null)
			toolTip += dateFormat.format(startDate) + " - " + dateFormat.format(endDate);
		// Without dates the tooltip keeps a leading space, for example " Sales" instead of "01.01
		// - 02.01 Sales".
		toolTip += " " + chartModel.getChartName();

		setToolTipText(toolTip);
		setBackground(Color.WHITE);
	}

	public ProjectChartModel getChartModel() {
		return m_chartModel;
	}

	public boolean isSelected() {
		return m_selected;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		g.setColor(Color.LIGHT_GRAY);

		// The strip is 22 pixels high, and the image below starts at y = 22 with height minus 22,
		// so the two never overlap.
		g.fillRect(0, 0, getWidth() - 2, 22);

		g.setColor(Color.BLACK);

		final Font titleFont = new Font("Serif", Font.PLAIN, 14);
		g.setFont(titleFont);
		g.drawString(m_chartModel.getChartName(), 5, 15);

		final int width = getWidth();
		final int height = getHeight();

		g.drawImage(m_chartModel.getSmallImage(), 0, 22,
				width, height - 22, Color.WHITE, null);

		// The tint is drawn last, over both the title and the image.
		if (m_selected) {
			g.setColor(selectedColour);
			g.fillRect(0, 0, width, height);
		}
		
	}

	public void setSelected(boolean selected) {
		m_selected = selected;
		repaint();
	}
}
