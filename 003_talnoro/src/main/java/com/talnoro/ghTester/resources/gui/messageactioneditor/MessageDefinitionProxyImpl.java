/*
 * Resolves the linked resource named by proxyId in the project's application model through
 * ImporterUtils, for the header, body, formatter, transport id and tags. Nothing is cached, so
 * each getter looks the resource up again. setActive notifies listeners registered for
 * ACTIVE_STATE_CHANGED_PROPERTY, while disableSilent clears the flag without notifying anyone.
 * getSubscriberConfig maps the resolved header and transport into a subscriber configuration.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.actionconverter.MessageActionDefinitionMorpher;
import com.talnoro.ghTester.message.importer.ImporterUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.user.UserTag;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class MessageDefinitionProxyImpl implements MessageDefinitionProxy {

    final public static String ACTIVE_STATE_CHANGED_PROPERTY = "active_state_changed";

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private boolean active;
    private String proxyId;
    private final Project project;

    public MessageDefinitionProxyImpl(Project project) {
        this.project = project;
    }

    /**
     * PropertyChangeSupport fires nothing when the old and new values are equal, so setting the
     * same state twice notifies only once.
     */
    @Override
    public void setActive(boolean newState) {
        boolean oldValue = active;
        active = newState;
        changeSupport.firePropertyChange(ACTIVE_STATE_CHANGED_PROPERTY, oldValue, active);

    }
    
    @Override
    public void disableSilent() {
        active = false;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setProxyId(String proxyId) {
        this.proxyId = proxyId;
    }

    @Override
    public String getProxyId() {
        return proxyId;
    }

    @Override
    public MessageFieldNode getBody() {
        return ImporterUtils.getBodyFromLinkedResource(proxyId, this.project.getApplicationModel());
    }

    @Override
    public String getFormatter() {
        return ImporterUtils.getFormatterIdFromLinkedResource(proxyId, this.project.getApplicationModel());
    }

    @Override
    public MessageFieldNode getHeader() {
        return ImporterUtils.getHeaderFromLinkedResource(proxyId, this.project.getApplicationModel());
    }

    @Override
    public String getTransportId() {
        return ImporterUtils.getTransportIdFromLinkedResource(proxyId, this.project.getApplicationModel());
    }

    @Override
    public Config getSubscriberConfig() {
        return MessageActionDefinitionMorpher.mapProducerHeaderNodeToSubscriberConfigForId(project, getHeader(),
                getTransportId());
    }

    /**
     * Object.clone is shallow, so the copy shares changeSupport with this object. Listeners added
     * to either one hear setActive on both, with this object as the event source.
     */
    @Override
    public MessageDefinitionProxy clone() throws CloneNotSupportedException {
        return (MessageDefinitionProxy) super.clone();
    }
    
    @Override
    public Iterable<UserTag> getTags() {
        return ImporterUtils.getTagsFromResource( proxyId, this.project.getApplicationModel() );
    }
    
    @Override
    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(property, listener);
    }
}
