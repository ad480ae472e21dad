package com.talnoro.ghTester.plotting.exceptions;

import com.talnoro.ghTester.nls.GHMessages;

import java.text.MessageFormat;

/**
 * Thrown when an operation is requested against a chart that cannot be located.
 *
 */
public class ChartNotFoundException extends RuntimeException {
    /**
     * The message comes from the localised pattern, filled with the chart name and the instance
     * number.
     */
    public ChartNotFoundException(final String chartName, final int chartInstance) {
        super(MessageFormat.format(GHMessages.ChartNotFoundException_chartNotFound, chartName, chartInstance));
    }
}
