/*
 * Axis labels for offset values: exactly zero prints as "0", and any other value goes through
 * OffsetLabelGenerator.
 */
package com.talnoro.ghTester.plotting.util.beans;

import com.talnoro.ghTester.plotting.util.OffsetLabelGenerator;

import ilog.views.chart.IlvDefaultStepsDefinition;

public class ZeroBasedOffsetStepsDefinition extends IlvDefaultStepsDefinition {
    @Override
    public String computeLabel(double value) {
        
        if (value == 0) {
            
            return "0";
        }
        
        return OffsetLabelGenerator.computeLabel(value);
    }
}
