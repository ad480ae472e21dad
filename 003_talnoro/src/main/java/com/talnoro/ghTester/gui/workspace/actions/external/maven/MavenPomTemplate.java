package com.talnoro.ghTester.gui.workspace.actions.external.maven;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.workspace.actions.external.TestResourceUtils;

import java.util.List;

/**
 * A POM template to run GH Tester resources from the command line.
 * Common resource replacement logic between implementations is located in this interface using default methods.
 */
public interface MavenPomTemplate {

    public abstract String getContent();

    /**
     * Replaces the selected resources in the pom template.
     * 
     * @param model application model
     * @param content mutable pom template
     * @param resourceIds resource IDs selected by the user
     * @param names if true then replace with selected resource names (full path), otherwise use resource IDs
     */
    default public void replaceResources(final IApplicationModel model, final StringBuilder content, final List<String> resourceIds, final boolean names){
        // Entries are joined with ';', so an empty selection gives an empty string, and every
        // %%RESOURCES%% occurrence is replaced.
        final String testResources;
        
        if (names) {
            testResources = String.join(";", TestResourceUtils.getTestableResourceDisplayPaths(model, resourceIds));
        } else {
            testResources = String.join(";", resourceIds);
        }
        
        // replace the resources placeholder with the selected resources
        final String pomContentWithRes = content.toString().replace("%%RESOURCES%%", testResources);
        // Overwrites the caller's builder in place; the result is only visible through content.
        content.replace(0, content.length(), pomContentWithRes);
    }
}
