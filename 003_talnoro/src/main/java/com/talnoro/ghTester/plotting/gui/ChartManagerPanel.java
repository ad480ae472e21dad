/*
 * Shows the chart manager's main chart above its child charts in a single-column grid, rebuilt
 * from the manager whenever chart-layout events arrive. The constructor registers a
 * MouseInteractor with the manager's interactor and asks the manager to add the main chart.
 * refreshGUI reads the main StyledChart by the main chart name and index 0 on every rebuild, so
 * nothing about the layout is cached between calls. The inner interactor passes chart mouse and
 * key events to the panel's own Swing listeners.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.actions.ChartingEvent;
import com.talnoro.ghTester.plotting.data.handlers.AxisModifiedException;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvValueFormat;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JPanel;

public class ChartManagerPanel extends JPanel implements Observer {
    
    private final ChartManager m_chartManager;
    private int minimumWidth;
    private int minimumHeight;
    
    public ChartManagerPanel(ChartManager chartManager) {
        m_chartManager = chartManager;
        // From here on, chart input reaches the listeners registered on this panel through
        // MouseInteractor.
        m_chartManager.getChartManagerInteractor().addIteractor(new MouseInteractor());
        this.setBackground(Color.WHITE);
        addDefaultChart();
    }
    
    /**
     * Add a default, empty main chart to chartManager.
     */
    private void addDefaultChart() {
        IlvChart defaultChart = new IlvChart();

        defaultChart.setDataSource(new IlvDefaultDataSource());
        IlvScale xScale = defaultChart.getXScale();
        // X values are read as epoch milliseconds and printed as hour-of-day 1 to 24 with minutes.
        // For example, 0 in a UTC default zone prints "24:00", and 3,600,000 prints "1:00".
        xScale.setLabelFormat(new IlvValueFormat() {
                public synchronized String formatValue(double value) {
                    SimpleDateFormat format = new SimpleDateFormat( "k:mm" ); //$NON-NLS-1$
                    Date date = new Date( (long) value);
                    return format.format(date);
                }
        } );
        
        
        try{
            // A failure in addChart is logged at SEVERE and construction goes on, leaving the
            // manager without a main chart from this call.
            m_chartManager.addChart(ChartManager.getMainChartName(), null, 0);
        }catch(AxisModifiedException ame){
            Logger.getLogger(ChartManagerPanel.class.getName()).log(Level.SEVERE, null, ame);
        }
    }
    
    @Override
    public void addNotify() {
        super.addNotify();
        // The rebuild runs after super.addNotify, so the panel already has a parent when
        // refreshGUI looks up its window to validate.
        refreshGUI();
        // minimumWidth and minimumHeight are never assigned in this class, so they keep their
        // default of 0.
        this.setMinimumSize(new Dimension(this.minimumWidth, this.minimumHeight));
    }
    
    /**
     * Reconstruct the panel: the main chart followed by each of its child charts,
     * stacked in a single-column Grid Layout.
     */
    public void refreshGUI(){
        
        // The number of child charts fixes the grid size.
        int numberOfAdditionalCharts = m_chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0).getChildren().size();
        
        if (numberOfAdditionalCharts < 0){
            return;
        }
        
        this.removeAll();
        // One row per chart: two children give three equal rows, with the main chart in the top
        // row.
        this.setLayout(new GridLayout(numberOfAdditionalCharts+1,1));
                
        
        StyledChart s = m_chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
        
        // The main chart is added bare; each child is wrapped below with a 5-pixel vertical strut
        // above it, spacing it from the chart before.
        this.add(m_chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0).getChart());
        
        // toArray makes a separate array, so the loop walks a fixed list of the children.
        for (StyledChart element : s.getChildren().toArray(new StyledChart[s.getChildren().size()]) ) {
            JPanel newPanel = new JPanel(new BorderLayout());
            newPanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
            newPanel.add(element.getChart(), BorderLayout.CENTER);
            this.add(newPanel);
        }
        
        Window w = GeneralGUIUtils.getWindowForParent(ChartManagerPanel.this);
        
        // The whole window is validated so the changed grid is laid out again at once.
        w.validate();
        
    }
    
    

    /**
     * Method that is called when the observed chartManager changes. The panel is rebuilt on
     * CHART_ADDED, VIRTUAL_AXIS and TEMPLATE_LOADED events.
     */
    @Override
    public void update(Observable observable, Object value) {
        if (value instanceof ChartingEvent<?>) {
            ChartingEvent<?> event = (ChartingEvent<?>) value;
            // Other event types, and values that are not ChartingEvents, leave the panel as it is.
            if (event.getEventType() == ChartingEvent.EventType.CHART_ADDED
                    || event.getEventType() == ChartingEvent.EventType.VIRTUAL_AXIS
                    || event.getEventType() == ChartingEvent.EventType.TEMPLATE_LOADED) {
                refreshGUI();
            }
        }

    }
    
    /**
     * Registered once per panel in the constructor, and reads this panel's listeners fresh on
     * every event.
     */
    private class MouseInteractor extends IlvChartInteractor {
        /**
         * Pass mouse events received by this chart interactor on to the Swing mouse
         * listeners of the panel, so that other Swing components can interact with the
         * chart as well.
         */
        @Override
        public void processMouseEvent(MouseEvent e) {
            for (MouseListener listener : ChartManagerPanel.this.getMouseListeners()) {
                switch (e.getID()) {
                    // Only click, press, release, enter and exit IDs are forwarded. Motion IDs
                    // such as MOUSE_MOVED fall through the switch and reach no listener.
                    case MouseEvent.MOUSE_CLICKED:
                        listener.mouseClicked(e);
                        break;
                    case MouseEvent.MOUSE_PRESSED:
                        listener.mousePressed(e);
                        break;
                    case MouseEvent.MOUSE_RELEASED:
                        listener.mouseReleased(e);
                        break;
                    case MouseEvent.MOUSE_ENTERED:
                        listener.mouseEntered(e);
                        break;
                    case MouseEvent.MOUSE_EXITED:
                        listener.mouseExited(e);
                        break;
                }
            }
        }

        @Override
        public void processKeyEvent(KeyEvent e) {
            // Key events are passed the same way to the panel's KeyListeners, by event ID.
            for (KeyListener listener : ChartManagerPanel.this.getKeyListeners()) {
                switch (e.getID()) {
                    case KeyEvent.KEY_PRESSED:
                        listener.keyPressed(e);
                        break;
                    case KeyEvent.KEY_RELEASED:
                        listener.keyReleased(e);
                        break;
                    case KeyEvent.KEY_TYPED:
                        listener.keyTyped(e);
                        break;
                }
            }
        }
    }

}
