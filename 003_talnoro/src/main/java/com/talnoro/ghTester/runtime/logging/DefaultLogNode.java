package com.talnoro.ghTester.runtime.logging;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.config.SimpleXMLConfig;

import java.util.concurrent.Future;

import nu.xom.Element;
import nu.xom.Node;

/**
 * An object representing a node in the test result tree.
 */
public interface DefaultLogNode {

    /**
     * @return the element of this node
     */
    TextNode getElement();

    /**
     * Saves an attribute for this object.
     *
     * @param attributeName - The name
     * @param description - The value
     * @return this node
     */
    DefaultLogNode setAttribute(String attributeName, String description);

    /**
     * Appends the saved state of a message as a child element.
     *
     * @param message - The message
     */
    default   void add(A3Message message) {
	    // A null message is ignored. A conversion failure is printed and swallowed, so nothing is
	    // appended.
	    if (message != null) {
		    SimpleXMLConfig config = new SimpleXMLConfig();
		    message.saveState(config, true);
	
		    try {
		    	Element e = config.toXOM();
		    	if (e != null ) { 
		    		appendChild(e);
		    	}
		    }catch (Exception ex) {
		    	ex.printStackTrace();
		    }
	    }
    }

    /**
     * @return the end time
     */
    long getEndTimestamp();

    /**
     * @return the start time
     */
    long getStartTimestamp();

    /**
     * @return the duration, or 0 if the node has not ended
     */
    default long getDuration() {
        // An end timestamp of 0 means the node has not ended. Start 1000 and end 1250 give 250.
        return getEndTimestamp() != 0 ? getEndTimestamp() - getStartTimestamp() : 0;
    }

    /**
     * Ends an executing node object and marks it as completed at the current time.
     */
    void end();

    /**
     * Ends an executing node object and marks it as completed at the given time.
     * 
     * @param timestamp the time when this node ended
     */
    void end(long timestamp);

    /**
     * Ends this node.
     *
     * @return null by default
     */
    default Future<Object> endWithReference() {
        
        // Ends at the current time; callers must handle the null result.
        end();
        
        return null;
    }

    /**
     * Saves the iteration status for this object.
     *
     * @param status - The status
     */
    default void setStatus(String status) {
        // Always stored under "iterationStatus", whatever the node kind.
        setAttribute("iterationStatus", status);
    }

    /**
     * Creates a text node and appends it to this node.
     *
     * @param nodeName - The node name
     * @param text - The node text
     * @return the TextNode
     */
    default TextNode createNode(String nodeName, String text) {
        TextNode node = new TextNode(nodeName, text);
        appendChild(node);
        return node;
    }

    /**
     * This Node is the XOM type, not the engine node.
     */
    void appendChild(Node node);

	void appendChild(DefaultLogNode obj);
  
}
