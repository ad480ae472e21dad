/*
 * Adds one export-testing-archive entry to a component tree's menu, and reports that it will fill
 * only when the selected nodes can be exported; a single shared instance is handed out through
 * getInstance.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.export;

import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.testfactory.ui.componentview.MenuContributor;
import com.talnoro.ghTester.testfactory.ui.componentview.MenuUtils;
import com.talnoro.ghTester.testfactory.ui.componentview.export.testingArchive.ExportTestingArchiveUtils;

import javax.swing.JMenu;

class ExportTestingArchiveMenuContributor implements MenuContributor {

  private static final MenuContributor INSTANCE = new ExportTestingArchiveMenuContributor();

  private ExportTestingArchiveMenuContributor() {
  }

  @Override
  public void fill(JMenu menu, ComponentTree tree, IComponentNode[] node) {
    // The selected nodes are not used here; willFill decides whether the selection can be
    // exported.
    MenuUtils.add(menu, tree, "EXPORT_TESTING_ARCHIVE");
  }

  @Override
  public boolean willFill(ComponentTree tree, IComponentNode[] nodes) {
    return ExportTestingArchiveUtils.canExportSelection(nodes);
  }

  static MenuContributor getInstance() {
    return INSTANCE;
  }

}
