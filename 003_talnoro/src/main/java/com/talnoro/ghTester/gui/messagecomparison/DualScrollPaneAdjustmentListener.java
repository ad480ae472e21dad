package com.talnoro.ghTester.gui.messagecomparison;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollPane;

/**
 * Keeps two scroll panes in sync.
 *
 */
class DualScrollPaneAdjustmentListener implements AdjustmentListener {

    private final JScrollPane m_opposite;
    private final boolean m_isVertical;

    /**
     * Default constructor.
     * @param opposite The other scroll pane that is to be kept in sync.
     * @param isVertical Whether the vertical or the horizontal scroll bar is kept in sync.
     */
    public DualScrollPaneAdjustmentListener(JScrollPane opposite, boolean isVertical) {
        this.m_opposite = opposite;
        this.m_isVertical = isVertical;
    }

    @Override
    public void adjustmentValueChanged(final AdjustmentEvent e) {
        if (m_isVertical){
            // Copies the raw value, which the opposite bar clamps to its own range. If that bar
            // echoes back, an unchanged value fires nothing further.
            m_opposite.getVerticalScrollBar().setValue(e.getValue());
        } else {
            m_opposite.getHorizontalScrollBar().setValue(e.getValue());
        }
    }
}
