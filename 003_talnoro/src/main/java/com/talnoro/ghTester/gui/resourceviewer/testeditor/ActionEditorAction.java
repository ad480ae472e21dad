package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An abstract class for use by actions which can "do" something with the
 * selected editor(s).
 */

public abstract class ActionEditorAction extends AbstractAction {
  /** the tool tip */
  private String m_toolTip=null;

  /** create a ActionEditorAction
   * @param name the name of the action
   * @param image the image to use
   * @param toolTip the tool tip
   */
  public ActionEditorAction(String name, Icon image, String toolTip)
  {
    // AbstractAction stores the icon as SMALL_ICON, which getIcon reads back.
    super(name,image);
    // The tool tip is kept in a field rather than as SHORT_DESCRIPTION, so Swing components only
    // show it when given it explicitly.
    m_toolTip=toolTip;
  }

  /** get the description to be applied to a tooltip of a control using this action
   * @return the description
   */
  public String getToolTip()
  {
    return m_toolTip;
  }

  /** get the icon for this action
   * @return the icon
   */
  public Icon getIcon()
  {
    return (Icon)getValue(SMALL_ICON);
  }
}
