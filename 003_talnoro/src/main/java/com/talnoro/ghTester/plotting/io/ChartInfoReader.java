/*
 * Loads a chart configuration stream and keeps only its title and description, passing an empty
 * string as the default for each.
 */
package com.talnoro.ghTester.plotting.io;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Iterator;

/**
 * Reads only the title and description of a chart configuration.
 */
public class ChartInfoReader {

	private String title;
	private String description;
	
	public String getDescription() {
		return description;
	}
	
	public String getTitle() {
		return title;
	}

	/**
	 * The name is used only to build the error message. Calling load again replaces both fields.
	 * The keys read come from GHMessages constants rather than literal element names.
	 */
	public void load(InputStream source, String name) throws GHException {
		SimpleXMLConfig fileReader = new SimpleXMLConfig(AbstractChartWriterDAO.ROOT_ELEMENT);
		fileReader.load(source);
		
		this.title = fileReader.getString(GHMessages.ChartInfoReader_title, "");
		this.description = fileReader.getString(GHMessages.ChartInfoReader_description, "");
		
		Iterator<Config> axisCSS = fileReader.getChildrenCalled("chart-style").iterator();
		if (axisCSS == null) {
			throw new GHException(MessageFormat.format(GHMessages.ChartInfoReader_errReadingTemplateFile, name));
		}
	}
}
