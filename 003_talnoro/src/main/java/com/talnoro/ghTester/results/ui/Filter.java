/*
 * Declares one step that takes results XML as a transformation Source and returns another Source.
 */
package com.talnoro.ghTester.results.ui;

import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.jdom2.JDOMException;

interface Filter {
    Source filter(final Source originalResultsXml) throws TransformerException, JDOMException, IOException;
}
