/*
 * Builds the hover tooltip for a chart point. It reads the point's data set, time and offset,
 * fills a localized message with the set name, short clock time, offset label and formatted Y
 * value, and wraps the result in HTML tags.
 */
package com.talnoro.ghTester.plotting.util.beans;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.data.MutableDisplayNameDataSet;
import com.talnoro.ghTester.plotting.util.OffsetLabelGenerator;
import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;

import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.interactor.IlvChartInfoViewInteractor;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Date;

public class DefaultChartInfoViewInteractor extends IlvChartInfoViewInteractor {
    private final UiDateTimeFormatterSettings DATE_FORMAT = new UiDateTimeFormatterSettings();
    /**
     * Prints three to four fraction digits, so 2.5 prints as 2.500 and 1.23456 as 1.2346.
     */
    private final DecimalFormat FORMATTER = new DecimalFormat("###.000#");

    public DefaultChartInfoViewInteractor() {
        super();
    }

    public DefaultChartInfoViewInteractor(int infoViewEvent) {
        super(infoViewEvent);
    }

    @Override
    protected synchronized String getInfoText(IlvDisplayPoint displayPoint) {
        // Every point hovered must belong to a MutableDisplayNameDataSet, or the cast throws
        // ClassCastException.
        MutableDisplayNameDataSet dataSet = (MutableDisplayNameDataSet) displayPoint.getDataSet();
        // The actual time is taken as epoch milliseconds.
        Date d = new Date((long) dataSet.getActualTime(displayPoint.getIndex()));
        String offsetTxt = OffsetLabelGenerator.computeLabel(dataSet.getTestStartOffsetTime(displayPoint.getIndex()));
        String xValue = MessageFormat.format(GHMessages.DefaultChartInfoViewInteractor_1, dataSet.getName(), DATE_FORMAT.getTimeFormat(DateFormat.SHORT).format(d), offsetTxt, FORMATTER.format(displayPoint.getYData()));
        return new StringBuilder("<html>").append(xValue).append("</html>").toString();
    }

}
