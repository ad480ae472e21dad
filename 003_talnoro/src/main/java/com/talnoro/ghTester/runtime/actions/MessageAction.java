/*
 * Base for messaging actions that holds a log node and a message while an action runs, then hands
 * both to the logger once. Subclasses call setLogNode and setMessage. addLogAttribute and
 * addChildTextLogNode change the node only while it is held. getLogNode attaches the message,
 * returns the node and clears the field, so a second call returns null until setLogNode is called
 * again. doFailed and doPassed fire the transaction-end timing point and choose the next
 * TaskControl.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;

/**
 * Superclass for messaging actions.
 *
 */
public abstract class MessageAction extends GHTesterAction {

    // cleared via getLogNode(...)
    private DefaultLogNode m_logNode;
    private A3Message m_message;

    protected void setLogNode( DefaultLogNode lnp){
        m_logNode=lnp;
    }

    protected void setMessage( A3Message m){
        m_message=m;
    }

    protected A3Message getMessage(){
        return m_message;
    }

    protected MessageAction( ActionDefinitionDescriptor descriptor){
        super (descriptor);
    }

    @Override
    public DefaultLogNode getLogNode( Node< ? > node, TestTask task){
        if (m_logNode!=null){
            m_logNode.add( m_message);
        }
        // Clearing the field after handing the node over means attributes added after this call
        // are silently dropped rather than written to a node already returned.
        DefaultLogNode ret=m_logNode;
        m_logNode=null;
        return ret;
    }

    public void addLogAttribute( String name, String value){
        if (m_logNode!=null){
            m_logNode.setAttribute(name, value);
        }
    }

    public void addChildTextLogNode( String name, String text){
        if (m_logNode!=null){
            m_logNode.createNode(name, text);
        }
    }

    protected TaskControl doFailed( TestTask task, Throwable t){
        // Only an exact RuntimeException reports just its message; any other type, subclasses
        // included, uses toString, which prefixes the class name, e.g. "IllegalStateException: bad
        // state".
        return doFailed( task, RuntimeException.class.equals(t.getClass()) ? t.getMessage() : t.toString());
    }

    protected TaskControl doFailed( TestTask task, String message){
        task.fireTimingPointHit( this, TimingPoint.TRANSACTION_END, Status.FAILED);

        // A null message skips the console and the log attribute, but the iteration is still
        // marked FAILED.
        if (message!=null){
            task.getContext().getConsoleWriter().writeToConsole( ConsoleEventFactory.error(message, this, task));
            addLogAttribute("error", message);
        }

        task.setIterationStatus( Status.FAILED);
        return task.getFailAction();
    }

    protected TaskControl doPassed( TestTask task){
        task.fireTimingPointHit( this, TimingPoint.TRANSACTION_END, Status.PASSED);
        return TaskControl.NEXT_ACTION;
    }
}
