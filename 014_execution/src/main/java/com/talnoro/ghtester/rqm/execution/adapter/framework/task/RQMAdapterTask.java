/*
 * Wraps one adapter task as a XOM document that is both read and edited. Getters pull project,
 * test, environment, state and link values out of the root's direct children, and setters rewrite
 * or append text children in place so that writeData can serialize the updated task back. Input
 * parameters come either from the quality manager variables block or from numbered key/value
 * elements. Reading them also records each variable element, so setOutputProperties can later
 * overwrite values in those same elements. Call getInputParameters before setOutputProperties;
 * otherwise each output property is treated as a new variable instead of updating an existing one.
 */
package com.talnoro.ghtester.rqm.execution.adapter.framework.task;

import com.talnoro.ghtester.rqm.common.RQMResource;
import com.talnoro.ghtester.rqm.common.RQMResourceState;
import com.talnoro.ghtester.rqm.common.util.XomUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Serializer;
import nu.xom.Text;

public class RQMAdapterTask implements RQMResource {
    /**
     * The parsed task; every setter edits this tree in place, and writeData and getXML emit
     * whatever state it holds at that moment.
     */
    private final Document                   document;
    /**
     * Maps a variable name to its variable element and is filled only by getRQMInputParameters;
     * setOutputProperty uses it to tell existing variables from new ones. A later variable with
     * the same name replaces an earlier entry.
     */
    private final Map<String, Element>       mapVariablesToElements = new HashMap<String, Element>();

    public RQMAdapterTask(Document document) {
        this.document = document;
    }

    public String getProjectName() {
        // The ght* getters all go through findElementData, so they match on local name in any
        // namespace and return null when the element is absent.
        return findElementData( "ghtProject" );
    }

    public String getProjectId() {
        return findElementData( "ghtProjectId" );
    }

    public String getTestPath() {
        return findElementData( "ghtTestPath" );
    }

    public String getTestId() {
        return findElementData( "ghtTestId" );
    }

    public String getTestEnvironment() {
        return findElementData( "ghtEnvironment" );
    }

    public String getTestEnvironmentId() {
        return findElementData( "ghtEnvironmentId" );
    }

    /**
     * Returns the task's input parameters. When a version element is present only the
     * RQM variables are used; otherwise the numbered key/value elements are read first
     * and the RQM variables are added on top.
     */
    public Map<String, String> getInputParameters() {
        Map<String, String> inputParameters = new HashMap<String, String>();

        // The RQM variables are read before the version check so that mapVariablesToElements is
        // filled on both paths.
        String ghtVersion = findElementData( "ghtVersion" );
        Map<String, String> rqmInputParameters = getRQMInputParameters();

        // Any non-empty version value, even one of only spaces, selects the variables-only path
        // and ignores ghtInputCount.
        if( ghtVersion != null && !ghtVersion.isEmpty() ) {
            return rqmInputParameters;
        }

        String inputCountString = findElementData( "ghtInputCount" );
        // A missing or blank count becomes "0", so the loop below does not run; a non-numeric
        // count makes Integer.valueOf throw NumberFormatException.
        inputCountString = inputCountString != null && !inputCountString.trim().isEmpty() ? inputCountString.trim() : "0";
        int inputCount = Integer.valueOf( inputCountString );
        // Keys are numbered from 1 up to the count inclusive: a count of " 2 " is trimmed to "2"
        // and reads ghtKey1/ghtValue1 and ghtKey2/ghtValue2. A missing key or value element puts
        // null into the map.
        for( int i = 1; i <= inputCount; i++ ) {
            String name = findElementData("ghtKey" + i );
            String value = findElementData("ghtValue" + i );
            inputParameters.put( name, value );
        }
        // Applied last, so an RQM variable with the same name as a numbered key wins.
        inputParameters.putAll( rqmInputParameters );

        return inputParameters;
    }

