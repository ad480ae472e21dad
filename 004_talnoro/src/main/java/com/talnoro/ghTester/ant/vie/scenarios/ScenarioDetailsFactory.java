/*
 * Parses one scenario's XML into ScenarioDetails. The root element's attributes supply id, name,
 * owner and status, and the first <stubs> child supplies the stub configurations. For each stub
 * element, StubDefinitionFactory builds the definition, and then the stub's <configuration>,
 * <agents> and <engine> children fill in tags, response time, performance optimisation state,
 * worker thread count, agent selections and engine. Anything absent from the XML keeps its
 * default: empty lists, null or the standard engine. The parser is set not to load external
 * entities, and the class keeps no state, so the shared INSTANCE serves every caller.
 */
package com.talnoro.ghTester.ant.vie.scenarios;

import com.talnoro.ghTester.ant.vie.DomUtils;
import com.talnoro.ghTester.ant.vie.stubs.AgentSelection;
import com.talnoro.ghTester.ant.vie.stubs.BehaviourParameter;
import com.talnoro.ghTester.ant.vie.stubs.DisableStubPerformanceOptimisationState;
import com.talnoro.ghTester.ant.vie.stubs.Engine;
import com.talnoro.ghTester.ant.vie.stubs.InputTag;
import com.talnoro.ghTester.ant.vie.stubs.ResponseTimeConfiguration;
import com.talnoro.ghTester.ant.vie.stubs.ResponseTimeDistribution;
import com.talnoro.ghTester.ant.vie.stubs.StubConfiguration;
import com.talnoro.ghTester.ant.vie.stubs.StubDefinition;
import com.talnoro.ghTester.ant.vie.stubs.StubDefinitionFactory;
import com.talnoro.ghTester.ant.vie.stubs.WorkerThreadCount;

import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helper class for building ScenarioDetails from XML.
 */
public class ScenarioDetailsFactory {

    /**
     * The class has no fields, so this single instance can be shared freely.
     */
    public static final ScenarioDetailsFactory INSTANCE = new ScenarioDetailsFactory();

    public ScenarioDetails createFromXml(String baseURL, String xml) throws IOException, URISyntaxException, ParserConfigurationException,
            SAXException, TransformerException {

        // Builds a new factory per call, so the entity settings below apply only to this parse.
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builderFactory.setExpandEntityReferences(false);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        // Malformed XML surfaces here as a SAXException.
        Document document = builder.parse(new InputSource(new StringReader(xml)));

        Element root = document.getDocumentElement();
        // A missing attribute yields an empty string, not null, so ScenarioDetails fields are
        // never null from this path.
        String status = root.getAttribute("status");
        String id = root.getAttribute("id");
        String name = root.getAttribute("name");
        String owner = root.getAttribute("owner");

        // Stays an empty list when the root has no <stubs> child.
        Collection<StubConfiguration> stubConfigurations = Collections.emptyList();

        for (Element child : new DomUtils.ElementIterable(root)) {
            if ("stubs".equals(child.getNodeName())) {
                stubConfigurations = buildStubConfigurationsList(baseURL, child.getChildNodes());
                // Only the first <stubs> element is read; any later ones are ignored.
                break;
            }
        }

        return new ScenarioDetails(id, name, owner, status, stubConfigurations);
    }

    /**
     * The capacity counts all child nodes, including whitespace text, although only elements are
     * visited. Results keep document order.
     */
    private List<StubConfiguration> buildStubConfigurationsList(String baseURL, NodeList stubNodes) throws URISyntaxException, TransformerException, ParserConfigurationException {
       List<StubConfiguration> stubConfigurations = new ArrayList<>(stubNodes.getLength());
       for (Element stubElement: new DomUtils.ElementIterable(stubNodes)) {
           StubConfiguration stubConfiguration = buildStubConfiguration(baseURL, stubElement);
           if (null != stubConfiguration) {
               stubConfigurations.add(stubConfiguration);
           }
       }
       return stubConfigurations;
    }

    /**
     * Starts from defaults and overwrites each one only when the matching child element appears. A
     * repeated element overwrites the value taken from the earlier one.
     */
    private StubConfiguration buildStubConfiguration(String baseURL, Element stubElement) throws URISyntaxException, TransformerException, ParserConfigurationException {
        StubDefinition stubDefinition = StubDefinitionFactory.INSTANCE.buildStubDef(baseURL, stubElement);
        List<InputTag> inputTags = Collections.emptyList();
        // Never filled, because <behaviours> elements are skipped below, so every configuration
        // gets an empty behaviour list.
        List<BehaviourParameter> behaviourParameters = Collections.emptyList();
        ResponseTimeConfiguration responseTimeConfiguration = null;
        DisableStubPerformanceOptimisationState disablePerformanceOptimisations = null;
        WorkerThreadCount workerThreadCount = null;
        List<AgentSelection> agents = Collections.emptyList();
        Engine engine = Engine.standardEngine();

        for (Element stubChildElement : new DomUtils.ElementIterable(stubElement)) {
            if ("configuration".equals(stubChildElement.getNodeName())) {
                for (Element configChildElement : new DomUtils.ElementIterable(stubChildElement)) {
                    if ("tags".equals(configChildElement.getNodeName())) {
                        inputTags = extractTags(configChildElement);
                    } else if ("behaviours".equals(configChildElement.getNodeName())) {
                        // Behaviours are not read
                    } else if ("response-time".equals(configChildElement.getNodeName())) {
                        responseTimeConfiguration = extractResponseTimeConfig(configChildElement);
                    } else if ("performanceOptimisations".equals(configChildElement.getNodeName())) {
                        disablePerformanceOptimisations = extractDisablePerformanceOperationsState(configChildElement);
                    } else if ("workerThreads".equals(configChildElement.getNodeName())) {
                        workerThreadCount = extractWorkerThreadCount(configChildElement);
                    }
                }
            } else if ("agents".equals(stubChildElement.getNodeName())) {
                agents = extractAgents(stubChildElement);
            } else if ("engine".equals(stubChildElement.getNodeName())) {
                // An <engine> element replaces the standard engine completely, even if it lists no
                // options.
                engine = extractEngine(stubChildElement);
            }
        }

        return new StubConfiguration(stubDefinition, inputTags, behaviourParameters, responseTimeConfiguration, disablePerformanceOptimisations, workerThreadCount, agents, engine);
    }

