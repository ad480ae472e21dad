/*
 * Builds an overview panel holding one copy of every chart in the chart manager, the main chart
 * and each of its children, stacked in one column and sorted by virtual axis. The constructor
 * reads a CSS file from the config directory once, and fails with FileNotFoundException if the
 * file is missing. refreshGUI runs on addNotify and on the events listed in update; it discards
 * all copies and clones each chart again. Each copy gets its own data source loaded with the
 * source chart's data set objects, plus the default CSS, the source's defaultColors and its custom
 * styles. The axis-0 copy acts as the parent whose X axis the others follow.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.actions.ChartingEvent;
import com.talnoro.ghTester.plotting.styling.ChartStylingMediator;
import com.talnoro.ghTester.plotting.util.ChartProperty;
import com.talnoro.ghTester.plotting.util.OverviewIndicator;
import com.talnoro.ghTester.plotting.util.OverviewInteractor;
import com.talnoro.utils.systemproperties.InstallLocation;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.graphic.IlvDataIndicator;
import ilog.views.util.styling.IlvMutableStyleSheet;
import ilog.views.util.styling.IlvStylingException;

import java.awt.Color;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ChartOverviewPanel extends JPanel implements Observer{

    private static final String MAIN_CHART = ChartProperty.getMainChartName();

    /**
     * Resolved once, when the class loads.
     */
    private static String STYLE_PATH = new File(InstallLocation.getConfigDirectory(), "chart-styles/overviewStyle.css").getAbsolutePath(); //$NON-NLS-1$

    private final ChartManager chartManager;

    private List<StyledChart> currentCharts;

    /**
     * The whole CSS file as one string, with line breaks removed by getStyleFromFile.
     */
    private final String defaultStyle;

    private final Logger log = Logger.getLogger( "ChartOverviewPanel" ); //$NON-NLS-1$

    public ChartOverviewPanel(ChartManager chartManager) throws IOException{

        this.chartManager = chartManager;

        defaultStyle = getStyleFromFile(STYLE_PATH);
    }

    /**
     * The first argument is the shown chart that OverviewIndicator tracks. The second is the
     * overview copy that receives the decoration and an OverviewInteractor.
     */
    private void addIndicatorToChart(IlvChart theChart, IlvChart sourceChart){
        IlvDataIndicator indicator =  new OverviewIndicator(theChart,
                chartManager.getChartAndStylingInfo(ChartProperty.getMainChartName(), 0));
        indicator.setDrawOrder(1);
        // Alpha 50 of 255 keeps the red fill mostly transparent so the plotted data stays visible
        // beneath it.
        Color fillColour = new Color(255, 0, 0, 50);
        indicator.setStyle(new IlvStyle(null, null, fillColour));
        sourceChart.addDecoration(indicator);
        sourceChart.addInteractor(new OverviewInteractor());

    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Zero rows with one column lets the grid take any number of stacked charts.
        this.setLayout(new GridLayout(0, 1));
        refreshGUI();
    }

    private IlvChart cloneChart(final StyledChart chartInfo){
        final IlvChart clonedChart = new IlvChart();

        clonedChart.setName(chartInfo.getChart().getName());

        clonedChart.setDataSource(new IlvDefaultDataSource());

        // The generic sheet starts from the file CSS, then takes only the source chart's
        // defaultColors declaration.
        final IlvMutableStyleSheet generic = new IlvMutableStyleSheet(clonedChart);
        generic.readStyleSheet(defaultStyle);
        final IlvMutableStyleSheet gen = chartInfo.getGenericStyles();

        // The declaration is changed only on the event dispatch thread; off it the copy runs
        // there and is waited for.
        if(!SwingUtilities.isEventDispatchThread()){
            try {
                SwingUtilities.invokeAndWait(new Runnable(){
                    @Override
                    public void run() {
                        synchronized(generic){
                            generic.setDeclaration("chart", "defaultColors", gen.getDeclaration("chart", "defaultColors")); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                });
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the colour copy is skipped.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                // The copy keeps going without the source's default colours.
                this.log.severe(new StringBuilder("Unable to copy default colours for Chart ").append(clonedChart.getName()).toString()); //$NON-NLS-1$
            }
        }
        else{
            generic.setDeclaration("chart", "defaultColors", gen.getDeclaration("chart", "defaultColors")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        IlvMutableStyleSheet custom = chartInfo.getCustomStyles();

        try {
            ChartStylingMediator stylingMediator = chartManager.getStylingMediator(
                            ChartManager.getMainChartName(), chartInfo.getVirtualAxis());
            // The style sheets are set while holding the lock on the main-chart styling mediator
            // for this virtual axis.
            synchronized (stylingMediator) {
                clonedChart.setStyleSheets(new String[] { generic.toString(),
                        custom.toString() });
            }

        } catch (IlvStylingException e) {
            // On failure the copy keeps its default styling and is still added to the panel.
            this.log.severe(new StringBuilder("Unable to set styles for Chart ").append(clonedChart.getName()).append(" in overview Panel").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            e.printStackTrace();
        }

        IlvDataSet[] dataSets = chartInfo.getChart().getDataSource().getDataSets();
        for (int i = 0; i < dataSets.length; i++) {
            // The source's data set objects are handed to the copy's data source at the same
            // indices.
            clonedChart.getDataSource().addDataSet(i, dataSets[i]);
        }

        // all charts are synchronized to the same X values. We must ensure that they are autoscaled.
        clonedChart.getXAxis().setAutoDataRange(true);
        clonedChart.getXAxis().setAutoVisibleRange(true);

        return clonedChart;
    }

    private String getStyleFromFile(String path) throws IOException{
        // readLine drops line terminators, so the lines "a {" and " b: c; }" join into "a { b: c;
        // }". This stays valid CSS as long as no declaration relies on a line break.
        StringBuffer contents = new StringBuffer();

        File styleFile = new File(path);

        if(styleFile.exists()){
            // try-with-resources closes the reader even when a read throws.
            try(BufferedReader bReader = new BufferedReader(new FileReader(styleFile)))
            {
                String buff = ""; //$NON-NLS-1$
                while( (buff = bReader.readLine() ) != null){
                    contents.append(buff);
                }
            }
        } else{
            throw new FileNotFoundException(MessageFormat.format(GHMessages.ChartOverviewPanel_fileNotFound, path));
        }

        return contents.toString();
    }

    private List<StyledChart> refreshCharts(){

        List<StyledChart> charts = new ArrayList<>();

        // Virtual axis index 0 of the main chart name is the root; its children are added first
        // and the root last, before sorting.
        StyledChart chartInfo = chartManager.getChartAndStylingInfo(MAIN_CHART, 0);

        for(StyledChart child : chartInfo.getChildren()){
            charts.add(child);
        }

        charts.add(chartInfo);

        // Ascending by virtual axis, and Collections.sort is stable, so equal axes keep their
        // order. For example, axes 2, 1, 0 become 0, 1, 2.
        Collections.sort(charts, new Comparator<StyledChart>() {
            @Override
            public int compare(StyledChart lhs, StyledChart rhs) {
                if (lhs.getVirtualAxis() < rhs.getVirtualAxis()) {
                    return -1;
                }
                if (lhs.getVirtualAxis() > rhs.getVirtualAxis()) {
                    return 1;
                }
                return 0;
            }
        });

        return charts;
    }

    private void refreshGUI()  {
        // Every refresh starts from an empty panel and clones all charts again, so no copies carry
        // over between refreshes.
        this.removeAll();
        currentCharts = refreshCharts();
        IlvChart parent = null;
        IlvDataInterval xDataRange = null;
        for(StyledChart chart : currentCharts){
            IlvChart clonedChart = cloneChart(chart);

            // The ascending sort puts the axis-0 chart first, so parent and xDataRange are set
            // before any child copy synchronizes to them.
            if (chart.getVirtualAxis() == 0) {
                parent = clonedChart;
                addIndicatorToChart(chart.getChart(), parent);
                xDataRange = chart.getChart().getXAxis().getDataRange();
            }else{
                // synchronize the x axis with the main chart
                clonedChart.synchronizeAxis(parent, IlvChart.X_AXIS, true);
                addIndicatorToChart(chart.getChart(), clonedChart);
            }

            try{
                // Every copy takes the main chart's X data range. A rejected range is logged at
                // FINER, and the copy keeps its autoscaled range.
                clonedChart.getXAxis().setDataRange(xDataRange);
            }catch(IllegalArgumentException e){
                log.finer("Illegal Range -- Ignoring"); //$NON-NLS-1$
            }
            this.add(clonedChart);
        }
        // The panel's new children are laid out once the whole list has been added.
        this.validate();
    }

    @Override
    public void update(Observable observable, Object arg) {
        if(arg instanceof ChartingEvent<?>){
            ChartingEvent<?> event = (ChartingEvent<?>)arg;
            // Each listed event rebuilds every copy; any other event type, or an argument that is
            // not a ChartingEvent, is ignored.
            switch (event.getEventType()) {
                case VIRTUAL_AXIS:
                case CHART_ADDED:
                case STYLE_UPDATE:
                case TEMPLATE_LOADED:
                case DATASET_ADDED:
                case DATASET_REMOVED:
                case DATA_CHANGED:
                    refreshGUI();
                    return;
                default:
                    return;
            }
        }
    }

}