    /**
     * Reads each child of the first quality manager variables element as a name/value pair, using
     * its first name and first value child and an empty string where either is missing; with no
     * variables element the map is empty. Duplicate names keep the last value.
     */
    private Map<String, String> getRQMInputParameters() {
        Map<String, String> resultMap = new HashMap<String, String>();

        Elements variablesElements = document.getRootElement().getChildElements( "variables", RQMResource.QUALITY_MANAGER.getUri() );
        Element variablesElement = variablesElements.size() > 0 ? variablesElements.get( 0 ) : null;
        if( variablesElement != null ) {
            Elements childElements = variablesElement.getChildElements();
            for( int i = 0; i < childElements.size(); i++ ) {
                Element next = childElements.get( i );
                Elements nameElements = next.getChildElements( "name", RQMResource.QUALITY_MANAGER.getUri() );
                Element nameElement = nameElements.size() > 0 ? nameElements.get( 0 ) : null;
                String nameString = "";
                if( nameElement != null ) {
                    nameString = nameElement.getValue();
                }
                Element valueElement = null;
                Elements valueElements = next.getChildElements( "value", RQMResource.QUALITY_MANAGER.getUri() );
                if( valueElements.size() > 0 ) {
                    valueElement = valueElements.get( 0 );
                }
                String valueString = "";
                if( valueElement != null ) {
                    valueString = valueElement.getValue();
                }
                resultMap.put( nameString, valueString );
                // Keeping the element itself lets setOutputProperty replace this variable's value
                // later without searching the tree again.
                mapVariablesToElements.put( nameString, next );
            }
            return resultMap;
        }
        return resultMap;
    }

    /**
     * Scans only the root's direct children in document order and returns the string value of the
     * first whose local name matches, ignoring namespace; null when none matches.
     */
    private String findElementData(String elementName) {
        Elements els = document.getRootElement().getChildElements();
        for( int k = 0; k < els.size(); k++ ) {
            Element e = els.get( k );
            if( e.getLocalName().equals( elementName ) ) {
                return e.getValue();
            }
        }
        return null;
    }

    public String getTaskId() {
        String taskId = null;
        Elements els = document.getRootElement().getChildElements( "identifier", RQMResource.DUBLIN_CORE.getUri() );
        if( els != null && els.size() > 0 ) {
            Element e = els.get( 0 );
            taskId = e.getValue();
        }
        return taskId;
    }

    public String getURL() {
        // The href of the first adapter-namespace task element is the task's own URL and also
        // serves as getPath.
        Elements els = document.getRootElement().getChildElements( "task", RQMResource.QMADAPTER_NAMESPACE.getUri() );
        if( els != null && els.size() > 0 ) {
            Element e = els.get( 0 );
            return e.getAttributeValue( "href" );
        }
        return null;
    }

    public String getXML() {
        return document.toXML();
    }

    public String getTaskState() {
        // Expects the state element to exist and its first child to be a text node; otherwise get
        // or the cast throws.
        Element state = document.getRootElement().getChildElements( "state", RQMResource.JZALM_NAMESPACE.getUri() ).get( 0 );
        return ((Text) state.getChild( 0 )).getValue();
    }

    public String getExecutionWorkItem() {
        // Like getRemoteScriptURL and getResultURL, this reads the first matching element without
        // checking and throws IndexOutOfBoundsException when it is absent.
        Element element = document.getRootElement().getChildElements( "executionworkitem", RQMResource.QUALITY_MANAGER.getUri() ).get(0);
        return element.getAttributeValue( "href" );
    }

    public String getRemoteScriptURL() {
        Element element = document.getRootElement().getChildElements( "remotescript", RQMResource.QUALITY_MANAGER.getUri() ).get(0);
        return element.getAttributeValue( "href" );
    }

    public String getSuiteLogURL() {
        // Unlike the neighbouring link getters, this returns null when there is no test suite log
        // element or it lacks an href.
        Elements elements = document.getRootElement().getChildElements("testsuitelog", RQMResource.QUALITY_MANAGER.getUri());
        if(elements != null && elements.size() > 0){
            Element element = elements.get(0);
            if(element != null && element.getAttribute("href") != null){
                return element.getAttributeValue( "href" );
            }
        }
        return null;
    }

    public String getResultURL() {
        Element element = document.getRootElement().getChildElements( "resultURL", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri() ).get(0);
        return element.getAttributeValue( "href" );
    }

