package com.talnoro.ghviewer.api;

import java.text.DateFormat;

/**
 * The date formats of a browser.
 */
public interface IDateFormatFactory {

	DateFormat createDateFormat();
}
