/*
 * Turns lines of capture output into LatencyData, using one parser for start lines and one for end
 * lines. The only factory uses the tab-separated parser for both. The constructor is private, so
 * instances come only from that factory.
 */
package com.talnoro.ghTester.timeseries.latency;

public class LatencyTextProcessor {
    private final LatencyDataParser startParser;
    private final LatencyDataParser endParser;

    public static interface LatencyDataParser {
        LatencyData parse( String line );
    }

    public static enum LatencyDataParsers implements LatencyDataParser {
        STANDARD_TSHARK {
            @Override public LatencyData parse( String line ) {
                // the format is TAB separated: an id followed by a time value in seconds
                String [] parts = line.split( "\t" );
                // For "abc\t1.5", the id is "abc" and the seconds value is "1.5". Extra columns
                // are ignored, and a line without a tab throws ArrayIndexOutOfBoundsException at
                // parts[1].
                return LatencyDataFactory.fromSecondsTimestamp(parts[0], parts[1]);
            }
        }
    }

    private LatencyTextProcessor( LatencyDataParser startParser, LatencyDataParser endParser) {
        this.startParser = startParser;
        this.endParser = endParser;
    }

    public static LatencyTextProcessor forIdTabSecondsData() {
        return new LatencyTextProcessor( LatencyDataParsers.STANDARD_TSHARK, LatencyDataParsers.STANDARD_TSHARK );
    }

    public LatencyData forStart( String line ) {
        return startParser.parse(line);
    }

    public LatencyData forEnd( String line ) {
        return endParser.parse(line);
    }
}
