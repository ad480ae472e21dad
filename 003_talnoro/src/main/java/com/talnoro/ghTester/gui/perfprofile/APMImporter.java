package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.ghTester.resources.perfprofile.APMExtractor;
import com.talnoro.ghTester.resources.perfprofile.DistributionConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Turns APM CSV data into PhaseTableModel phases, replacing timestamps with minute durations
 * between consecutive rows.
 */
public class APMImporter {

    private static final Logger logger = Logger.getLogger(APMImporter.class.getName());

    public APMImporter() {
    }


    /**
     * Populate the model from the csv data, working out data types.
     * @param model the {@link PhaseTableModel} to populate
     * @param columnMappings the mapping between the {@link DistributionConfiguration} and the columns in the data
     * @param selected is the data imported to be selected
     * @param csvData the raw data
     */
    public void populateModel(PhaseTableModel model, Map<DistributionConfiguration, Integer> columnMappings, boolean selected, APMExtractor.CSVData csvData) {
        // (1) prepare the data so that it's in the States we want. Map a minute duration for onset.
        csvData = sanitiseCsvData(csvData, columnMappings);

        // (2) map the new data to the column types
        List<Map<DistributionConfiguration,Object>> modelRows = new ArrayList<Map<DistributionConfiguration,Object>>();
        // Every row needs MIN and DURATION values that parse as long. One bad row throws
        // NumberFormatException before addPhases runs, so nothing is added.
        for (Map<String, String> row : csvData.rows) {
            Map<DistributionConfiguration,Object> currentModelRow = new HashMap<DistributionConfiguration,Object>();

            // columnMappings gives a header index, and that header name is the key into the row
            // map.
            Long minTimeLong = Long.parseLong(row.get(csvData.header.get(columnMappings.get(DistributionConfiguration.MIN))));
            currentModelRow.put(DistributionConfiguration.MIN, minTimeLong);

            Long duration = Long.parseLong(row.get(csvData.header.get(columnMappings.get(DistributionConfiguration.DURATION))));
            currentModelRow.put(DistributionConfiguration.DURATION, duration);

            currentModelRow.put(DistributionConfiguration.COMMENT, row.get(csvData.header.get(columnMappings.get(DistributionConfiguration.COMMENT))));

            modelRows.add(currentModelRow);
        }

        model.addPhases(modelRows, selected);
    }

    /**
     * Prepare the data so that it's in the States we want.
     * Map a minute duration for onset.
     *
     * @param csvData the raw data
     * @param columnMappings the mapping between the {@link DistributionConfiguration} and the columns in the data
     * @return the sanitised {@link APMExtractor.CSVData}
     */
    public APMExtractor.CSVData sanitiseCsvData(APMExtractor.CSVData csvData, Map<DistributionConfiguration, Integer> columnMappings) {
        // Row keys are compared with the header name ignoring case.
        String timeStampColumn = csvData.header.get(columnMappings.get(DistributionConfiguration.DURATION));
        /*
         * We go through all rows (minus one), and
         * 1. find the column containing the timestamps (it might change from profile to profile).
         * 2. calculate the difference between these timestamps.
         * 3. save the duration in minutes
         */
        for (int k = 0; k < csvData.rows.size()-1; k++) {
            Map<String,String> row = csvData.rows.get(k);
            Map<String,String> nextrow = csvData.rows.get(k+1);

            for (String key : row.keySet()) {
                if (key.equalsIgnoreCase(timeStampColumn)) {
                    String thisRowsTime = row.get(key);
                    String nextRowsTime = nextrow.get(key);
                    String duration = createDuration(thisRowsTime, nextRowsTime);
                    row.put(key, duration);
                }
            }

        }

        // we delete the last row (as it's just a duration that will be used by another one)
        if (csvData.rows.size() > 1) {
            // The last row has no successor to measure against, so it is dropped. A single row
            // leaves the list empty.
            csvData.rows.remove(csvData.rows.size() - 1);
        }
        else {
            csvData.rows.clear();
        }
        
        // The rows are changed in place, and the same object is returned.
        return csvData;
    }

    /**
     * Joda Time parse Strings.
     * If we can convert it to proper Dates and calculate the duration between them, we return this duration in Minutes.
     * Otherwise, we return thisRowsTime, the first timestamp.
     * If the duration is negative, we do the same.
     *
     * @param thisRowsTime the first timestamp
     * @param nextRowsTime the second timestamp
     * @return the duration
     */
    public String createDuration(String thisRowsTime, String nextRowsTime) {
        // Both values must match yyyy-MM-dd'T'HH:mm:ss, or the raw first value is kept.
        DateTimeFormatter formatter = ISODateTimeFormat.dateHourMinuteSecond();
        DateTime thisDateTime;
        try {
            thisDateTime = formatter.parseDateTime(thisRowsTime);
        } catch (IllegalArgumentException e) {
            logger.finest("Failed to parse date value: "+thisRowsTime+". Using original value");
            return thisRowsTime;
        }

        DateTime nextDateTime;
        try {
            nextDateTime = formatter.parseDateTime(nextRowsTime);
        } catch (IllegalArgumentException e) {
            logger.finest("Failed to parse date value: "+nextRowsTime+". Using original value");
            return thisRowsTime;
        }

        Period p = new Period(thisDateTime , nextDateTime, PeriodType.minutes());
        // Seconds are truncated: 10:00:00 to 10:05:59 gives 5.
        Minutes standardMinutes = p.toStandardMinutes();
        int minutes = standardMinutes.getMinutes();

        // If the next row is earlier, the raw timestamp string stays in the duration column.
        if (minutes < 0) {
            return thisRowsTime;
        }
        
        return String.valueOf(minutes);
    }

}
