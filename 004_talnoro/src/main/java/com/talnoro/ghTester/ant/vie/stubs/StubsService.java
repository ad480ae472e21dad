/*
 * Declares the operations for working with stubs on a remote server: finding stub definitions,
 * starting one to get running instances, reading an instance or the instances of a definition
 * again, and stopping an instance. The definitions that locateStubs returns are the input to
 * startStub and getInstances, and the instances those return feed getInstance and stopInstance.
 */
package com.talnoro.ghTester.ant.vie.stubs;

import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.hc.core5.http.ParseException;
import org.xml.sax.SAXException;

public interface StubsService {

    List< StubDefinition > locateStubs() throws IOException, VieHttpException, URISyntaxException, ParserConfigurationException, SAXException, TransformerException, ParseException;

    /**
     * In the implementation shown, a non-empty forceIf takes precedence over forceUnless, and
     * offlineToken becomes a request header only when it has non-blank text.
     */
    List< StubInstance > startStub( StubDefinition stubDified, ResponseTimeConfiguration stubConfiguration, DisableStubPerformanceOptimisationState disablePerformanceOptimisations, WorkerThreadCount workerThreadCount, Integer agentCount, List< String > attributes, boolean dedicatedEngine,
                                    List< String > dedicatedEngineJvmOptions, String username, boolean force,
                                    Set< String > forceIf, Set< String > forceUnless , String offlineToken) throws URISyntaxException, IOException, VieHttpException, TransformerException, ParserConfigurationException, SAXException, ParseException;

    StubInstance getInstance( StubInstance instance ) throws IOException, VieHttpException, URISyntaxException, ParserConfigurationException, SAXException, TransformerException, ParseException;

    List< StubInstance > getInstances( StubDefinition instance ) throws IOException, URISyntaxException, VieHttpException, TransformerException, ParserConfigurationException, SAXException, ParseException;

    void stopInstance( StubInstance instance, String username ) throws IOException, VieHttpException, ParseException;
}
