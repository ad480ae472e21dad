/*
 * Factory for the email publisher plug-in: each overridden method returns a new email-specific
 * object. These are the project-level settings (server, credentials, recipients), the per-report
 * settings (subject), the two editor panels and the runtime publisher. Unlike the CentraSite
 * definition, the report settings here are created without a reference to the definition.
 */
package com.talnoro.ghTester.project.resultpublisher.email;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherEditor;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherReportSettingsEditor;
import com.talnoro.ghTester.gui.resultpublisher.email.EmailResultPublisherEditorPanel;
import com.talnoro.ghTester.gui.resultpublisher.email.EmailResultPublisherReportSettingsPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.AbstractResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherSettings;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisher;
import com.talnoro.ghTester.runtime.resultpublisher.email.EmailResultPublisher;
import com.talnoro.tags.TagDataStore;

/**
 * Defines an email based result publisher
 *
 */
public class EmailResultPublisherDefinition extends AbstractResultPublisherDefinition {
	/**
	 * Label text read from GHMessages when the class is initialised.
	 */
	public static final String DESCRIPTION= GHMessages.EmailResultPublisherDefinition_emailResultPublisher;

    public EmailResultPublisherDefinition(String description){
    	super(description);
    }
    
    @Override
    protected ResultPublisherSettings createSettings()
    {
        // Gives empty settings; recipients stay null until restored or set.
        return new EmailResultPublisherSettings();
    }

    @Override
    public ResultPublisherEditor getSettingsEditor(Project project)
    {
        return new EmailResultPublisherEditorPanel(project);
    }

    @Override
    public ResultPublisherReportSettingsEditor getReportSettingsEditor( ResultPublisherDefinition publisher, Project project ,  EditableResource suite,TagDataStore tagDataStore)
    {
        // The report settings panel is built from the tag data store alone.
        return new EmailResultPublisherReportSettingsPanel(tagDataStore);
    }

    @Override
    public ResultPublisherReportSettings createReportSettings()
    {
        // Created without a back reference, as the email report settings need nothing from the
        // definition.
        return new EmailResultPublisherReportSettings();
    }

    @Override
    public ResultPublisher getResultPublisher()
    {
        // A new runtime publisher is returned on every call, so no instance is reused between
        // calls.
        return new EmailResultPublisher();
    }
        
}
