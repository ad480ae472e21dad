/*
 * Lays out the comparison dialog's control panel: the given toolbar stands vertical, non-floating
 * and rollover on the west, and a three-column area fills the centre. The Key column holds the
 * statistics panel; the Repair and Action columns are filled later by their setters. update and
 * selectedDifferenceChanged forward to the statistics panel, while saveState and restoreState
 * forward to the repair panel, so setRepairButtonPanel must be called before either of those.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.gui.messagecomparison.useraction.UserActionButtonPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Controller panel for the MessageComparisonDialog
 */
@SuppressWarnings("HardCodedStringLiteral")
public class MessageComparisonControlPanel extends JPanel {

    /**
     * Fixed at construction and placed in column 0.
     */
    private final MessageComparisonStatisticsPanel  m_statisticsControl;

    /**
     * Created in initUI; the setters add into it, so they work only after construction.
     */
    private JPanel m_controlArea;

    private TestRepairButtonPanel m_repairButtonPanel;
    private UserActionButtonPanel m_nextActionPanel;

    public MessageComparisonControlPanel(JToolBar commandBar, MessageComparisonStatisticsPanel statisticsControl) {
        super(new BorderLayout());
        m_statisticsControl = statisticsControl;
        initUI(commandBar);
    }

    private void initUI(JToolBar commandBar) {
    	commandBar.setOrientation(JToolBar.VERTICAL);
    	commandBar.setFloatable(false);
    	commandBar.setRollover(true);
    	add(commandBar, BorderLayout.WEST);
    	add(X_createControlArea(), BorderLayout.CENTER);
    }

    private Component X_createControlArea() {
    	// Column widths are fractions of the available width, 0.4, 0.4 and 0.2, so an 800-pixel
    	// area gives 320, 320 and 160 pixels; the one row fills the height.
    	double[][] size = {{0.4, 0.4, 0.2}, {TableLayout.FILL}};
        m_controlArea = new JPanel(new TableLayout(size));

        // The constraint "0,0" gives column and row, putting Key in the first column.
        m_controlArea.add(X_createTitledPanel(" Key ", m_statisticsControl), "0,0");

        return m_controlArea;
	}

	private Component X_createTitledPanel(String title, Component contents) {
    	JPanel p = new JPanel(new BorderLayout());
    	p.setBorder(BorderFactory.createTitledBorder(title));
    	p.add(contents, BorderLayout.CENTER);

    	return p;
    }

    public void update() {
        m_statisticsControl.update();
    }

	public void setRepairButtonPanel(TestRepairButtonPanel trb) {
		m_repairButtonPanel = trb;
		// Fills the second column, "1,0", with the repair panel under a titled border.
		m_controlArea.add(X_createTitledPanel(" Repair ", m_repairButtonPanel), "1,0");
	}

	public void setActionPanel(UserActionButtonPanel actionPanel) {
		m_nextActionPanel = actionPanel;
		// Fills the third, narrowest column, "2,0".
		m_controlArea.add(X_createTitledPanel(" Action ", m_nextActionPanel), "2,0");
	}

	public void selectedDifferenceChanged(MergedMessageNode differences) {
    	m_statisticsControl.selectedDifferenceChanged(differences);
	}

	/**
	 * Forwards to the repair panel, so setRepairButtonPanel must have been called first.
	 */
	public void saveState() {
		m_repairButtonPanel.saveState();
	}

	public void restoreState() {
		m_repairButtonPanel.restoreState();
	}
}
