/*
 * Handles the SAX elements of a recording history document that sit outside individual events. On
 * a monitorList element it collects the element's content into a fresh SimpleXMLConfig through a
 * pushed SAX delegate. It then loads those monitors into the importer made in the constructor and
 * imports them into the monitor state model. A recordingStudioEvent element is treated as an error
 * unless a subclass overrides handleRecordStudioEvents, and every other element is ignored. The
 * importer stays available through getMonitorImporter after parsing.
 */
package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.a3.a3core.DelegatingContentHandler;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;

import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX content handler for parsing recording history files into recording events
 *
 */
class RecordingHistoryContentHandler extends DefaultHandler {
    protected final DelegatingContentHandler delegate;
    protected SimpleXMLConfig monitorConfig;
    protected final MonitorStateModel monitorStateModel;
    private final IProgressMonitor progressMonitor;
    protected IMonitorImporter monitorImporter;

    public RecordingHistoryContentHandler(DelegatingContentHandler delegate, MonitorStateModel monitorStateModel, Project project, MessageModificationsStore modificationStore, IProgressMonitor progressMonitor) {
        this.monitorStateModel = monitorStateModel;
        this.progressMonitor = progressMonitor;
        this.delegate = delegate;

        // Create a (non-ui) monitor importer. We'll use it later.
        monitorImporter = MonitorSerialiser.createMonitorListImporter(project);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        switch (qName) {
            case "recordingStudioEvent":
                handleRecordStudioEvents();
                break;
            case "monitorList":
                progressMonitor.setTaskName(GHMessages.RecordingStudioSerialiser_importingMonitor);
                monitorConfig = new SimpleXMLConfig();
                // The callback is pushed along with the delegate and reads monitorConfig, so it
                // relies on the delegate having filled that config first. An
                // ApplicationModelException from the import is only logged, so parsing carries on.
                delegate.push(monitorConfig.createSAXDelegate(), new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleMonitorList();
                        } catch (ApplicationModelException e) {
                            RecordingStudioSerialiser.LOG.log(Level.WARNING, "Failed to add monitor to the application model", e);
                        }
                    }
                });
                break;
        }
    }

    protected void handleRecordStudioEvents() throws SAXException {
        // Subclasses that expect events here must override this, because the default aborts
        // parsing with an AssertionError.
        throw new AssertionError("recordingStudioEvent found unexpectedly in " + RecordingHistoryContentHandler.class.getName());
    }

    protected void handleMonitorList() throws ApplicationModelException {
        // Read into the importer so we can create
        //  the 'in-context' monitors
        monitorImporter.loadMonitorsFromConfig(monitorConfig);
        monitorImporter.importLoadedMonitorsIntoModel(monitorStateModel, true);
        // Dropping the config lets it be collected once its monitors are in the model; the next
        // monitorList creates a new one.
        monitorConfig = null;
    }

    public IMonitorImporter getMonitorImporter() {
        return this.monitorImporter;
    }
}
