/*
 * Models one logged step as a span that owns an XML element built at construction, a start time
 * and an end time in milliseconds. Child spans and raw nodes are appended under that element to
 * build a nested log tree, and getText serializes the whole subtree. The end time can be set only
 * once, so the first close wins. NULL stands in where there is no real span; subclasses supply
 * setAttribute and the remaining log-node behaviour.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.ibm.icu.text.MessageFormat;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import nu.xom.Element;
import nu.xom.Node;

/**
 * This class provides a unified view on the related model concepts, provided by
 * different tracers.
 *
 */
public abstract class SpanAdapter implements DefaultLogNode {
    
    /**
     * Zero means the span is still open; end(long) writes it only while it is zero, so later calls
     * cannot move the end time.
     */
    private   long             m_endTime = 0;
    /**
     * Set from the wall clock in the action-based constructor or from the caller in the named one;
     * zero for NULL.
     */
    private final long         m_startTime;
    /**
     * Null only in NULL, which overrides every method that reads this field directly.
     */
    private final TextNode element;
	protected final IApplicationItem resource;
    /**
     * Placeholder span. Mutators do nothing; timestamps, duration and text are zero or empty;
     * endWithReference returns null. createNode and getElement log a warning and return a new
     * unattached node each time.
     */
    public static final SpanAdapter NULL = new SpanAdapter() {

        @Override
        public SpanAdapter setAttribute(String key, String value) {
            return this; // no-op
        }

        @Override
        public void add(A3Message message) {
        }

        @Override
        public void setStatus(String string) {
        }

        @Override
        public TextNode createNode(String name, String textIfAny) {
            // The supplier form formats the message only when WARNING is loggable.
            Logger.getLogger(SpanAdapter.class.getName()).warning(() -> MessageFormat.format("NULL SpanAdapter creating node: name={0}, text={1}", name, textIfAny));
            return new TextNode(name, textIfAny);
        }

        @Override
        public long getDuration() {
            return 0;
        }

        @Override
        public Future<Object> endWithReference() {
            return null;
        }

        @Override
        public long getEndTimestamp() {
            return 0;
        }

        @Override
        public long getStartTimestamp() {
            return 0;
        }

        @Override
        public String getText() {
            return "";
        }

        @Override
        public TextNode getElement() {
            Logger.getLogger(SpanAdapter.class.getName()).warning("NULL SpanAdapter creating Element");
            return new TextNode("For_NULL_SpanAdapter");
        }

        @Override
        public void appendChild(DefaultLogNode logNode) {
        }
        
        @Override
        public void appendChild(Node child) {
        }

        @Override
        public void end(long timestamp) {
        }
        
    };

    /**
     * Reserved for NULL, so every field stays null or zero.
     */
    private SpanAdapter() {
        this.element = null;
        this.resource = null;
        this.m_startTime = 0;
    }

    /**
     * Derives the application item and reporting tag replacer from the task; a null task gives
     * null for both before delegating.
     */
    SpanAdapter(com.talnoro.ghTester.engine.Node<?> node, TestTask testTask, ActionDefinitionDescriptor actionDefinition) {
        this(node, getApplicationItem(testTask), getTagReplacer(testTask), actionDefinition);
    }
    
    /**
     * Builds an element named by the action's log type, carrying technical and business
     * description attributes.
     */
    SpanAdapter(com.talnoro.ghTester.engine.Node<?> node, IApplicationItem resource, TagReplacer tagReplacer, ActionDefinitionDescriptor actionDefinition) {
    	this.resource = resource;
    	
    	m_startTime = System.currentTimeMillis();
    	
		String resolvedTechnical;
		// Without a replacer, the technical description is logged with its tags unresolved.
		if (tagReplacer == null) {
			resolvedTechnical = actionDefinition.getTechnicalDescription();
		} 
		else {
			String s = actionDefinition.getTechnicalDescription();
			try {
				// A missing tag throws TagNotFoundException, so s keeps the raw description
				// instead of a partial result.
				s = String.valueOf(tagReplacer.processTaggedString(s));
			} 
			catch (TagNotFoundException e) {
				// leave the description unresolved
			}
			resolvedTechnical = s;
		}
		
        element = new TextNode(actionDefinition.getLogType());

        // TextNode.addAttribute drops null values and base64-prefixes values XML cannot hold.
        element.addAttribute("technical", resolvedTechnical);
        element.addAttribute("business", actionDefinition.getBusinessDescription());
    }

    /**
     * Used when the caller already knows the start time; no description attributes are added.
     */
    SpanAdapter(com.talnoro.ghTester.engine.Node<?> node, IApplicationItem resource, String name, long startTime) {
    	this.m_startTime = startTime;
        this.resource = resource;
        element = new TextNode(name);
    }
    
    public abstract SpanAdapter setAttribute(String key, String value);
            
    private static IApplicationItem getApplicationItem(TestTask task) {
        if (task != null) {
            return task.getApplicationItem();
        }
        return null;
    }
    
    private static TagReplacer getTagReplacer(TestTask testTask) {
        // Only a null task is handled; a non-null task must have a context.
        TagReplacer tagReplacer = testTask != null ? testTask.getContext().getReportingTagReplacer() : null;
        return tagReplacer;
    }

    @Override
    public long getEndTimestamp() {
        return m_endTime;
    }

    @Override
    public long getStartTimestamp() {
        return m_startTime;
    }

    /**
     * Includes every child appended so far.
     */
    public String getText() {
        return element.toXML();
    }

    public TextNode getElement() {
        return element;
    }

    /**
     * Moves the child's own element into this tree; XOM refuses a node that already has a parent.
     */
    public void appendChild(DefaultLogNode logNode) {
        element.appendChild(logNode.getElement());
    }

    public void appendChild(Node child) {
        element.appendChild(child);
    }
    
    /**
     * End(close) the current span
     */
    public final void end() {
    	end(System.currentTimeMillis());
    }
    
    @Override
    public void end(long endTime) {
        if(m_endTime == 0) {
            this.m_endTime = endTime;
        }
    }

    /**
     * TimeUnit saturates instead of overflowing; for example 1500 ms gives 1,500,000,000 ns.
     */
    public static long ms2ns(long ms) {
        return TimeUnit.MILLISECONDS.toNanos(ms);
    }

    /**
     * Inspects only the first child element. If it has the searched name, it is removed whole;
     * otherwise the first match is removed from each of its children. For example, removing x from
     * <a><b><x/><y><x/></y></b></a> leaves <a><b><x/><y/></b></a>. Only grandchildren are removed,
     * so the loop indices stay valid.
     */
    public void removeElement(String searchedElement) {
        if (getElement().getChildCount() != 0) {
            Element textNode = getElement().getChildElements().get(0);
            if (textNode == null || !textNode.getLocalName().equals(searchedElement)) {
                for (int i = 0; i < textNode.getChildElements().size(); i++) {
                    Element element = textNode.getChildElements().get(i).getFirstChildElement(searchedElement);
                    if (element != null) {
                        textNode.getChildElements().get(i).removeChild(element);
                    }
                }
            } else {
                getElement().removeChild(textNode);
            }
        }
    }
}
