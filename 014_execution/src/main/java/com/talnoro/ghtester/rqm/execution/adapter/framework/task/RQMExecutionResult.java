/*
 * Builds a new execution result document for one finished run. The constructor takes timings and
 * status from a Result and the result URL, plus item ids for keyword tasks, from the task; init
 * then creates the root with state, start and end times. Setters append href links and output
 * variables to that root, and the document is serialized to the task's result URL through the
 * RQMResource methods. Resource state starts as NEW and becomes EXISTS once onSaved is called.
 */
package com.talnoro.ghtester.rqm.execution.adapter.framework.task;

import com.talnoro.ghtester.rqm.common.RQMResource;
import com.talnoro.ghtester.rqm.common.RQMResourceState;
import com.talnoro.ghtester.rqm.common.util.XomUtils;
import com.talnoro.ghtester.rqm.execution.adapter.framework.Result;
import com.talnoro.ghtester.rqm.execution.adapter.framework.ResultState;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;

public class RQMExecutionResult implements RQMResource {

    /**
     * Not final because init, not the constructor body, creates it.
     */
    private Document             document;
    private final long           startTime;
    private final long           endTime;
    /**
     * Outcome of the test run, written as the state element; it is separate from resourceState,
     * which tracks whether this result has been saved.
     */
    private final ResultState    state;
    private RQMResourceState     resourceState;
    private final String         resultURL;
    private String               resultItemId;
    private String               stepResultItemId;

    public RQMExecutionResult( Result result, RQMAdapterTask task ) {
        this.startTime = result.getStartTime();
        this.endTime = result.getEndTime();
        this.state = result.getStatus();
        this.resourceState = RQMResourceState.NEW;
        // Read eagerly, so the task must carry a resultURL element here or construction throws; it
        // becomes getPath.
        this.resultURL = task.getResultURL();
        // Only keyword tasks copy item ids; for other tasks both stay null and init leaves those
        // elements out.
        if (task.isKeyword()) {
            this.resultItemId = task.getResultItemId();
            this.stepResultItemId = task.getStepResultItemId();
        }
        // Must run last, because init reads the fields set above.
        init();
    }

    private void init() {
        Element root = new Element( "executionresult", RQMResource.QUALITY_MANAGER.getUri() );
        root.addNamespaceDeclaration( RQMResource.QUALITY_MANAGER.getPrefix(), RQMResource.QUALITY_MANAGER.getUri() );
        root.addNamespaceDeclaration( RQMResource.JZALM_NAMESPACE.getPrefix(), RQMResource.JZALM_NAMESPACE.getUri() );
        root.addNamespaceDeclaration( RQMResource.QM_RESULT_NAMESPACE.getPrefix(), RQMResource.QM_RESULT_NAMESPACE.getUri() );
        document = new Document( root );

        // Child order is fixed here as state, starttime, endtime, then any item ids; later setters
        // append after them.
        root.appendChild( XomUtils.createSimpleChild( "state", RQMResource.JZALM_NAMESPACE.getUri(), state.getStringValue() ) );
        root.appendChild( XomUtils.createSimpleChild( "starttime", RQMResource.QM_RESULT_NAMESPACE.getUri(), String.valueOf( startTime ) ));
        root.appendChild( XomUtils.createSimpleChild( "endtime", RQMResource.QM_RESULT_NAMESPACE.getUri(), String.valueOf( endTime ) ));
        if (resultItemId != null) {
            root.appendChild( XomUtils.createSimpleChild( "resultItemId", RQMResource.QM_RESULT_NAMESPACE.getUri(), resultItemId ) );
        }
        if (stepResultItemId != null) {
            root.appendChild( XomUtils.createSimpleChild( "stepResultItemId", RQMResource.QM_RESULT_NAMESPACE.getUri(), stepResultItemId ) );
        }
    }

    /**
     * Each setter call appends a new element, so calling one twice yields two links of that kind.
     */
    public void setExecutionWorkItem(String executionWorkItem) {
        Element element = new Element( "executionworkitem", RQMResource.QUALITY_MANAGER.getUri() );
        element.addAttribute( new Attribute( "href", executionWorkItem ) );
        document.getRootElement().appendChild( element );
    }

    public void setAttachment(String attachmentURL) {
        Element element = new Element( "attachment", RQMResource.QUALITY_MANAGER.getUri() );
        element.addAttribute( new Attribute( "href", attachmentURL ) );
        document.getRootElement().appendChild( element );
    }

    public void setRemoteScriptURL(String remoteScriptURL) {
        Element element = new Element( "remotescript", RQMResource.QUALITY_MANAGER.getUri() );
        element.addAttribute( new Attribute( "href", remoteScriptURL ) );
        document.getRootElement().appendChild( element );
    }

    public void setOutputProperties(final Properties outputProperties) {
        // The variables element is appended even when there are no properties, giving an empty
        // block.
        Element elem = new Element( QM_VARIABLES, QUALITY_MANAGER.getUri() );
        if (!outputProperties.isEmpty()) {
            for (String outputProperty: outputProperties.stringPropertyNames()) {
                Element variable = new Element( QM_VARIABLE, QUALITY_MANAGER.getUri() );
                Element name = new Element( QM_VAR_NAME, QUALITY_MANAGER.getUri() );
                name.appendChild( outputProperty );
                Element value = new Element( QM_VAR_VALUE, QUALITY_MANAGER.getUri() );
                value.appendChild( (String) outputProperties.get( outputProperty ) );
                variable.appendChild( name );
                variable.appendChild( value );
                elem.appendChild( variable );
            }
        }
        document.getRootElement().appendChild( elem );
    }

    @Override
    public String getPath() {
        return resultURL;
    }

    @Override
    public boolean isCustomPathRequired() {
        return true;
    }

    @Override
    public void writeData( OutputStream baos ) throws IOException {
        new Serializer( baos ).write( this.document );
    }

    @Override
    public Map<String, String> getCustomHeaderValues() {
        return null;
    }

    @Override
    public RQMResourceState getState() {
        return this.resourceState;
    }

    public void onSaved() {
        // Only moves the state from NEW to EXISTS; the document is unchanged.
        this.resourceState = RQMResourceState.EXISTS;
    }
}
