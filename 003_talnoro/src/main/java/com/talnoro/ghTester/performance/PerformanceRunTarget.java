/*
 * Base for run targets of a named distributed test inside a performance test resource. It loads
 * the resource for this target's ID from the project's application model, finds the distributed
 * test by name, and builds a run profile from that test's run profile properties with the run
 * type, duration, test reference and iteration logging overridden. It also holds the slave
 * database API for subclasses.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.commandline.StringRunTarget;
import com.talnoro.ghTester.gui.IterateActionParameter;
import com.talnoro.ghTester.gui.PerformanceTestResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.RunProfileResource;
import com.talnoro.ghTester.performance.model.DistributedTestModel;
import com.talnoro.ghTester.project.core.Project;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PerformanceRunTarget extends StringRunTarget {
    private final SlaveDbAPI m_slaveDbAPI;
    private final String m_name;

    public PerformanceRunTarget(String resourceID, String name, SlaveDbAPI slaveDbAPI) {
        super(resourceID);
        this.m_name = name;
        this.m_slaveDbAPI = slaveDbAPI;
    }

    public String getName() {
        return m_name;
    }

    protected PerformanceTestResource getPerformanceTestResource(Project project) {
        PerformanceTestResource ptrRes = null;
        // A resource of another type is logged as severe and yields null instead of an exception.
        try {
            ptrRes = (PerformanceTestResource) project.getApplicationModel().getEditableResource(getResourceID(project),
                    ResourceDeserialisationContext.createExecutionContext());
        } catch (ClassCastException ex) {
            Logger.getLogger(PerformanceRunTarget.class.getName()).log(Level.SEVERE, null, ex);
        }
        return ptrRes;
    }

    protected DistributedTestModel getDTModel(PerformanceTestResource ptrRes) {
        return ptrRes.getModel().getDistributedTest(this.m_name);
    }

    protected RunProfileResource createRunProfileResource(Project project, int runType, long duration) {
        PerformanceTestResource ptrRes = getPerformanceTestResource(project);
        // No resource, or one of the wrong type, gives no run profile, so callers must handle
        // null.
        if (ptrRes == null) {
            return null;
        }

        DistributedTestModel dtModel = ptrRes.getModel().getDistributedTest(m_name);
        IterateActionParameter rpp = dtModel.getRunProfileProperties();
        // These values override the stored run profile properties: the given run type and
        // duration, the test's reference, and iterations never logged.
        rpp.setRunType(runType);
        rpp.setRunFor(duration);
        rpp.setTestReference(dtModel.getTestReference());
        rpp.setLogIterations(IterateActionParameter.LOG_NEVER);

        RunProfileResource res = new RunProfileResource(project);
        SimpleXMLConfig config = new SimpleXMLConfig();
        SimpleXMLConfig rppConfig = new SimpleXMLConfig("properties");
        // The properties are saved into a child element named "properties" under a new root, and
        // the new resource restores from that root, so the profile is rebuilt from the serialized
        // form.
        rpp.saveState(rppConfig);
        config.addChild(rppConfig);
        res.restoreResourceState(config, ResourceDeserialisationContext.createExecutionContext());

        return res;
    }

    protected SlaveDbAPI getSlaveDbAPI() {
        return m_slaveDbAPI;
    }

}
