/*
 * Action editor that builds one TriggerEventConfigPanel on first request and loads the action's
 * properties into it. On save it ends in-progress edits, then writes the panel's values back into
 * the same properties object.
 */
package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.ghTester.bpm.action.TriggerEventActionDefinition;
import com.talnoro.ghTester.bpm.gui.BPMConfigPanelUtils;

import java.awt.Component;

@SuppressWarnings("serial")
public class TriggerEventEditor extends AbstractBPMActionEditor<TriggerEventActionDefinition> {
  
  private TriggerEventConfigPanel m_panel;

  public TriggerEventEditor(TriggerEventActionDefinition def) {
    super(def);
  }

  @Override
  public void doSave() {
    super.doSave();
    // If the component was never built, nothing is written back.
    if (m_panel != null) {
      m_panel.stopEditing();
      m_panel.getModel(getResource().getProperties());
    }
  }

  @Override
  BPMConfigComponent buildComponent(Component parent) {
    if(m_panel == null){
      m_panel = new TriggerEventConfigPanel(getResource(), parent, getTagFrameProvider(), BPMConfigPanelUtils.createResourceSelection(parent, getResource().getContainingTest(), getInput()));
      m_panel.setModel(getResource().getProperties());
    }
    return m_panel;
  }
}
