/*
 * An editable project resource for a message template, identified by type "message_resource" and
 * version "1.2". It opens in a RequirementsMessageEditor and keeps its tags in an
 * EditableResourceTagDataStore bound to itself and its project. Its tag names are computed from
 * the header and body of its message definition, and create returns a fresh resource for the given
 * project.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;

public class GHMessageResource extends AbstractMessageResource {

    public static final String TEMPLATE_TYPE = "message_resource";
    public static final String NEW_ACTION_LABEL = GHMessages.GHMessageResource_CreateTooltip;
    public static final String NEW_NAME_HINT = GHMessages.GHMessageResource_NewNameHint;
    public static final String CHANGE_NAME_HINT = GHMessages.GHMessageResource_ChangeNameHint;

    public GHMessageResource(Project project) {
        super( project );
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public String getVersion() {
        return "1.2";
    }

    @Override
    public ResourceViewer<AbstractMessageResource> getResourceViewer() {
        return new RequirementsMessageEditor( this, getTagDataStore() );
    }

    @Override
    protected ProjectTagDataStore createTagDataStore() {
        return new EditableResourceTagDataStore( this, getProject() );
    }

    @Override
    public EditableResource create(Project project) {
        return new GHMessageResource( project );
    }

    @Override
    public String[] getTags(boolean includeStoreActions) {
        MessageDefinition messageDefinition = getMessageProperties();
        // Only the header and body nodes are searched; includeStoreActions is passed unchanged to
        // MessageActionUtils.getTags.
        return MessageActionUtils.getTags(includeStoreActions, new MessageFieldNode[]{messageDefinition.getHeader(), messageDefinition.getBody()});
    }

}
