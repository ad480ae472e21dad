/*
 * Builds the editor for version-1 stub properties by stacking the timing, interface, concurrency,
 * session and environment task panels in one column. The constructor creates the sub-panels, lays
 * them out and loads them from the stub definition. Only after that does it register the viewer
 * with them, so that later edits can mark the resource changed. getValue builds a new
 * StubProperties from the panels, and dispose passes on to the interface and environment task
 * panels.
 */
package com.talnoro.ghTester.stub.ui.v1;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.StubProperties;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.testinterface.InterfacePanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.session.ui.StubSessionPanel;
import com.talnoro.ghTester.stub.ui.ResponseTimesPanel;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceModel;
import com.talnoro.swing.SwingFactory;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class StubPropertiesV1Panel extends JPanel {

    private final WorkersAndStylePanel workersAndStylePanel;
    private final InterfacePanel interfacePanel;
    private final ResponseTimesPanel timingPanel;
    private final StubSessionPanel stubSessionPanel;
    private final EnvironmentTasksPanel environmentTasksPanel;

    /**
     * The timing panel reads the response-times data model from the definition's properties. The
     * interface panel takes the tag store of the viewer's resource, not the definition's.
     */
    public StubPropertiesV1Panel(StubDefinition def, ResourceModel operationModel, AbstractResourceViewer<? extends EditableResource> viewer) {
    	StubV1PropertiesComponentFactory factory = new StubV1PropertiesComponentFactory();
        this.timingPanel = factory.getTimingsPanel(def.getTagDataStore(), operationModel, def.getProperties().getResponseTimesDataModel(),  def.getProject());
        this.interfacePanel = new InterfacePanel(true, viewer.getResource().getTagDataStore());
        this.workersAndStylePanel = new WorkersAndStylePanel(def.getTagDataStore());
        this.stubSessionPanel = new StubSessionPanel(def, def.getSessionProperties());
        this.environmentTasksPanel = new EnvironmentTasksPanel(def.getProject());

        build();
        setState(def);
        addListeners(viewer, factory);
    }

    /**
     * The environment task, timing and concurrency panels also get edit notifiers from the
     * factory, in addition to the direct viewer registrations above.
     */
    void addListeners(AbstractResourceViewer<? extends EditableResource> viewer, StubV1PropertiesComponentFactory factory) {
        stubSessionPanel.registerResourceChanger(viewer);
        viewer.registerResourceChanger("interfacePanelUpdated", interfacePanel); //$NON-NLS-1$
        environmentTasksPanel.registerResourceChanger(viewer);
        
        factory.registerEditNotifier(viewer, environmentTasksPanel);
        factory.registerEditNotifier(viewer, timingPanel);
        factory.registerEditNotifier(viewer, workersAndStylePanel);
    }

    private void setState(StubDefinition def) {
        StubProperties stubProperties = def.getProperties();
        timingPanel.setProperties(stubProperties.getResponseTimeProperties());
        workersAndStylePanel.setWorkersText(stubProperties.getWorkers());
        workersAndStylePanel.setStyle(stubProperties.getStyle());
        // init is called here once per panel; it loads the tasks and starts the model listener.
        environmentTasksPanel.init(stubProperties.getEnvironmentTaskSelectionProps());
        timingPanel.setOptimise(stubProperties.isOptimise());
    }

    public void dispose() {
        interfacePanel.dispose();
        environmentTasksPanel.dispose();
    }

    /**
     * Builds a fresh object instead of editing the definition's properties. The environment task
     * selection is written into the new object's own selection properties.
     */
    public StubProperties getValue() {
    	StubProperties value = new StubProperties();
        value.setWorkers(workersAndStylePanel.getWorkersText());
        value.setStyle(workersAndStylePanel.getStyle());
        environmentTasksPanel.applyChanges(value.getEnvironmentTaskSelectionProps());
        // save is called before the timing properties are read.
        timingPanel.save();
        value.setResponseTimeProperties(timingPanel.getProperties());
        value.setOptimise(timingPanel.isOptimise());
        return value;
    }

    private void build() {
        workersAndStylePanel.setBorder(SwingFactory.createTitledBorder(GHMessages.StubV1PropertiesComponentFactory_concurrency));
        stubSessionPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.StubV1PropertiesComponentFactory_session));

        // Five rows with 5-pixel gaps between them; the environment task panel in the last row
        // takes the spare height.
        setLayout(new TableLayout(new double[][] { 
                {TableLayout.FILL}, 
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL } }));
        
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        add(timingPanel, "0,0"); //$NON-NLS-1$
        add(interfacePanel, "0,2"); //$NON-NLS-1$
        add(workersAndStylePanel, "0,4"); //$NON-NLS-1$
        add(stubSessionPanel, "0,6"); //$NON-NLS-1$
        add(environmentTasksPanel, "0,8"); //$NON-NLS-1$
    }
}
