/*
 * Decorates another problem source with the test definition it concerns; the resource is delegated
 * unchanged.
 */
package com.talnoro.ghTester.gui;

/**
 * Wrapper around ResourceProblemSource
 * Allows particular tests to be specified
 */
public class TestResourceProblemSource implements ResourceProblemSource {

    private final ResourceProblemSource m_resourceProblemSource;
    private final TestDefinition m_testDefinition;

    public TestResourceProblemSource(final ResourceProblemSource resourceProblemSource, final TestDefinition testDefinition) {
        m_resourceProblemSource = resourceProblemSource;
        m_testDefinition = testDefinition;
    }

    @Override
    public EditableResource getResource() {
        return m_resourceProblemSource.getResource();
    }

    public TestDefinition getTestDefinition() {
        return m_testDefinition;
    }

    /**
     * @return string in form "test name: wrapped problem source description"
     */
    @Override
    public String toString() {
        // The test's name is looked up by ID in its project's application model on each call, so a
        // test named Login gives "Login: " followed by the wrapped source's own text.
        return m_testDefinition.getProject().getApplicationModel().getItem(m_testDefinition.getID()).getName() + ": " + m_resourceProblemSource.toString();
    }

}
