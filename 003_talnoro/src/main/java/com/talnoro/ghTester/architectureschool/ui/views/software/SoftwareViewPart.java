/*
 * Builds a view that lists the software entries read from the current project's spreadsheet.
 * createPartControl finds the project through the view site's page input and asks
 * SoftwareProvisioning for its data set. It then wraps that data set in the model and the sortable
 * table and places the table in a scroll pane. If loading throws, the stack trace is printed and
 * the table is built on a null data set, so the view still opens, empty.
 */
package com.talnoro.ghTester.architectureschool.ui.views.software;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.ghTester.cloud.SoftwareProvisioning;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testData.RandomAccessTestDataSet;
import com.talnoro.utils.GeneralUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.core.runtime.IAdaptable;

public class SoftwareViewPart extends ViewPart {
    public static final String ID = "software_view";
    public static final String LABEL = GHMessages.SoftwareViewPart_software;
    public static final String DESCRIPTION = GHMessages.SoftwareViewPart_softwareAvailable;
    /**
     * The icon is loaded once, when the class initialises, from the named bundle resource.
     */
    public static final ImageDescriptor ICON = ImageDescriptor.createFromImage( GeneralUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/harddisk_network.png").getImage());
    
    @Override
    public void createPartControl(JPanel panel) {
        RandomAccessTestDataSet testDataSet = null;
        try {
            testDataSet = SoftwareProvisioning.getSoftwareTestDataSet(getProject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SoftwareTable table = new SoftwareTable (new SoftwareTableModel (testDataSet));
        // One central cell fills the panel with a 5-pixel margin on every side.
        panel.setLayout(new TableLayout(new double[][]{{5, TableLayout.FILL, 5}, {5, TableLayout.FILL, 5}}));
        panel.add(new JScrollPane(table), "1,1");
    }
    
    protected Project getProject() {
        IAdaptable input = getViewSite().getPage().getInput();
        // The page input must adapt to GHTesterWorkspace, and the project is taken from that
        // workspace.
        return input.getAdapter(GHTesterWorkspace.class).getProject();
        
    }
}
