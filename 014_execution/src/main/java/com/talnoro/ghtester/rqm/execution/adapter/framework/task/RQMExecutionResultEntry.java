/*
 * Parses an execution result response from a string and reads its resultId and resultItemId, which
 * RQMAdapterTask.updateResult copies into the task. parse must run first, because the getters
 * dereference the document and otherwise throw NullPointerException.
 */
package com.talnoro.ghtester.rqm.execution.adapter.framework.task;

import com.talnoro.ghtester.rqm.common.RQMResource;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RQMExecutionResultEntry{

    private Document document;

    public void parse( String taskXml ) throws ValidityException, ParsingException, IOException {
        Builder builder;
        try {
            // parser with external entities disabled
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness is needed because both getters look up children by namespace
            // URI.
            factory.setNamespaceAware( true );
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            XMLReader reader = factory.newSAXParser().getXMLReader();
            builder = new Builder( reader );
        } catch( ParserConfigurationException | SAXException e ) {
            // Parser setup failures are wrapped in IOException, so callers only handle the checked
            // exceptions that parse declares.
            throw new IOException( e );
        }
        this.document = builder.build( new StringReader( taskXml ) );
    }

    public String getResultId() {
        String resultId = null;
        // Only direct children of the root in the execution result namespace count; null when none
        // is present.
        Elements els = document.getRootElement().getChildElements( "resultId", RQMResource.EXECUTION_RESULT_NAMESPACE.getUri() );
        if( els != null && els.size() > 0 ) {
            Element e = els.get( 0 );
            resultId = e.getValue();
        }
        return resultId;
    }

    public String getResultItemId() {
        String resultId = null;
        Elements els = document.getRootElement().getChildElements( "resultItemId", RQMResource.EXECUTION_RESULT_NAMESPACE.getUri() );
        if( els != null && els.size() > 0 ) {
            Element e = els.get( 0 );
            resultId = e.getValue();
        }
        return resultId;
    }

}
