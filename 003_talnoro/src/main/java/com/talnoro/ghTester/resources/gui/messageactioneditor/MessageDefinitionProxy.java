/*
 * Supplies a message definition's transport id, formatter, header, body and tags from a linked
 * source named by a proxy id. MessageDefinition reads content through it only while isActive is
 * true. Its clone is used by MessageDefinition.clone.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.tags.user.UserTag;

import java.beans.PropertyChangeListener;

public interface MessageDefinitionProxy extends Cloneable {

    void setActive( boolean newState );
    
    void disableSilent();

    boolean isActive();

    void setProxyId( String proxyId );

    String getProxyId();

    MessageFieldNode getBody();

    String getFormatter();

    MessageFieldNode getHeader();

    String getTransportId();
    
    Config getSubscriberConfig();

    MessageDefinitionProxy clone() throws CloneNotSupportedException;

    public Iterable<UserTag> getTags();
    
    void addPropertyChangeListener(String property, PropertyChangeListener listener);

}
