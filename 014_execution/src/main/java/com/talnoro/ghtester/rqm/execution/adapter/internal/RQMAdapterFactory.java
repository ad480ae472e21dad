package com.talnoro.ghtester.rqm.execution.adapter.internal;

import com.greenhat.agent.external.ExternalAgent;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * An Adapter Factory. This factory will create an adapter for each &lt;rqm&gt; XML Element
 * under the root of the configuration - other XML elements are ignored.
 */
public class RQMAdapterFactory implements ExternalAgent {

    public static final String RQM_CONFIG_ELEMENT_NAME 	= "rqm";

    private final List<RQMAdapter> adapters = new ArrayList<RQMAdapter>();

    @Override
    public void init( Document config ) {

        final List<Element> elements = config.getRootElement().getChildren();

        for( Element element : elements ){

            // The element name is matched case-insensitively. Every matching element gets an
            // adapter, even a disabled one, which is then skipped by start and stop.
            if(RQM_CONFIG_ELEMENT_NAME.equalsIgnoreCase( element.getName())){

                RQMAdapter adapter = new RQMAdapter();
                adapter.init( element );
                adapters.add(adapter);
            }
        }
    }

    @Override
    public void start() throws InterruptedException {

        // Adapters start one at a time. start() waits until its server connects, so an unreachable
        // server holds back every later adapter.
        for( RQMAdapter adapter : adapters){

            adapter.start();
        }
    }

    @Override
    public void stop() throws Exception {

        for( RQMAdapter adapter : adapters){

            adapter.stop();
        }
    }
}
