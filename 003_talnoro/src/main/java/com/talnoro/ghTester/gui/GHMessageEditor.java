/*
 * A message editor that adds the caller's documentation page as an extra tab and builds its
 * publishing pane as the A3 GUI factory's producer pane. The project, tag store, tag frame
 * provider, reference resource ID and message definition provider go straight to the base class;
 * only the page provider is kept here.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.TagSupport;

import javax.swing.JTabbedPane;

/**
 * Provides an infrastructure to allow the editing of the contents
 * of a message that can be sent by the tester.
 */
public class GHMessageEditor  extends AbstractPublishMessageActionEditor {

    private final PageProvider m_docPanel;

    public GHMessageEditor(Project project, TagDataStore tagDataStore, TagFrameProvider tagFrameProvider, String referenceResourceResourceID, final PageProvider docPanel, MessageDefinitionProvider<MessageDefinition> messageDefProvider) {
        super( project, tagDataStore, tagFrameProvider, referenceResourceResourceID, messageDefProvider, null);
        m_docPanel = docPanel;
    }


	@Override
	protected final void addExtraTabs(JTabbedPane pane) {
		// The tab's title and content both come from the page provider.
		pane.addTab( m_docPanel.getName(), m_docPanel.getComponent());
	}



	@Override
	public String getToolTip() {
		return null;
	}

    @Override
    protected String getDescriptionForTitle(String title) {
        String display = null;
        
        // Only the literal title "Documentation" gets its own description text; every other title
        // defers to the base class.
        if(title.equals("Documentation")) {
            display = GHMessages.GHMessageEditor_addUser;
        } else {
            display = super.getDescriptionForTitle(title);
        }

        return display;
    }

    @Override
    protected A3GUIPane createPublishPane(A3GUIFactory factory, Transport transport, TagSupport tagSupport) {
    	// Asks the factory for a producer pane bound to the given transport and tag support.
    	return factory.getProducerPane(transport, tagSupport);
    }
}
