/*
 * Reads a pom template and fills in its resource placeholders. Each constant names a template file
 * that getContent loads from the classpath as UTF-8 text. MINIMAL_POM and STUBS_ONLY_POM use the
 * interface's default replaceResources, which fills one %%RESOURCES%% placeholder. FAILSAFE_PLUGIN
 * overrides it to split the selection by model item type into %%STUB_RESOURCES%% and
 * %%TEST_RESOURCES%%. Callers load the content, replace their own placeholders, then pass the text
 * as a StringBuilder to replaceResources, which rewrites it in place.
 */
package com.talnoro.ghTester.gui.workspace.actions.external.maven;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.workspace.actions.external.TestResourceUtils;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Templates that specify how to run the selected GH Tester resources under Maven.
 */
public enum MavenPomTemplates implements MavenPomTemplate {

    /**
     * Separates the selected stub resources from the other selected resources
     * for the <a href=
     * "http://maven.apache.org/surefire/maven-failsafe-plugin/index.html">Maven
     * Failsafe Plugin</a> template.
     */
    FAILSAFE_PLUGIN("failsafe.template") {
        @Override
        public void replaceResources(final IApplicationModel model, final StringBuilder content,
                final List<String> resourceIds, final boolean names) {
            // This list is read by index alongside resourceIds, so it must be at least as long and
            // in the same order.
            final List<String> selectedResources;
            
            if (names) {
                selectedResources = TestResourceUtils.getTestableResourceDisplayPaths(model, resourceIds);
            } else {
                selectedResources = resourceIds;
            }

            // add selected stub resources to replace %%STUB_RESOURCES%% in failsafe.template
            replaceStubResources(model, content, resourceIds, selectedResources);
            // add the other selected resources to replace %%TEST_RESOURCES%% in failsafe.template
            replaceNonStubResources(model, content, resourceIds, selectedResources);
        }

        // The type check uses the resource ID, but the value added is the matching entry in
        // resources, which is a name or an ID. For example, with IDs [a, b, c] where a and c are
        // stubs, the placeholder becomes "pa;pc". With no stubs it becomes the empty string.
        private void replaceStubResources(final IApplicationModel model, final StringBuilder content,
                final List<String> resourceIds, final List<String> resources) {

            final List<String> stubResourceIds = new ArrayList<>();

            for (int i = 0; i < resourceIds.size(); i++) {
                final String resourceId = resourceIds.get(i);

                final IApplicationItem item = model.getItem(resourceId);
                if ("stub_resource".equals(item.getType())) {
                    stubResourceIds.add(resources.get(i));
                }
            }

            // String.replace substitutes every occurrence of the placeholder, then the builder's
            // whole content is overwritten so the caller sees the result.
            final String pomContentWithRes = content.toString().replace("%%STUB_RESOURCES%%",
                    String.join(";", stubResourceIds));
            content.replace(0, content.length(), pomContentWithRes);

        }

        // This is the complement of replaceStubResources, so each selected resource lands in
        // exactly one of the two placeholders.
        private void replaceNonStubResources(final IApplicationModel model, final StringBuilder content,
                final List<String> resourceIds, final List<String> resources) {

            final List<String> selectedResourceIds = new ArrayList<>();
            for (int i = 0; i < resourceIds.size(); i++) {
                final String resourceId = resourceIds.get(i);

                final IApplicationItem item = model.getItem(resourceId);
                if (!"stub_resource".equals(item.getType())) {
                    selectedResourceIds.add(resources.get(i));
                }
            }

            final String pomContentWithRes = content.toString().replace("%%TEST_RESOURCES%%",
                    String.join(";", selectedResourceIds));
            content.replace(0, content.length(), pomContentWithRes);
        }
    },
    /**
     * Minimal pom template.
     */
    MINIMAL_POM("minimal.template"),
    /**
     * Template used when only stub resources are selected.
     */
    STUBS_ONLY_POM("stubs-only.template"),
    ;

    /**
     * A relative resource name, resolved against this class's package by getResourceAsStream.
     */
    private final String templateFile;

    private MavenPomTemplates(final String templateFile) {
        this.templateFile = templateFile;
    }

    /**
     * @return content of the template file
     */
    @Override
    public String getContent() {
        try {
            return CharStreams.toString(new InputStreamReader(MavenPomTemplates.class.getResourceAsStream(templateFile), Charsets.UTF_8));
        } catch (final IOException e) {
            // A read failure becomes an unchecked AssertionError, so getContent declares no
            // checked exception.
            throw new AssertionError(e);
        }
    }
}
