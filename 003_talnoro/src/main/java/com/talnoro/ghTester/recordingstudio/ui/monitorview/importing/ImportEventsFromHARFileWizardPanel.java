/*
 * A HAR variant of the file import page. It keeps the parent's layout, chooser flow and finish
 * handling, but offers a HAR file chooser and loads events through a RecordingStudioEventImporter
 * contributed to an Eclipse extension point.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.importing;

import com.talnoro.ghTester.RecordingStudioEventImporter;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.serialisation.RecordingStudioSerialiser;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.EclipseUtils;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;

public class ImportEventsFromHARFileWizardPanel extends ImportEventsFromFileWizardPanel {

    @Override
    protected GHFileChooser getFileChooser(){
        return RecordingStudioSerialiser.createHARFileChooser();
    }

    @Override
    protected List<RecordingStudioEvent> getEvents(IProgressMonitor monitor, String path, Project project, MonitorStateModel monitorStateModel, MessageModificationsStore modificationStore) throws Throwable {
        // Only the first configuration element registered for this extension point is used. Any
        // exception from looking it up or creating it propagates to the parent's processFinish,
        // which logs it and shows it.
        IConfigurationElement[] elements = EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.recordingStudioEventImporter");
        RecordingStudioEventImporter recordingStudioEventImporter = (RecordingStudioEventImporter) elements[0].createExecutableExtension("class");
        // The importer takes the modification store before the monitor state model, which is the
        // reverse of this method's own parameter order.
        return recordingStudioEventImporter.getEventsFromHAR(path, project, modificationStore, monitorStateModel);
    }
}