    /**
     * A tag without a value attribute gets a null value, which keeps it apart from value="" (an
     * empty string). A missing name becomes "". Children not named "tag" are skipped.
     */
    private List<InputTag> extractTags(Element tagsNode) {
        NodeList tagNodes = tagsNode.getChildNodes();
        List<InputTag> tags = new ArrayList<>(tagNodes.getLength());

        for (Element element : new DomUtils.ElementIterable(tagNodes)) {
            if ("tag".equals(element.getNodeName())) {
                String tagName = element.getAttribute("name");
                String tagValue = null;
                if (element.hasAttribute("value")) {
                    tagValue = element.getAttribute("value");
                }
                tags.add(new InputTag(tagName, tagValue));
            }
        }
        return tags;
    }

    /**
     * The distribution must match an enum constant name exactly, and a missing or unparsable
     * minimum drops the whole configuration. A bad or missing maximum becomes 0. For example,
     * distribution valid, minimum="100" and no maximum gives (distribution, 100, 0), while
     * minimum="" gives null.
     */
    private ResponseTimeConfiguration extractResponseTimeConfig(Element responseTimeElement) {
        String distributionString = responseTimeElement.getAttribute("distribution");
        String minimumString = responseTimeElement.getAttribute("minimum");
        String maximumString = responseTimeElement.getAttribute("maximum");

        ResponseTimeDistribution distribution = null;
        Long min = null;
        Long max = null;

        try {
            distribution = ResponseTimeDistribution.valueOf(distributionString);
        } catch (Exception e) {
            return null;
        }

        try {
            min = Long.valueOf(minimumString);
        } catch (NumberFormatException e) {
            return null;
        }

        try {
            max = Long.valueOf(maximumString);
        } catch (NumberFormatException e) {
            max = 0L;
        }

        return new ResponseTimeConfiguration(distribution, min, max);
    }

    private DisableStubPerformanceOptimisationState extractDisablePerformanceOperationsState(Element disablePerfOptimisationsElement) {
        String disabledStateString = disablePerfOptimisationsElement.getAttribute("disabled");
        // Only "true", in any letter case, disables the optimisations; a missing attribute gives
        // false.
        return new DisableStubPerformanceOptimisationState(Boolean.valueOf(disabledStateString));
    }

    private WorkerThreadCount extractWorkerThreadCount(Element workerCountElement) {
        String workerCountString = workerCountElement.getAttribute("count");
        // The count is passed as the raw attribute text, which is "" when absent; no number check
        // happens here.
        return new WorkerThreadCount(workerCountString);
    }

    /**
     * Package-private, unlike the other helpers. Keeps <agent> children in document order and
     * ignores other elements.
     */
    List<AgentSelection> extractAgents(Element agentsElement) {
        List<AgentSelection> agents = new LinkedList<>();

        for (Element agentElement : new DomUtils.ElementIterable(agentsElement)) {
            if ("agent".equals(agentElement.getNodeName())) {
                Integer count = extractAgentCount(agentElement);
                Set<String> attributes = extractAgentAttributes(agentElement);
                agents.add(new AgentSelection(count, attributes));
            }
        }
        return agents;
    }

    /**
     * A missing attribute comes back as "", which fails to parse and yields null, the same as a
     * non-numeric count; "3" yields 3.
     */
    private Integer extractAgentCount(Element agentElement) {
        String countString = agentElement.getAttribute("count");

        if (countString != null) {
            try {
                return Integer.parseInt(countString);
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Merges the values from every <attributes> block under the agent. Empty values are skipped
     * and duplicates collapse in the set, which also drops their order.
     */
    private Set<String> extractAgentAttributes(Element agentElement) {
        Set<String> attributes = new HashSet<>();

        for (Element attributesElement : new DomUtils.ElementIterable(agentElement)) {
            if ("attributes".equals(attributesElement.getNodeName())) {
                for (Element attributeElement : new DomUtils.ElementIterable(attributesElement)) {
                    if ("attribute".equals(attributeElement.getNodeName())) {
                        String attribute = attributeElement.getAttribute("value");
                        if (!"".equals(attribute)) {
                            attributes.add(attribute);
                        }
                    }
                }
            }
        }
        return attributes;
    }

    private Engine extractEngine(Element engineElement) {
        // True only for "true" in any letter case; a missing attribute means a shared engine.
        boolean dedicated = Boolean.valueOf(engineElement.getAttribute("dedicated"));
        List<String> jvmOptions = new LinkedList<>();

        for (Element engineElementChild : new DomUtils.ElementIterable(engineElement)) {
            if ("jvmOptions".equals(engineElementChild.getNodeName())) {
                for (Element jvmOptionsChild : new DomUtils.ElementIterable(engineElementChild)) {
                    if ("option".equals(jvmOptionsChild.getNodeName())) {
                        // Each option's full text content is taken as is, without trimming, and
                        // options keep their document order.
                        jvmOptions.add(jvmOptionsChild.getTextContent());
                    }
                }
            }
        }
        return new Engine(dedicated, jvmOptions);
    }
}
