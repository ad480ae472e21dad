package com.talnoro.ghTester.plotting.actions;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.data.MutableDisplayNameDataSet;
import com.talnoro.ghTester.plotting.io.ChartIOException;
import com.talnoro.ghTester.plotting.util.ExtensionFileFilter;
import com.talnoro.ghTester.project.core.Project;

import ilog.views.chart.data.IlvDataPoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Exports all the selected chart queries to a single csv file.
 */
public class ExportDataAction implements ActionListener {

    private final ChartQueryManager queryManager;
    private final ChartManager chartManager;

    private final Project theProject;
    /**
     * Set in the constructor only when a project is given. actionPerformed rebuilds it, but a
     * direct exportFile call uses whatever the constructor left.
     */
    private SimpleDateFormat dateFormat;
    
    /**
     * Create a new export data action. 
     */
    public ExportDataAction(final ChartManager chartManager,
                            final ChartQueryManager queryManager,
                            final Project theProject) {

        this.chartManager = chartManager;
        this.queryManager = queryManager;
        
        this.theProject = theProject;
        if(theProject != null) {
            dateFormat = new SimpleDateFormat(theProject.getProjectDefinition().getDateTimeFormatterSettings().getDateTimeFormat());
       }
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(final ActionEvent e) {
        // Get the name of the file from the user.
        JFileChooser fileChooser = new JFileChooser();

        ExtensionFileFilter extensionFilter = new ExtensionFileFilter(GHMessages.ExportDataAction_csvFile, false);
        extensionFilter.addExtension("csv"); //$NON-NLS-1$

        fileChooser.setFileFilter(extensionFilter);
        // Rebuilt on each export so the project's current date-time format applies. Without a
        // project the default format is used.
        dateFormat = theProject != null ? new SimpleDateFormat(theProject.getProjectDefinition().getDateTimeFormatterSettings().getDateTimeFormat()) : new SimpleDateFormat();
        if(fileChooser.showDialog(chartManager.getParentFrame(), GHMessages.ExportDataAction_export) == JFileChooser.APPROVE_OPTION) {

            File selectedFile = fileChooser.getSelectedFile();

            try {
                exportFile(selectedFile);
            } catch (ChartIOException ex) {
                JOptionPane.showMessageDialog(null, MessageFormat.format(GHMessages.ExportDataAction_errExporting, ex.getMessage()));
            }
        }
    }


    public void exportFile(File selectedFile) throws ChartIOException {
        StyledChart chartInfo = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);

        // The visible bounds are truncated to whole longs, the same scale the x values use when
        // turned into Dates.
        long visibleXMin = (long)chartInfo.getChart().getXAxis().getVisibleMin();
        long visibleXMax = (long)chartInfo.getChart().getXAxis().getVisibleMax();

        // if the visible range is empty, everything should be exported
        if(visibleXMin >= visibleXMax) {
            // An empty or inverted visible range means no filtering, so every point is exported.
            visibleXMin = Long.MIN_VALUE;
            visibleXMax = Long.MAX_VALUE;
        }

        List<CounterChartingQuery> selectedQueries = queryManager.getSelectedQueries();

        // Order by data count, largest first, so that the first query supplies
        // the time rows and is written as the left most column.
        Collections.sort(selectedQueries, new Comparator<CounterChartingQuery>() {
            public int compare(CounterChartingQuery lhs, CounterChartingQuery rhs) {
                // Descending order. For example, counts 5 and 9 give 9 - 5 = 4, so the query with
                // 9 points sorts first.
                return rhs.getDataCount() - lhs.getDataCount();
            }
        });

        FileWriter fWriter = null;
        StringBuffer headings = new StringBuffer("\"Time\""); //$NON-NLS-1$
        // A TreeMap keeps rows in ascending time order when they are written.
        Map<Date, double[]> valueList = new TreeMap<>();

        try {

            // Ensure it is a ".csv" file
            if(!selectedFile.getName().endsWith(".csv")) { //$NON-NLS-1$
                // The check is case-sensitive. "report" becomes "report.csv", and "x.CSV" becomes
                // "x.CSV.csv".
                selectedFile = new File(selectedFile.getAbsolutePath()+".csv"); //$NON-NLS-1$
            }

            fWriter = new FileWriter(selectedFile);

            int queryIndex = 0;
            for (CounterChartingQuery query : selectedQueries) {
                String unit = query.getCounter().getUnit().getShortText();
                if(unit == null || unit.length() == 0) {
                    // With no unit the parts are joined by one space. Otherwise a unit of ms gives
                    // " (ms) ".
                    unit = " "; //$NON-NLS-1$
                } else {
                    unit = " (" + unit + ") "; //$NON-NLS-1$ //$NON-NLS-2$
                }

                String columnHeading = query.getCounter().getFriendlyName()+ unit + query.getSeries1D().getDisplayText() + " " + dateFormat.format(new Date(query.getTestStartTime())); //$NON-NLS-1$

                headings.append(",\"" + columnHeading + "\""); //$NON-NLS-1$ //$NON-NLS-2$

                MutableDisplayNameDataSet dataSet = query.getDataSet();
                IlvDataPoints points = null;
                
                points = dataSet.getData();                

                double[] xVals = points.getXValues();

                for (int i=0; i < xVals.length; i++) {
                    double xValue = xVals[i];
                    if(xValue < visibleXMin || xValue > visibleXMax) {
                        continue;
                    }

                    // Only the first, largest query creates rows. Each row holds one slot per
                    // query, and NaN marks a query with no value at that time.
                    if(queryIndex == 0) {
                        double[] row = new double[selectedQueries.size()];
                        Arrays.fill(row, Double.NaN);
                        valueList.put(new Date((long)xValue), row);
                        row[0] = points.getY(i);
                    } else {
                        // Points from later queries never add rows. Each one lands on the nearest
                        // existing time.
                        mergeWithMap(valueList, new Date((long)xValue), points.getY(i), queryIndex);
                    }
                }
                ++queryIndex;
            }

            // Now write out the headings.
            fWriter.write(headings.toString()+"\n"); //$NON-NLS-1$

            // Write out the contents
            StringBuilder values = new StringBuilder();
            for (Date date : valueList.keySet()) {
                values.append("\"" + dateFormat.format(date) + "\""); //$NON-NLS-1$ //$NON-NLS-2$

                for (double probeVal : valueList.get(date)) {
                    values.append(',');
                    // A NaN slot is written as an empty field. For example, "t",1.0,,3.0.
                    if(!Double.isNaN(probeVal)) {
                        values.append(String.valueOf(probeVal));
                    }
                }
                values.append("\n"); //$NON-NLS-1$
            }
            fWriter.write(values.toString());
        } catch (IOException e) {
            // The message names only the file, not the underlying IOException.
            throw new ChartIOException(MessageFormat.format(GHMessages.ExportDataAction_errWriting, selectedFile.getName()));
        } finally {
            if (fWriter != null) {
                try {
                    fWriter.close();
                } catch (IOException e) {
                    throw new ChartIOException(GHMessages.ExportDataAction_errClosingFile);
                }
            }
        }

    }


