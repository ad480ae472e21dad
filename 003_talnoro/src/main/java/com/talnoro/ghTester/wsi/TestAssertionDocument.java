/*
 * Selectable test assertion documents for the WS-I report. Each constant pairs a resource path,
 * which the report generator looks up under "org.wsi", with a localized display name.
 */
package com.talnoro.ghTester.wsi;

import com.talnoro.ghTester.nls.GHMessages;

public enum TestAssertionDocument implements HasDisplayName{
    BasicProfile("/profiles/BasicProfile_1.1_TAD.xml", GHMessages.TestAssertionDocument_basicProfile), 
    SimpleSoapBinding("/profiles/SSBP10_BP11_TAD.xml", GHMessages.TestAssertionDocument_simpleSOAPBinding);
    private final String documentLocation;
    
    private final String displayName;
    private TestAssertionDocument(String pDocumentLocation, String pDisplayName){
        this.documentLocation=pDocumentLocation;
        this.displayName = pDisplayName;
    }
    public String getDocumentLocation(){
        return this.documentLocation;
    }
    @Override
    public String getDisplayName() {
        return this.displayName;
    }
}
