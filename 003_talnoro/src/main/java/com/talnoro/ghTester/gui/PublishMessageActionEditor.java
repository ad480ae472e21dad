/*
 * An abstract editor that adds no behaviour of its own. Its only constructor hands the project,
 * tag store, tag frame provider, reference resource ID, message definition provider and import
 * target unchanged to AbstractPublishMessageActionEditor.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.message.importer.ImportTarget;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;

public abstract class PublishMessageActionEditor extends AbstractPublishMessageActionEditor {

    public PublishMessageActionEditor(final Project project, final TagDataStore tagSource, TagFrameProvider tagFrameProvider,
                                      String referenceResourceResourceID,
                                      MessageDefinitionProvider<MessageDefinition> messageDefProvider,
                                      ImportTarget importTarget) {
        // Subclasses must supply all six arguments in this order.
        super(project, tagSource, tagFrameProvider, referenceResourceResourceID, messageDefProvider, importTarget);
    }

}
