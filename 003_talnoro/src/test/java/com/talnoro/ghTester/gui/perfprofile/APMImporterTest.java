/*
 * Feeds APMImporter.sanitiseCsvData small CSV sets whose second column holds timestamps, with
 * DistributionConfiguration.DURATION mapped to that column. In the sanitised rows, that column
 * carries minutes between consecutive timestamps, and one row fewer comes back than went in.
 */
package com.talnoro.ghTester.gui.perfprofile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.resources.perfprofile.APMExtractor;
import com.talnoro.ghTester.resources.perfprofile.DistributionConfiguration;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Data pulled from an APM becomes performance profile phases: the timestamp column turns into the
 * minutes between one row and the next.
 */
class APMImporterTest {

    private static APMExtractor.CSVData X_data(String timestampHeader, String... timestamps) {
        APMExtractor.CSVData data = new APMExtractor.CSVData();
        data.header.addAll(Arrays.asList("time", timestampHeader));
        for (String timestamp : timestamps) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("time", "10");
            // Every row has the same time value of 10, so only the timestamp column varies.
            row.put(timestampHeader, timestamp);
            data.rows.add(row);
        }
        return data;
    }

    private static List<String> X_durations(APMExtractor.CSVData data) {
        String header = data.header.get(1);
        // Maps DURATION to column index 1, the timestamp header, since index 0 is time.
        Map<DistributionConfiguration, Integer> mappings = Collections.singletonMap(DistributionConfiguration.DURATION, 1);
        APMExtractor.CSVData sanitised = new APMImporter().sanitiseCsvData(data, mappings);
        String[] durations = new String[sanitised.rows.size()];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = sanitised.rows.get(i).get(header);
        }
        return Arrays.asList(durations);
    }

    @Test
    void lowerCaseTimestampHeaderGivesMinutes() {
        // Gaps of five and fifteen minutes. This test uses a lower-case header where the next test
        // uses upper case.
        assertEquals(Arrays.asList("5", "15"),
                X_durations(X_data("timestamp", "2024-01-01T10:00:00", "2024-01-01T10:05:00", "2024-01-01T10:20:00")));
    }

    /**
     * 60 days at 1440 minutes a day gives 86400, the whole span counted in minutes.
     */
    @Test
    void rowsMonthsApartGiveMinutes() {
        // 1 January to 1 March 2024 is 60 days.
        assertEquals(Arrays.asList("86400"),
                X_durations(X_data("TIMESTAMP", "2024-01-01T00:00:00", "2024-03-01T00:00:00")));
    }
}
