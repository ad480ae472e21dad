/*
 * Groups the messages of one transaction and derives its monitor data and its source groups once,
 * at construction. The monitor data comes from the item of the first message. The source groups
 * come from passing every message's source item list, in message order, to GeneralUtils.sliceAll.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.Iterables;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of a {@link Transaction}.
 */
public class TransactionImpl implements Transaction {
    private final List<Message> messages;
    private final RecordingStudioWizardItem.MonitorData monitorData;
    private final List<List<RecordingStudioWizardItem>> sources;

    @SuppressWarnings("boxing")
    public TransactionImpl(List<Message> messages) {
        this.messages = messages;
        // The first message's item decides the monitor data for the whole transaction; a null item
        // there makes this line throw.
        this.monitorData = Iterables.getFirst(messages).getItem().getMonitorData();
        this.sources = generateSourceGroups(messages);
    }

    @Override
    public RecordingStudioWizardItem.MonitorData getMonitorData() {
        return monitorData;
    }

    @Override
    public List<Message> getMessages() {
        return messages;
    }

    @Override
    public List<RecordingStudioWizardItem> getTransactionSource() {
        // Returns only the first of the groups built by generateSourceGroups.
        return Iterables.getFirst(sources);
    }

    @Override
    public List<List<RecordingStudioWizardItem>> getTransactionSources() {
        return sources;
    }
    
    private static List<List<RecordingStudioWizardItem>> generateSourceGroups(Iterable<Message> messages) {
        List<List<RecordingStudioWizardItem>> sources = new ArrayList<>();
        for (Message message : messages) {
            sources.add(message.getSourceItems());
        }
        
        List<List<RecordingStudioWizardItem>> groups = new ArrayList<>();
        // The slices are gathered into a new list here, so sliceAll's result is walked only once,
        // at construction.
        for (List<RecordingStudioWizardItem> slice : GeneralUtils.sliceAll(sources)) {
            groups.add(slice);
        }

        return groups;
    }
}
