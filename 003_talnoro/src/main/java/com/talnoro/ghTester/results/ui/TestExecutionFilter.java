/*
 * Narrows a report's XML to the iterations whose status matches the chosen filter. ALL returns the
 * source untouched. Any other filter serializes the source to text and re-parses it with JDOM
 * without external entities. It then rebuilds the "execute" element's iteration children and
 * returns the result as a DOM source.
 */
package com.talnoro.ghTester.results.ui;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.DOMOutputter;

class TestExecutionFilter implements Filter {

	private final GenericReport.Status statusFilter;

    /**
     * A null status is rejected here, so filter can compare against the enum without a null check.
     */
    public TestExecutionFilter(GenericReport.Status status) {
    	if (status == null) {
    		throw new IllegalArgumentException( "@statusFilter must be non null." );
    	}
    	this.statusFilter = status;
    }

	public Source filter(Source source) throws TransformerException, JDOMException, IOException {

		if ( statusFilter == GenericReport.Status.ALL) {
			return source;
		}

		StringWriter writer = new StringWriter();
		TransformerFactory factory = TransformerFactory.newInstance();

	    Transformer transformer = factory.newTransformer();
        // An identity transform copies whatever Source was given into a string, so the JDOM parser
        // can read it regardless of the Source's kind.
        transformer.transform(source, new StreamResult(writer));

        StringBuffer sb = writer.getBuffer();

        SAXBuilder sax = new SAXBuilder( false );
        // Do not resolve external entities while re-parsing the document
        sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        StringReader read = new StringReader(sb.toString());

        Document doc = sax.build(read);
        Element root = doc.getRootElement();
        Element execute = root.getChild("execute");

        List<Element> iterationListNew = new LinkedList<Element>();
        List<Element> iterationList = execute.getChildren("iteration");
        for( Element iteration: iterationList) {

        	Attribute iterationStatus = iteration.getAttribute("iterationStatus");

        	// Iterations without an iterationStatus attribute never match and are dropped.
        	if (iterationStatus != null) {
        		String status = iterationStatus.getValue();

        		// PASSED keeps passed iterations. Every other non-ALL status keeps failed ones.
        		// Both comparisons ignore case, so "PASSED" matches "passed".
        		if ( statusFilter == GenericReport.Status.PASSED) {
        			if (AbstractReportPanel.iterationStatus_passed.equalsIgnoreCase(status)){
        				iterationListNew.add(iteration);
        			}
            	} else {
            		if (AbstractReportPanel.iterationStatus_failed.equalsIgnoreCase(status)) {
            			iterationListNew.add(iteration);
            		}
            	}
            }
        }

        // All iterations are removed and the kept ones re-added in their original relative order,
        // after any other children of "execute".
        execute.removeChildren("iteration");
        execute.addContent(iterationListNew);

        DOMOutputter outputter = new DOMOutputter();
        org.w3c.dom.Document domDoc = outputter.output( doc );

		return new DOMSource(domDoc);
	}

}
