/*
 * Factory for the CentraSite publisher plug-in: each overridden method builds a new object of the
 * matching CentraSite type. Together they tie the project-level settings, the per-report settings,
 * their two editor panels and the runtime publisher to one definition. The report settings are
 * created with a reference back to this definition, which they later pass to
 * CertificationSuiteRegistry when choosing their display wording.
 */
package com.talnoro.ghTester.project.resultpublisher.centrasite;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherEditor;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherReportSettingsEditor;
import com.talnoro.ghTester.gui.resultpublisher.centrasite.CentraSiteResultPublisherEditorPanel;
import com.talnoro.ghTester.gui.resultpublisher.centrasite.CentraSiteResultPublisherReportSettingsPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.AbstractResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherSettings;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisher;
import com.talnoro.ghTester.runtime.resultpublisher.centrasite.CentraSiteResultPublisher;
import com.talnoro.tags.TagDataStore;

/**
 * Defines CentraSite result publisher plug-in
 *
 */
public class CentraSiteResultPublisherDefinition extends AbstractResultPublisherDefinition
{
    /**
     * Label text read from GHMessages when the class is initialised.
     */
    public static final String DESCRIPTION = GHMessages.CentraSiteResultPublisherDefinition_centrasiteResult;

    public CentraSiteResultPublisherDefinition(String description) {
        super(description);
    }

    @Override
    public ResultPublisherReportSettings createReportSettings()
    {
        // Passing this lets the report settings ask CertificationSuiteRegistry whether this
        // definition is a certification suite when they build their display name.
        return new CentraSiteResultPublisherReportSettings(this);
    }

    @Override
    public ResultPublisherEditor getSettingsEditor(Project project)
    {
        return new CentraSiteResultPublisherEditorPanel(project);
    }

    @Override
    public ResultPublisherReportSettingsEditor getReportSettingsEditor( ResultPublisherDefinition publisher, Project project,  EditableResource suite,TagDataStore tagDataStore )
    {
        // The panel is built from the publisher definition, project and suite only.
        return new CentraSiteResultPublisherReportSettingsPanel(publisher, project, suite);
    }

    @Override
    public ResultPublisher getResultPublisher()
    {
        // A new runtime publisher is returned on every call, so no instance is reused between
        // calls.
        return new CentraSiteResultPublisher();
    }

    @Override
    protected ResultPublisherSettings createSettings()
    {
        // Returns a settings object with every field null until restore or the setters fill it.
        return new CentraSiteResultPublisherSettings();
    }
}
