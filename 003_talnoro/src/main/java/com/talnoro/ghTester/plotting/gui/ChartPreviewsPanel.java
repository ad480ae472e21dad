/*
 * Arranges ChartPreview thumbnails in a TableLayout grid of three columns, with 10-pixel gaps,
 * inside a DisplayChartsFromDBDialog. The dialog supplies the date format, listens to mouse events
 * on every preview and is repacked after each refresh. refreshCharts rebuilds the previews from
 * the models and calls initGUI, which removes all components and lays the grid out again.
 * removePreview drops one preview, clears every selection and rebuilds the grid the same way. The
 * selection state lives in each preview, and hasSelection scans all of them.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.ghTester.plotting.model.ProjectChartModel;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class ChartPreviewsPanel extends JPanel {
	private final List<ChartPreview> m_chartPreviews = new ArrayList<ChartPreview>();
	private final DisplayChartsFromDBDialog m_parent;

	public ChartPreviewsPanel(final List<ProjectChartModel> charts, final DisplayChartsFromDBDialog parent) {
		m_parent = parent;
		refreshCharts(charts);
	}

	public boolean hasSelection() {
		for (final ChartPreview preview : m_chartPreviews) {
			if (preview.isSelected())
				return true;
		}
		return false;
	}

	private void initGUI() {
		removeAll();

		if (m_chartPreviews.size() > 0) {
			// Without this branch, an empty list would give zero rows, and
			// X_createLayoutConstraints would then size its row array as -1.
			setLayout(new TableLayout(X_createLayoutConstraints(X_calculateRows())));
		} else {
			setLayout(new TableLayout(new double[][] { new double[0], new double[0] }));
		}

		int row = 0;
		int column = 0;

		for (final ChartPreview chartPreview : m_chartPreviews) {
			// Previews sit only at the even layout indices 0, 2 and 4, because the odd indices are
			// gap columns and rows. For example, the fourth preview lands at "0,2".
			final String constraints = column + "," + row;
			add(chartPreview, constraints);
			column += 2;
			if (column > 4) {
				column = 0;
				row  += 2;
			}
		}

		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}

	public void refreshCharts(final List<ProjectChartModel> charts) {
		m_chartPreviews.clear();

		for (final ProjectChartModel chartModel : charts) {
			final ChartPreview chartPreview = new ChartPreview(chartModel, m_parent.getDateFormat());
			// The parent dialog handles clicks on every preview, for example to change the
			// selection.
			chartPreview.addMouseListener(m_parent);
			m_chartPreviews.add(chartPreview);
		}

		initGUI();
		// pack resizes the dialog to fit the rebuilt grid.
		m_parent.pack();
		m_parent.repaint();
	}

	public void removeAllSelections() {
		for (final ChartPreview preview : m_chartPreviews) {
			preview.setSelected(false);
		}
	}

	public boolean removePreview(final ChartPreview preview) {
		final boolean ret = m_chartPreviews.remove(preview);
		removeAllSelections();
		initGUI();
		repaint();
		return ret;
	}

	private int X_calculateRows() {
		// This rounds up: 7 previews give 7 / 3 = 2 with remainder 1, so 3 rows.
		int rows = m_chartPreviews.size() / 3;
		final int remainder = m_chartPreviews.size() % 3;
		if (remainder > 0) {
			rows++;
		}
		return rows;
	}

    /**
     * Builds the TableLayout column and row sizes for three previews per row,
     * separated by fixed gaps, with the given number of preview rows.
     */
    private double[][] X_createLayoutConstraints(final int rows) {
        // Rows / columns
        final double c_preview = TableLayout.FILL;
        final double c_space   = 10;

        double[] columns = { 
			    		c_preview, c_space,
			    		c_preview, c_space,
			    		c_preview};

        // The array holds the preview rows plus a gap between each pair. For example, 3 rows give
        // 5 entries: PREFERRED, 10, PREFERRED, 10, PREFERRED.
        double[] rowConstraints = new double[rows + rows - 1];
        int i = 0;
        for (int r = 0; r < rowConstraints.length; r++) {
        	if (r % 2 == 0) {
        		rowConstraints[r] = TableLayout.PREFERRED;
        		i++;
        	} else {
        		rowConstraints[r] = c_space;
        	}
        }

        // Configuration
        double[][] layout =
            {
			columns,
			rowConstraints
        };

        return layout;
    }
}
