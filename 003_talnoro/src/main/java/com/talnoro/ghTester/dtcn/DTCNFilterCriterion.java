/*
 * Builds the XML fragment for one DTCN filter criterion from an enum constant and a value. Most
 * criteria become a single element that wraps the value. A PROGRAM criterion instead wraps its
 * child elements, which callers add through addChild before calling getXML.
 */
package com.talnoro.ghTester.dtcn;

import java.util.HashMap;
import java.util.Map;

public class DTCNFilterCriterion {

    private static final String OPEN_END_TAG = "</";
    private static final String OPEN_BEGIN_TAG = "<";
    private static final String CLOSE_END_TAG = ">";
    private static final String PROGRAM = "PROGRAM";
    /**
     * the XML element name e.g. TRANSACTIONID
     */
    private final String dtcnField;

    /**
     * the value of the field
     */
    private final String dtcnFieldValue;

    /**
     * the PROGRAM element is a special case and so we handle it separately,
     * look at method getXML
     */
    private final HashMap<String, String> childElements = new HashMap<String, String>();
    
    /**
     * The enum constant's name becomes the element tag, so TRANSACTIONID with "ABCD" later yields
     * <TRANSACTIONID>ABCD</TRANSACTIONID>.
     */
    public DTCNFilterCriterion(CriterionName criterionName, String criterionValue) {
        dtcnField = criterionName.name();
        dtcnFieldValue = criterionValue;

    }
    
    /**
     * Children are keyed by tag name, so adding the same name twice keeps only the last value;
     * children are written only when this criterion is PROGRAM.
     */
    public void addChild(CriterionName criterionName, String criterionValue) {
        childElements.put(criterionName.name(), criterionValue);
    }
    
    public String getXML() {
        String xmlElement = new StringBuilder(OPEN_BEGIN_TAG).append(dtcnField).append(CLOSE_END_TAG).toString();
        // special case for PROGRAM criterion
        if (dtcnField.equals(PROGRAM)) {
            // HashMap iteration order is unspecified, so children may come out in any order, and
            // the criterion's own value is not written in this branch.
            for (Map.Entry<String, String> entry : childElements.entrySet()) {
                xmlElement = new StringBuilder(xmlElement).append(OPEN_BEGIN_TAG).append(entry.getKey()).append(CLOSE_END_TAG).toString();
                xmlElement = new StringBuilder(xmlElement).append(entry.getValue()).toString();
                xmlElement = new StringBuilder(xmlElement).append(OPEN_END_TAG).append(entry.getKey()).append(CLOSE_END_TAG).toString();
            }
        } else {
            xmlElement = new StringBuilder(xmlElement).append( dtcnFieldValue ).toString();
        }
        xmlElement = new StringBuilder(xmlElement).append( OPEN_END_TAG ).append( dtcnField ).append( CLOSE_END_TAG ).toString();
        return xmlElement;
    }
}
