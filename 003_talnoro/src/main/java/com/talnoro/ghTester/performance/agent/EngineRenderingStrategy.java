/*
 * A singleton rendering strategy for engine resource IDs: display text comes from AgentUtils, no
 * path is given, and the engine icon is shown only for a non-blank ID. The invalid-resource check
 * reports a missing engine when the ID is null. It reports a missing owning agent when the engine
 * cannot be found, its ID splits into parts and the agent's "selfDescribing" property is absent.
 * Every other case yields null.
 */
package com.talnoro.ghTester.performance.agent;

import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.compilation.ProjectEditableResourceFetcher;
import com.talnoro.ghTester.gui.resourceselection.ResourceLabel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

/**
 * A RenderingStrategy for displaying a performance agent engine.
 */
public class EngineRenderingStrategy implements ResourceLabel.RenderingStrategy {

    /**
     * Shared instance; the private constructor keeps it the only one.
     */
    public static final ResourceLabel.RenderingStrategy INSTANCE = new EngineRenderingStrategy();

    private EngineRenderingStrategy() {
    }

    @Override
    public String getDisplayText(Project project, String resourceID) {
        return AgentUtils.getEngineRenderingString(project, resourceID);
    }

    @Override
    public String getPath(Project project, String resourceID) {
        return null;
    }

    @Override
    public String getIconPath(Project project, String resourceID) {
        return StringUtils.isNotBlank(resourceID) ? "com/talnoro/ghTester/images/RIT_16.png" : null;
    }

    @Override
    public String getInvalidResourceErrorString(Project project, String resourceID) {
        String ret = null;

        if (resourceID == null) {
            ret = GHMessages.EngineRenderingStrategy_noEngine;

        } else {
            EditableResourceFetcher fetcher = new ProjectEditableResourceFetcher(project.getApplicationModel());
            if (!AgentUtils.engineExists(fetcher, resourceID)) {
                AgentUtils.EngineIDParts parts = AgentUtils.splitEngineID(resourceID);
                // When the ID does not split, or the agent's property is found, no error text is
                // returned.
                if (parts != null) {

                    // report when the agent owning the engine is missing
                    String agentName = project.getEditableResourcePropertyCache().getProperty(parts.getAgentDefinitionID(), "selfDescribing");
                    if (agentName == null) {
                        ret = MessageFormat.format(GHMessages.EngineRenderingStrategy_agentContaining, parts.getEngineName());
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public String getEmptyResourceErrorString() {
        return GHMessages.EngineRenderingStrategy_noEngineSelected;
    }
}
