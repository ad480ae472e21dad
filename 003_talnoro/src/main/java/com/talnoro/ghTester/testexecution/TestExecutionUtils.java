package com.talnoro.ghTester.testexecution;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.RetargetAction;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/** Static utility methods for the testexecution package.
 */
public final class TestExecutionUtils
{
  /** A list of the types of resources that are executable.
   */
  private static final List<String> EXECUTION_TYPES;
  /**
   * Built once at class load and wrapped as unmodifiable, so callers of getSupportedExecutionTypes
   * share one list. Any attempt to modify it throws UnsupportedOperationException.
   */
  static
  {
    List<String> temp = new ArrayList<String>();

    temp.add("test_resource");
    temp.add("performance_test_resource");
    temp.add("stub_resource");
    temp.add("datbase_stub_resource");
    temp.add("test_suite_resource");
    temp.add("trigger_resource");
    temp.add("env_task_resource");

    EXECUTION_TYPES = Collections.unmodifiableList(temp);
  }

  /** Private constructor prevents instantiation.
   *
   */
  private TestExecutionUtils()
  {
    // does nothing
  }

  /** Get a list of resource types that are executable by the test execution manager.
   *
   *  @return A list of the types of resources that are executable.
   */
  public static List<String> getSupportedExecutionTypes()
  {
    return EXECUTION_TYPES;
  }

  /** Get a list of resource types that are containers which may have executable resources beneath.
   *
   *  @return A list of the types of resources that are containers.
   */
  public static List<String> getSupportedContainerTypes()
  {
    // Returns a new mutable list on every call. The registry's container types come first,
    // followed by the four fixed names. Duplicates are kept if the registry also reports one of
    // those names.
    List<String> supportedTypes = new ArrayList<String>();

    Iterable<String> containerTypes = ApplicationModelTypeExtensionRegistry.getInstance().getContainerTypes();
    for (String containerType : containerTypes) {
        supportedTypes.add(containerType);
    }
    supportedTypes.add("stub");
    supportedTypes.add("test");
    supportedTypes.add("suite");
    supportedTypes.add("performance");

    return supportedTypes;
  }

  /** Wrap an action in a menu item
   *
   *  @param action the action
   *  @return the menu item
   */
  public static JMenuItem wrapAction(IAction action)
  {
      // Text, tooltip, icon and accelerator are copied once, so later changes to the action do not
      // update this item.
      final JMenuItem mi = new JMenuItem(action.getText());
      mi.setToolTipText(action.getToolTipText());
      // The icon is set only when the action has an image descriptor. Otherwise the item has no
      // icon.
      if (action.getImageDescriptor() != null) mi.setIcon(new ImageIcon(action.getImageDescriptor().createImage()));
      mi.setAccelerator(action.getAccelerator());
      // For a RetargetAction the current handler is used for both running and the enabled state.
      // With no handler, the retarget action itself is used. The enabled state is read only here,
      // at creation time.
      IAction execute = action;
      if ( action instanceof RetargetAction )
      {
          RetargetAction rta = (RetargetAction) action;
          IAction ah = rta.getActionHandler();
          if ( ah != null )
          {
              execute = ah;
          }
      }
      mi.addActionListener(asActionListener(execute));
      mi.setEnabled(execute.isEnabled());
      return mi;
  }

  /**
   * Passes the Swing ActionEvent straight through to runWithEvent.
   */
  private static  ActionListener asActionListener(final IAction action)
  {
      return new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
          action.runWithEvent(e);
        }
      };
  }
}
