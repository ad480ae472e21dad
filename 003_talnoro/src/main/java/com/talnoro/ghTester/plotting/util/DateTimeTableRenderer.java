package com.talnoro.ghTester.plotting.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows dates in table cells in the project's date and time format; other values show as they
 * are.
 */
public class DateTimeTableRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    private final SimpleDateFormat format;

    /**
     * @param dateTimeFormat a SimpleDateFormat pattern
     */
    public DateTimeTableRenderer(String dateTimeFormat) {
        this.format = new SimpleDateFormat(dateTimeFormat);
    }

    @Override
    protected void setValue(Object value) {
        setText(value instanceof Date ? format.format((Date) value) : value == null ? "" : value.toString()); //$NON-NLS-1$
    }
}
