/*
 * Contract for finding scenarios and then acting on them: locateScenarios yields references, and
 * the start, details and stop operations each take one of those references, so callers search
 * first and pass the results on.
 */
package com.talnoro.ghTester.ant.vie.scenarios;

import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.hc.core5.http.ParseException;
import org.xml.sax.SAXException;

public interface ScenarioService {

    /** Return all found scenarios that match the given criteria. */
    List<ScenarioReference> locateScenarios(String scenarioName, String scenarioId, String owner, String environment)
            throws IOException, VieHttpException, URISyntaxException, ParserConfigurationException, SAXException, TransformerException, ParseException;

    /**
     * The username supplies the credentials for the start. In the REST implementation, a null or
     * NONE option starts the scenario without stopping any stubs first.
     */
    void startScenario(ScenarioReference scenarioReference, StopStubsOption stopStubsOption, String username)
            throws URISyntaxException, IOException, VieHttpException, TransformerException, ParserConfigurationException, SAXException, ParseException;

    /**
     * Reads the scenario at the reference's href, including its stub configurations.
     */
    ScenarioDetails getScenarioDetails(ScenarioReference scenarioReference)
            throws IOException, URISyntaxException, ParserConfigurationException, SAXException, TransformerException, VieHttpException, ParseException;

    /**
     * The REST implementation treats a 404 as already stopped and rethrows any other HTTP failure.
     */
    void stopScenario(ScenarioReference scenarioReference, String username) throws IOException, VieHttpException, ParseException;

}
