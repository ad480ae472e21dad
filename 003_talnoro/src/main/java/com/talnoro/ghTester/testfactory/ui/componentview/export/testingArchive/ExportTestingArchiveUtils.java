/*
 * Static helpers for the export wizard: selection checks and the banner shown at the top of the
 * wizard panels.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.export.testingArchive;

import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.List;

public class ExportTestingArchiveUtils {
    
    /**
     * A null tree returns false; otherwise the selected paths are converted to nodes and checked
     * by the array overload.
     */
    public static boolean canExportSelection(ComponentTree tree) {
        if(tree == null) {
            return false;
        }
        
        List<IComponentNode> nodes = ComponentTreeUtils.convertPathToNode(tree.getSelectionPaths());
        return canExportSelection(nodes.toArray(new IComponentNode[nodes.size()]));
    }
    
    /**
     * Exactly one node must be selected, and its type must be in SUPPORTED_TYPES. For example, two
     * selected test suites give false, and one "performance_test_resource" gives true.
     */
    public static boolean canExportSelection(final IComponentNode[] nodes) {
        if(nodes == null || nodes.length != 1) {
            return false;
        }
        
        if(!ExportTestingArchiveConstants.SUPPORTED_TYPES.contains(nodes[0].getType())) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Every banner built here uses the same cabinet icon; only title and text differ.
     */
    public static BannerPanel buildBannerPanel(String title, String text) {
        BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
        builder.title(title);
        builder.text(text);
        builder.icon(GeneralGUIUtils.getIcon("com.talnoro.common", "com/talnoro/utils/genericGUI/menu/file/images/cabinet.png")); //$NON-NLS-1$   //$NON-NLS-2$
        return builder.build();
    }

}
