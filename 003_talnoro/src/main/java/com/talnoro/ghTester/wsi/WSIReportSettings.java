/*
 * Mutable holder for one WS-I conformance report run: the WSDL location and parsed definition, the
 * port and service to check, the assertion document, and which results and details to show.
 * WSIReportGenerator requires a port when it is constructed and reads the other values while it
 * generates the report.
 */
package com.talnoro.ghTester.wsi;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;

public class WSIReportSettings {
    
    private Definition wsdlDefinition;
    private URI wsdlURI;
    private Port port=null;
    private Service service=null;
    
    private TestAssertionDocument testAssertionDocument;
    private ResultType resultType; 
    private Set<ResultOption> resultOptions;
    
    public WSIReportSettings() {
        // Defaults: failure detail, failure message and message entry are shown but assertion
        // descriptions are not, only failed results are reported, and Basic Profile assertions are
        // used.
        resultOptions = new HashSet<ResultOption>();
        resultOptions.add(ResultOption.ShowFailureDetail);
        resultOptions.add(ResultOption.ShowFailureMessage);
        resultOptions.add(ResultOption.ShowMessageEntry);
        resultType = ResultType.OnlyFailed;
        testAssertionDocument = TestAssertionDocument.BasicProfile;
    }

    //port
    public Port getPort() {
        return port;
    }
    public void setPort(Port pPort) {
        port=pPort;
    }

    //service
    public Service getService() {
        return service;
    }
    public void setService(Service pService) {
        service=pService;
    }

    //test assertion document
    public TestAssertionDocument getTestAssertionDocument() {
        return testAssertionDocument;
    }
    public void setTestAssertionDocument(TestAssertionDocument pTestAssertionDocument) {
        testAssertionDocument=pTestAssertionDocument;
    }

    //result type
    public ResultType getResultType() {
        return resultType;
    }
    public void setResultType(ResultType pResultType) {
       resultType=pResultType;
    }

    //result options
    public Set<ResultOption> getResultOptions() {
        // Returns the live set, so changes made through it change these settings.
        return resultOptions;
    }
    /**
     * Null becomes a new empty set, so the option set is never null. Any other set is stored
     * itself rather than copied, so later changes to it show up here.
     */
    public void setResultOptions(Set<ResultOption> pResultOptions) {
        if (pResultOptions==null){
            resultOptions=new HashSet<ResultOption>();
        }else
            resultOptions=pResultOptions;
    }
    /**
     * Returns false when the option was already present, because the set holds each option only
     * once.
     */
    public boolean addResultOption(ResultOption re) {
        return resultOptions.add(re);
    }
    public boolean removeResultOption(ResultOption o) {
        return resultOptions.remove(o);
    }
    public void clearAllResultOptions() {
        resultOptions.clear();
    }

    //WSDL URI
    public URI getWsdlURI() {
        return wsdlURI;
    }

    public void setWsdlURI(URI wsdlURI) {
        this.wsdlURI = wsdlURI;
    }

    //WSDL Document

    public Definition getWsdlDefinition() {
        return wsdlDefinition;
    }

    public void setWsdlDefinition(Definition wsdlDefinition) {
        this.wsdlDefinition = wsdlDefinition;
    }

}