    /**
     * An exact time match wins. Otherwise, when the map holds no key the value is dropped. The
     * keys are scanned in ascending order, and the scan stops at the first key whose distance
     * stops shrinking. For example, with keys 1000, 2000 and 3000 and x = 2400, the distances are
     * 1400, 400 and 600, so x is stored at 2000.
     */
    private void mergeWithMap(Map<Date, double[]> map, Date xVal, double yVal, int index) {
        if(map.containsKey(xVal)) {
            map.get(xVal)[index] = yVal;
        } else {
            Date prevKey = null;
            long minDiff = Long.MAX_VALUE;

            for (Date key : map.keySet()) {
                long diff = Math.abs(xVal.getTime() - key.getTime());

                if(prevKey == null) {
                    prevKey = key;
                    minDiff = diff;
                } else {
                    // The comparison is strict, so on a tie the earlier time keeps the value. When
                    // two points map to the same row, the later one overwrites the earlier.
                    if(diff < minDiff) {
                        minDiff = diff;
                        prevKey = key;
                    } else {
                        // Use the previous key
                        map.get(prevKey)[index] = yVal;
                        return;
                    }
                }
            }

            // Use the previous key
            if(prevKey != null) {
                map.get(prevKey)[index] = yVal;
            }
        }
    }

}
