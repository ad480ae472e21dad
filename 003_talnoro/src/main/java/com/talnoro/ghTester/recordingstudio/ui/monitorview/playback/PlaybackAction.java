/*
 * Toolbar push button that replays recorded events. When run, it opens an options dialog over the
 * selected events, or over every shown event if nothing is selected. Unless that dialog is
 * cancelled, it runs a PlaybackJob inside a progress dialog whose button is relabelled as a stop
 * button. The button's enabled state is recomputed whenever the event table model or the selection
 * changes. That state depends on a counter of playable events, which a listener on the event list
 * keeps up to date.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.playback;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.EventSelectionListener;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class PlaybackAction extends WorkbenchAction {

    private static final String ICON_PATH = "com/talnoro/ghTester/images/replay.png"; //$NON-NLS-1$
    private static final String BANNER_TEXT = GHMessages.PlaybackAction_playbackRecordedPublish;

    private final Project project;
    private final EventViewerPanel eventViewerPanel;
    /**
     * Counts the events in eventList that satisfy PlaybackModel.EventMatchEditor. It starts at
     * zero and changes only through list events received after the listener below is registered.
     */
    private final AtomicInteger supportedCount = new AtomicInteger();

    public PlaybackAction(IWorkbenchWindow currentWindow,
                          final EventViewerPanel eventViewerPanel,
                          Project project,
                          EventList<RecordingStudioEvent> eventList) {
        super(currentWindow);
        this.eventViewerPanel = eventViewerPanel;
        this.project = project;

        setToolTipText(GHMessages.PlaybackAction_playbackRecordedEvent);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(ICON_PATH).getImage()));
        setStyle(AS_PUSH_BUTTON);
        setGuideAccessibleName("playback"); //$NON-NLS-1$

        EnabledStateUpdater enabledStateUpdater = new EnabledStateUpdater();
        eventViewerPanel.getEventTable().getModel().addTableModelListener(enabledStateUpdater);
        eventViewerPanel.addEventSelectionListener(enabledStateUpdater);

        // Only inserts and deletes adjust the count. Updates fall to the default branch, so a
        // changed event is neither added to nor removed from the count.
        eventList.addListEventListener(new ListEventListener<RecordingStudioEvent>() {
            @Override
            public void listChanged(ListEvent<RecordingStudioEvent> listChanges) {
                while (listChanges.hasNext()) {
                    listChanges.next();
                    switch (listChanges.getType()) {
                    case ListEvent.DELETE :
                        // A deleted element is no longer in the source list, so it is read from
                        // the old value rather than by index.
                        Object rsEvent = listChanges.getOldValue();
                        if (rsEvent instanceof RecordingStudioEvent) {
                            if (PlaybackModel.EventMatchEditor.INSTANCE.matches((RecordingStudioEvent) rsEvent)) {
                                supportedCount.decrementAndGet();
                            }
                        }
                        break;
                    case ListEvent.INSERT :
                        // An inserted element is already in the source list at the reported index,
                        // so it is read from there.
                        RecordingStudioEvent event = listChanges.getSourceList().get(listChanges.getIndex());
                        if (PlaybackModel.EventMatchEditor.INSTANCE.matches(event)) {
                            supportedCount.incrementAndGet();
                        }
                        break;
                    default :
                        // do nothing
                    }
                }
            }
        });
    }

    @Override
    public void run() {
        // Delegates with a null event; runWithEvent does not use its argument.
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(ActionEvent event) {
        // The model is built at run time, so each run sees the selection as it is when the action
        // is invoked.
        final PlaybackModel model = new PlaybackModel(getEvents(), project, eventViewerPanel.getTimeProvider());
        final PlaybackOptionsPanel playbackPanel = new PlaybackOptionsPanel(model, project);

        final GHGenericDialog playbackDialog = GHGenericDialog.createDialog(getWorkbenchWindow().getFrame(), playbackPanel, GHMessages.PlaybackAction_playback1,
                new BannerPanel.BannerBuilder().iconPath(ICON_PATH).text(BANNER_TEXT));

        // Every "playbackProperty" change re-checks the options, and the OK button is enabled only
        // while they are valid.
        playbackPanel.addPropertyChangeListener("playbackProperty", new PropertyChangeListener() { //$NON-NLS-1$
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                playbackDialog.getOKButton().setEnabled(playbackPanel.optionsAreValid());
            }
        });

        playbackDialog.setVisible(true);
        // Playback starts only when the options dialog was not cancelled.
        if (playbackDialog.wasCancelled()) {
            return;
        }
        ProgressDialog dialog = new ProgressDialogBuilder(new JobInfo(GHMessages.PlaybackAction_playback2, GHMessages.PlaybackAction_playbackRecordPublish, GeneralGUIUtils.getIcon(ICON_PATH))).makeTopLevelDialog().overrideButtonText(GHMessages.PlaybackAction_stop).build();

        // The job takes its settings from the same model the options panel edited.
        dialog.invokeAndWait(new PlaybackJob(model, project));
    }

    private RecordingStudioEvent[] getEvents() {
        // A non-empty selection takes precedence. An empty selection falls back to every event the
        // panel currently shows.
        RecordingStudioEvent[] selectedEvents = eventViewerPanel.getSelection();
        if (selectedEvents.length > 0) {
            return selectedEvents;
        }
        return eventViewerPanel.getAllShownEvents();
    }

    /**
     * Registered both as a table model listener and as a selection listener, so content changes
     * and selection changes both refresh the enabled state.
     */
    private class EnabledStateUpdater implements TableModelListener, EventSelectionListener {

        @Override
        public void selectionChanged(boolean primarySelectionChanged, RecordingStudioEvent[] selectedEvents,
                Resolver<Recordable> recordableResolver) {
            setEnabled(determineEnabledState());
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            setEnabled(determineEnabledState());
        }

        private boolean determineEnabledState() {
            // The action stays disabled while no playable event is counted, however the selection
            // looks. Otherwise the panel is asked whether its selection satisfies the same
            // matcher.
            if (supportedCount.get() > 0) {
                return eventViewerPanel.hasSelection(PlaybackModel.EventMatchEditor.INSTANCE);
            }
            return false;
        }
    }
}
