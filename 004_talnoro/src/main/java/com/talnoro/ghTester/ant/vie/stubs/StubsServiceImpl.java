/*
 * Talks to a stub service under the server's rest/stubs/ path over HTTP, and turns the XML it gets
 * back into StubDefinition and StubInstance objects through their factories. The constructor fixes
 * the base URI and the query filters, which locateStubs turns into a search URL. startStub builds
 * a start-stub XML document from its optional arguments, where each helper adds a child only when
 * it has something to write, and posts it to the definition's href. The other calls work on the
 * hrefs that the returned objects carry, and getInstance, getInstances and stopInstance treat
 * status 404 or 412 as an absent result rather than an error.
 */
package com.talnoro.ghTester.ant.vie.stubs;

import com.talnoro.ghTester.ant.vie.DomUtils;
import com.talnoro.ghTester.ant.vie.HttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.net.URIBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class StubsServiceImpl implements StubsService {

    /**
     * A single client is shared by all calls; startStub and stopInstance set the username on it
     * just before their own request.
     */
    private final HttpClient client;

    private final URI baseURI;

    /**
     * Search filters for locateStubs; buildUri adds each non-null one as a query parameter, some
     * under shorter names (env, comp, op, id, stub).
     */
    private final String domain;
    private final String environment;
    private final String component;
    private final String operation;
    private final String operationId;
    private final String stubId;
    private final String name;
    private final String version;

    /**
     * One factory per service; each startStub call takes a fresh DocumentBuilder from it.
     */
    private final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

    public StubsServiceImpl( String serverUrl,
                             String domain,
                             String environment,
                             String component,
                             String operation,
                             String operationId,
                             String stubId,
                             String name,
                             String version,
                             VieHttpClient.SecurityToken securityToken ) throws URISyntaxException {
        this.client = new VieHttpClient( securityToken );
        // The trailing slash is needed because URI.resolve replaces the last path segment: a
        // server URL ending in /app becomes /app/ and resolves to /app/rest/stubs/, whereas
        // without the slash the result would be /rest/stubs/.
        String url = serverUrl;
        if( !url.endsWith( "/" ) ) {
            url += "/";
        }
        URI root = new URI( url );
        this.baseURI = root.resolve( "rest/stubs/" );
        this.domain = domain;
        this.environment = environment;
        this.component = component;
        this.operation = operation;
        this.operationId = operationId;
        this.stubId = stubId;
        this.name = name;
        this.version = version;
    }

    @Override
    public List< StubDefinition > locateStubs() throws IOException, VieHttpException, URISyntaxException, ParserConfigurationException, SAXException, TransformerException, ParseException {
        String queryURL = buildUri();
        String xml = this.client.get( queryURL );
        return StubDefinitionFactory.INSTANCE.createListFromXml( this.baseURI.toString(), xml );
    }


    @Override
    public List<StubInstance> startStub( StubDefinition stubDefinition,
                                         ResponseTimeConfiguration responseTime,
                                         DisableStubPerformanceOptimisationState disablePerformanceOptimisations,
                                         WorkerThreadCount workerThreadCount,
                                         Integer agentCount,
                                         List< String > attributes,
                                         boolean dedicatedEngine,
                                         List< String > dedicatedEngineJvmOptions,String username,
                                         boolean forceAll,
                                         Set< String > forceIf,
                                         Set< String > forceUnless, String offlineToken) throws URISyntaxException, IOException, VieHttpException, TransformerException, ParserConfigurationException, SAXException, ParseException {
        final DocumentBuilder docBuilder = this.documentBuilderFactory.newDocumentBuilder();
        final Document doc = docBuilder.newDocument();

        // Children are added in a fixed order of configuration, agents, engine, then force, and
        // the root is attached to the document only after all of them are built.
        final Element startStub = doc.createElement( "start-stub" );
        if( hasStubConfiguration( responseTime,disablePerformanceOptimisations,workerThreadCount) ) {
            writeStubConfiguration( doc, startStub, responseTime,disablePerformanceOptimisations, workerThreadCount );
        }

        Element agentsElement = createAgentsElement( agentCount, attributes, doc );
        if( agentsElement != null ) {
            startStub.appendChild( agentsElement );
        }

        Element engineElement = createEngineElement( dedicatedEngine, dedicatedEngineJvmOptions, doc );
        if( engineElement != null ) {
            startStub.appendChild( engineElement );
        }

        Element forceStartElement = createForceStartElement( forceAll, forceIf, forceUnless, doc );
        if( forceStartElement != null ) {
            startStub.appendChild( forceStartElement );
        }

        doc.appendChild( startStub );
        // Credentials are set on the shared client right before the post, so this request uses
        // this call's username.
        this.client.setCredentials( username );
        String postURL = stubDefinition.getHref();

        // The definition's href is both the post target and the base URL handed to the factory for
        // the returned instances.
        final String outputXML = this.client.post( postURL, DomUtils.toXML( doc ), buildStartStubHeaders(offlineToken) );
        return StubInstanceFactory.INSTANCE.instancesFromXML( postURL, outputXML );
    }

    /**
     * Returns a header map only when the token has non-whitespace text; a null, empty or blank
     * token gives null and no header is built.
     */
    private static final Map<String, String> buildStartStubHeaders(final String offlineToken) {
        if (offlineToken != null && !offlineToken.trim().isEmpty()) {
                final Map<String, String> headers = new HashMap<>();
                headers.put("x-secrets-authorization", offlineToken);
                return headers;
            }
        return null;
    }

    /**
     * Builds an agents element holding one agent, with a count attribute when agentCount is set
     * and an attributes child when the list is non-empty, and returns null when neither is given.
     * For example, count 3 and attributes [x] give an agent with count="3" and one attribute
     * element with value="x".
     */
    private Element createAgentsElement( final Integer agentCount, final List< String > attributes, final Document doc ) {
        Element attrs = null;
        if( attributes != null && !attributes.isEmpty() ) {
            attrs = doc.createElement( "attributes" );
            for( String attribute : attributes ) {
                Element attr = doc.createElement( "attribute" );
                attr.setAttribute( "value", attribute );
                attrs.appendChild( attr );
            }
        }

        if( attrs != null || agentCount != null ) {
            Element agents = doc.createElement( "agents" );
            Element agent = doc.createElement( "agent" );
            agents.appendChild( agent );

            if( agentCount != null ) {
                agent.setAttribute( "count", agentCount.toString() );
            }
            if( attrs != null ) {
                agent.appendChild( attrs );
            }
            return agents;
        }

        return null;
    }

	/**
	 * Returns null unless a dedicated engine is requested; then the engine element carries
	 * dedicated="true", plus one option element per non-null JVM option. A non-empty list that
	 * holds only nulls still adds an empty jvmOptions element.
	 */
	private Element createEngineElement( final boolean dedicatedEngine,
			final List<String> dedicatedEngineJvmOptions, final Document doc) {
		Element engineElement = null;
		if (dedicatedEngine) {
			engineElement = doc.createElement("engine");
			engineElement.setAttribute("dedicated", Boolean.TRUE.toString());

			if (dedicatedEngineJvmOptions != null && !dedicatedEngineJvmOptions.isEmpty()) {

        		Element jvmOptionsElement = doc.createElement("jvmOptions");

        		for (String jvmOption : dedicatedEngineJvmOptions) {
        			if (jvmOption != null) {
                		Element jvmOptionElement = doc.createElement("option");
                		jvmOptionElement.setTextContent(jvmOption);
                		jvmOptionsElement.appendChild(jvmOptionElement);
        			}
        		}

	    		engineElement.appendChild(jvmOptionsElement);
			}
		}
		return engineElement;
	}

    /**
     * True when at least one of the three settings is non-null, which is exactly when
     * writeStubConfiguration has something to write.
     */
    private boolean hasStubConfiguration( ResponseTimeConfiguration responseTime, DisableStubPerformanceOptimisationState disablePerformanceOptimisations, WorkerThreadCount workerThreadCount) {
        if (responseTime == null && disablePerformanceOptimisations == null && workerThreadCount == null) {
            return false;
        }

        return true;
    }

    private void writeStubConfiguration( Document doc, Element startStub, ResponseTimeConfiguration responseTime, DisableStubPerformanceOptimisationState disablePerformanceOptimisations, WorkerThreadCount workerThreadCount) {
        Element config = doc.createElement( "configuration" );
        startStub.appendChild( config );

        if( responseTime != null ) {
            Element responseTimeElement = doc.createElement( "response-time" );
            config.appendChild( responseTimeElement );
            // The distribution attribute is optional, but minimum and maximum are always written,
            // as String.valueOf of min and max.
            if( responseTime.distribution != null ) {
                responseTimeElement.setAttribute( "distribution", responseTime.distribution.name() );
            }
            responseTimeElement.setAttribute( "minimum", String.valueOf( responseTime.min ) );
            responseTimeElement.setAttribute( "maximum", String.valueOf( responseTime.max ) );
        }

        if( disablePerformanceOptimisations != null ) {
            Element disablePerformanceOptimisatiosElement = doc.createElement("performanceOptimisations");
            disablePerformanceOptimisatiosElement.setAttribute("disabled", String.valueOf(disablePerformanceOptimisations.areOptimisationsDisabled()));
            config.appendChild(disablePerformanceOptimisatiosElement);
        }

        if( workerThreadCount != null ) {
            Element workerThreadCountElement = doc.createElement("workerThreads");
            // The count text goes into the attribute exactly as stored, without being parsed here.
            workerThreadCountElement.setAttribute("count", workerThreadCount.getCount());
            config.appendChild( workerThreadCountElement );
        }
    }


    /**
     * Returns a force element when forceAll is true or either set is non-empty, and null
     * otherwise; forceAll alone gives a bare force element with no attribute.
     */
    private Element createForceStartElement( final boolean forceAll,
                                             final Set< String > forceIf,
                                             final Set< String > forceUnless,
                                             final Document doc ) {
        Element forceStartElement = null;
        if( forceAll || !forceIf.isEmpty() || !forceUnless.isEmpty() ) {
            forceStartElement = doc.createElement( "force" );

            if( !forceIf.isEmpty() || !forceUnless.isEmpty() ) {
                String attributeName;
                Collection< String > attributeValues;
                // Only one condition attribute is written: a non-empty forceIf wins and
                // forceUnless is then ignored. The values are joined with single spaces in the
                // set's iteration order, so the set {a, b} gives if="a b".
                if( !forceIf.isEmpty() ) {
                    attributeName = "if";
                    attributeValues = forceIf;
                } else {
                    attributeName = "unless";
                    attributeValues = forceUnless;
                }
                StringBuilder sb = new StringBuilder();
                Iterator< String > valuesIterator = attributeValues.iterator();
                while( valuesIterator.hasNext() ) {
                    sb.append( valuesIterator.next() );
                    if( valuesIterator.hasNext() ) {
                        sb.append( ' ' );
                    }
                }
                forceStartElement.setAttribute( attributeName, sb.toString() );
            }
        }
        return forceStartElement;
    }


    @Override
    public StubInstance getInstance( StubInstance instance ) throws IOException, VieHttpException, URISyntaxException, ParserConfigurationException, SAXException, TransformerException, ParseException {
        String url = instance.getHref();
        try {
            final String xml = this.client.get( url );
            return new StubInstance( instance, xml );

        } catch( VieHttpException e ) {
            // A 404 or 412 status makes the instance count as absent, so null is returned; any
            // other error is rethrown.
            if( e.getStatus() == 404 || e.getStatus() == 412 ) {
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public List< StubInstance > getInstances( StubDefinition stubDef ) throws IOException, URISyntaxException, VieHttpException, TransformerException, ParserConfigurationException, SAXException, ParseException {
        String stubDefUrl = stubDef.getHref();
        // The href is used directly as a prefix, so a definition href ending in / gives
        // .../instances/; that same URL is the base handed to the factory.
        String stubInstancesUrl = stubDefUrl + "instances/";
        try {
            final String xml = this.client.get( stubInstancesUrl );
            return StubInstanceFactory.INSTANCE.listFromXML( stubInstancesUrl, xml );

        } catch( VieHttpException e ) {
            if( e.getStatus() == 404 || e.getStatus() == 412 ) {
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public void stopInstance( StubInstance instance, String username ) throws IOException, VieHttpException, ParseException {
        final String url = instance.getHref();
        try {
            this.client.setCredentials( username );
            this.client.delete( url, null );
        } catch( VieHttpException e ) {
            // A 404 or 412 answer ends the stop quietly, while any other status is rethrown to the
            // caller.
            if( e.getStatus() != 404 && e.getStatus() != 412 ) {
                throw e;
            }
        }
    }

    /**
     * The domain parameter is added every time, and each other filter appears only when it is set;
     * parameters follow this fixed order with operationId last.
     */
    private String buildUri() throws URISyntaxException {
        URIBuilder builder = new URIBuilder(this.baseURI );
        builder.addParameter( "domain", this.domain );

        if( this.environment != null ) {
            builder.addParameter( "env", this.environment );
        }
        if( this.component != null ) {
            builder.addParameter( "comp", this.component );
        }
        if( this.operation != null ) {
            builder.addParameter( "op", this.operation );
        }
        if( this.stubId != null ) {
            builder.addParameter( "id", this.stubId );
        }
        if( this.name != null ) {
            builder.addParameter( "stub", this.name );
        }
        if( this.version != null ) {
            builder.addParameter( "version", this.version );
        }
        if( this.operationId != null ) {
            builder.addParameter( "operationId", this.operationId );
        }
        return builder.build().toString();
    }

}
