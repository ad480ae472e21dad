/*
 * Tells a resource label how to show a test cycle resource ID: its text, path, icon and error
 * messages. Each ID-dependent lookup first checks the ID with TestCycleUtils.isResourceId and
 * answers null for other IDs. The held definition supplies the name, and a null definition marks a
 * well-formed ID whose cycle no longer exists.
 */
package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.ghTester.gui.testrun.TestCycleUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testrun.TestCycleDefinition;

public class TestCycleRenderingStrategy implements ResourceLabel.RenderingStrategy {    
    private TestCycleDefinition m_testCycleDef;
    
    public TestCycleRenderingStrategy(TestCycleDefinition def) {
        m_testCycleDef = def;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayText(Project project, String resourceID) {
        String text;
        
        // The text is null for a non-test-cycle ID or a missing definition;
        // getInvalidResourceErrorString supplies the message for the missing-definition case.
        if (!TestCycleUtils.isResourceId(resourceID) || m_testCycleDef == null) {
            text = null;
        } else {
            text = m_testCycleDef.getName();
        }
        
        return text;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath(Project project, String resourceID) {
        String path;
        
        if (!TestCycleUtils.isResourceId(resourceID)) {
            path = null;
        } else {
            // A matching ID gets an empty path rather than null, so it reads as valid but without
            // any folder part.
            path = "";
        }
        
        return path;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getIconPath(Project project, String resourceID) {
        return "com/talnoro/ghTester/images/TestRun.png";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getEmptyResourceErrorString() {
        return GHMessages.TestCycleRenderingStrategy_noTestCycle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getInvalidResourceErrorString(Project project, String resourceID) {
        // Only a well-formed test cycle ID with no definition is reported as gone; a malformed ID
        // yields null here.
        return (TestCycleUtils.isResourceId(resourceID) && m_testCycleDef == null) ?
                GHMessages.TestCycleRenderingStrategy_testCycleNoLonger : null;
    }

    /**
     * @return source object
     */
    public TestCycleDefinition getSource() { 
        return m_testCycleDef; 
    }
}
