/*
 * Defines one page of data-model mapping content: its component, saving into an EntityModel,
 * ordering and monitor data.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.datamodel.wizard.entity.EntityModel;

import java.awt.Component;

public interface DataModelMappingPanelContent {
    public Component getComponent();

    public void save(EntityModel entityModel);

    public int getSequenceNumber();

    public RecordingStudioWizardItem.MonitorData getMonitorData();
}
