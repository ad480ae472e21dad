/*
 * Groups the recorded wizard items held in a WizardContext into artifacts, each pairing one
 * MonitorData with its list of Transactions. The resource type in the context picks the grouping:
 * a single integration test becomes one artifact holding all events as one transaction, other
 * integration tests are grouped by group number, and every other type is grouped by monitor data.
 * markAsUsed flattens artifacts into transactions, then items, then recorded events, and marks
 * those events among the ones the event viewer currently shows.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem.MonitorData;
import com.talnoro.wizard.WizardContext;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ArtifactProvider {
    /**
     * A read-only pair of monitor data and the transactions recorded against it.
     */
    public interface Artifact {
        MonitorData getMonitorData();
        List<Transaction> getTransactions();
    }

    public static List<Artifact> getArtifacts(WizardContext context) {
        // The context must hold a ResourceType under "resource.type", because a switch on a null
        // enum throws NullPointerException.
        ResourceType type = (ResourceType) context.getAttribute("resource.type");
        switch (type) {
        case INTEGRATION_TEST: {
            Object singleIT = context.getAttribute("single.integration.test");
            // A missing or false flag falls through to the grouped integration test path.
            if (singleIT != null && (Boolean) singleIT) {
                // a single integration test takes the monitor data of the first item
                List<RecordingStudioWizardItem> items = (List<RecordingStudioWizardItem>) context.getAttribute("events");
                // All events form one Transaction keyed by the first item's monitor data, so
                // "events" must hold at least one item or next() throws.
                return buildArtifactsFromMap(Collections.singletonMap(
                        items.iterator().next().getMonitorData(),
                        Collections.singletonList(new Transaction(items))));
            }

            // Sorted by first monitor data, so the artifact list comes out in that order.
            Map<MonitorData, List<Transaction>> map = RecordingStudioWizardUtils.getItemsGroupedByGroupNumberSortedByFirstMonitorData(context);
            return buildArtifactsFromMap(map);
        }
        default:
            // Every resource type other than INTEGRATION_TEST is grouped by monitor data.
            Map<MonitorData, List<Transaction>> map = RecordingStudioWizardUtils.getMonitorDataToGroupedEventsMap(context);
            return buildArtifactsFromMap(map);
        }
    }

    private static List<Artifact> buildArtifactsFromMap(Map<MonitorData, List<Transaction>> map) {
        // The list follows the map's iteration order, so any ordering in the map carries over to
        // the artifacts.
        List<Artifact> artifacts = new ArrayList<>();
        for (Entry<MonitorData, List<Transaction>> entry : map.entrySet()) {
            artifacts.add(createArtifact(entry.getKey(), entry.getValue()));
        }
        return artifacts;
    }

    private static Artifact createArtifact(final MonitorData data, final List<Transaction> groups) {
        // The artifact hands back the given key and list references as they are.
        return new Artifact() {
            @Override
            public MonitorData getMonitorData() {
                return data;
            }

            @Override
            public List<Transaction> getTransactions() {
                return groups;
            }
        };
    }

    public static void markAsUsed(WizardContext context, Iterable<Artifact> artifacts) {
        // The event viewer attribute is optional.
        EventViewerPanel eventViewerPanel = (EventViewerPanel) context.getAttribute("event.viewer");
        if (eventViewerPanel == null) {
            return; // no event viewer panel, so nothing to mark as used
        }
        // Two artifacts with two transactions of three items each yield twelve events; the
        // transforms are lazy and run only as markAsUsed iterates.
        RecordingStudioEvent.markAsUsed(eventViewerPanel.getShownEvents(),
                Iterables.concat(Iterables.transform(artifacts, new Function<ArtifactProvider.Artifact, Iterable<RecordingStudioEvent>>() {
                                    @Override
                                    public Iterable<RecordingStudioEvent> apply(ArtifactProvider.Artifact t) {
                                        return Iterables.concat(Iterables.transform(t.getTransactions(), new Function<Transaction, Iterable<RecordingStudioEvent>>() {
                                            @Override
                                            public Iterable<RecordingStudioEvent> apply(Transaction input) {
                                                return Iterables.transform(input.getItems(), RecordingStudioWizardItem.TO_RECORDED_EVENT);
                                            }
                                        }));
                                    }
                                })));
    }

}