    public boolean isCancelled() {
        // True only when TaskState maps the raw state string to Cancelled; every other state gives
        // false.
        String stateValue = getTaskState();
        if( stateValue != null ) {
            TaskState state = TaskState.getFromStateString( stateValue );
            if( TaskState.Cancelled.equals( state ) ) {
                return true;
            }
        }
        return false;
    }

    public boolean isTaken() {
        // The taken text must be exactly "true" or "false"; any other text, including surrounding
        // spaces, raises IllegalStateException.
        Element taken = document.getRootElement().getChildElements( "taken", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri() ).get( 0 );
        String takenValue = ((Text) taken.getChild( 0 )).getValue();
        if( "false".equals( takenValue ) ) {
            return false;
        } else if( "true".equals( takenValue ) ) {
            return true;
        } else {
            throw new IllegalStateException( "bad 'taken' string: " + takenValue );
        }
    }

    public void setTaken() {
        // Only rewrites the existing text to "true"; a taken element with a text child must
        // already be present.
        Element existing = document.getRootElement().getChildElements( "taken", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri() ).get( 0 );
        ((Text) existing.getChild( 0 )).setValue( "true" );
    }

    /**
     * Writes percent to progress and code to statusCode. For example, setProgress(100, 0) stores
     * "100", moves the state to the complete request state, and sets or creates statusCode as "0".
     * Values other than 100 leave the state alone.
     */
    public void setProgress(int percent, int code) {
        Element existing = document.getRootElement().getChildElements( "progress", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri() ).get( 0 );
        ((Text) existing.getChild( 0 )).setValue( String.valueOf( percent ) );
        if (percent == 100) {
            setState("com.ibm.rqm.executionframework.common.requeststate.complete");
        }
        // statusCode may be absent in the received task, so it is created on first use and updated
        // after that.
        Elements els = document.getRootElement().getChildElements( "statusCode", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri() );
        if( els != null && els.size() > 0 ) {
            Element e = els.get( 0 );
            ((Text)e.getChild(0)).setValue(String.valueOf(code));
        } else {
            Element element = XomUtils.createSimpleChild("statusCode", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri(), String.valueOf(code));
            document.getRootElement().appendChild( element );
        }
    }

    /**
     * Overwrites the same text node that getTaskState reads.
     */
    private void setState(String stateString) {
        Element existing = document.getRootElement().getChildElements( "state", RQMResource.JZALM_NAMESPACE.getUri() ).get( 0 );
        ((Text) existing.getChild( 0 )).setValue( stateString );
    }

    /**
     * A null message removes the first message element instead of writing null text; a non-null
     * one updates the existing text or appends a new message element.
     */
    public void setMessage(String message) {
        if (message == null) {
            Elements els = document.getRootElement().getChildElements("message", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri());
            if( els != null && els.size() > 0 ) {
                document.getRootElement().removeChild(els.get(0));
            }
        } else {
            Elements els = document.getRootElement().getChildElements("message", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri());
            if (els != null && els.size() > 0) {
                Element e = els.get(0);
                ((Text)e.getChild(0)).setValue(message);
            } else {
                Element element = XomUtils.createSimpleChild("message", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri(), message);
                document.getRootElement().appendChild(element);
            }
        }
    }

    /**
     * Copies both ids from a parsed result entry into this task through the update-or-append
     * setters below.
     */
    public void updateResult( RQMExecutionResultEntry entry ) {
        String id = entry.getResultId();
        String resultItemId = entry.getResultItemId();
        setResultId (id);
        setResultItemId(resultItemId);
    }

    public String getResultItemId() {
        String resultItemId = null;
        // Returns null when absent; RQMExecutionResult reads this and getStepResultItemId for
        // keyword tasks.
        Elements els = document.getRootElement().getChildElements( "resultItemId", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri() );
        if( els != null && els.size() > 0 ) {
            Element e = els.get( 0 );
            resultItemId = e.getValue();
        }
        return resultItemId;
    }

    /**
     * Update-or-append: the first existing element's text is replaced, otherwise a new
     * adapter-namespace element is appended to the root. setResultId follows the same rule.
     */
    public void setResultItemId(String resultItemId) {
        Elements els = document.getRootElement().getChildElements( "resultItemId", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri() );
        if( els != null && els.size() > 0 ) {
            Element e = els.get( 0 );
            ((Text) e.getChild(0)).setValue( resultItemId );
        } else {
            Element element = XomUtils.createSimpleChild("resultItemId", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri(), resultItemId);
            document.getRootElement().appendChild( element );
        }
    }

    public String getStepResultItemId(){
        String stepResultItemId = null;
        Elements els = document.getRootElement().getChildElements( "stepResultItemId", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri() );
        if( els != null && els.size() > 0 ) {
            Element e = els.get( 0 );
            stepResultItemId = e.getValue();
        }
        return stepResultItemId;
    }

    public void setResultId(String id) {
        Elements els = document.getRootElement().getChildElements( "resultId", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri() );
        if( els != null && els.size() > 0 ) {
            Element e = els.get( 0 );
            ((Text) e.getChild(0)).setValue( id );
        } else {
            Element element = XomUtils.createSimpleChild("resultId", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri(), id);
            document.getRootElement().appendChild( element );
        }
    }

    public void setOutputProperties(final Properties outputProperties) {
        if (!outputProperties.isEmpty()) {
            // Names come from stringPropertyNames, so each name is handled once per call.
            for (String outputProperty: outputProperties.stringPropertyNames()) {
                setOutputProperty( outputProperty, outputProperties.getProperty( outputProperty ) );
            }
        }
    }

    private void setOutputProperty(String name, String value) {
        // A name recorded by getRQMInputParameters updates that variable; its value children are
        // cleared first so the new value replaces the old one rather than being added to it.
        if (mapVariablesToElements.containsKey( name )) {
            Element existingElement = mapVariablesToElements.get( name );
            Element valueElement = null;
            Elements valueElements = existingElement.getChildElements( "value", RQMResource.QUALITY_MANAGER.getUri() );
            if (valueElements.size() > 0) {
                valueElement = valueElements.get( 0 );
                valueElement.removeChildren();
            } else {
                valueElement = new Element( "value", RQMResource.QUALITY_MANAGER.getUri() );
                existingElement.appendChild( valueElement );
            }
            valueElement.appendChild( value );
        } else {
            // A new name becomes a new variable appended to the first variables element; with no
            // variables element the property is not written. New variables are not added to
            // mapVariablesToElements.
            Elements variablesElements = document.getRootElement().getChildElements( "variables", RQMResource.QUALITY_MANAGER.getUri() );
            if (variablesElements.size() > 0) {
                Element variablesElement = variablesElements.get( 0 );
                Element newVariableElement = new Element( "variable", RQMResource.QUALITY_MANAGER.getUri() );
                Element nameElement = new Element( "name", RQMResource.QUALITY_MANAGER.getUri() );
                nameElement.appendChild( name );
                Element valueElement = new Element( "value", RQMResource.QUALITY_MANAGER.getUri() );
                valueElement.appendChild( value );
                newVariableElement.appendChild( nameElement );
                newVariableElement.appendChild( valueElement );
                variablesElement.appendChild( newVariableElement );
            }
        }
    }

    public boolean isKeyword() {
        // An absent element, or any text other than exactly "true", means false.
        Elements childElements = document.getRootElement().getChildElements("isKeyword", RQMResource.QMADAPTER_TASK_NAMESPACE.getUri());
        if (childElements.size() == 0) {
            return false;
        }
        Element isKeywordElement = childElements.get(0);
        String isKeywordValue = isKeywordElement.getValue();
        if ("true".equals(isKeywordValue)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getPath() {
        // The resource is saved at the task's own URL.
        return getURL();
    }

    @Override
    public boolean isCustomPathRequired() {
        return true;
    }

    @Override
    public void writeData( OutputStream os ) throws IOException {
        // Serializes the whole current document, including every in-place change made through the
        // setters.
        new Serializer( os ).write( this.document );
    }

    @Override
    public Map<String, String> getCustomHeaderValues() {
        return null;
    }

    @Override
    public RQMResourceState getState() {
        // A task is always reported as EXISTS, so onSaved has no state to change.
        return RQMResourceState.EXISTS;
    }

    public void onSaved() {
    }
}
