package com.talnoro.ghTester.datamodel.create;

import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;

import java.util.Collection;

/**
 * Applies the data model to the messages of a transaction's template: the fields of a message
 * received (the first, third, ... message, as the mapping pages take them) store their values
 * into data model tags, and the fields of a message sent (the second, fourth, ...) take theirs
 * from those tags. Once every message is done, the store actions of each entity's ID locate the
 * entity, and the others do not.
 */
class TemplateFinalizerCreator implements DataCreator {

    private final Collection<MessageFieldNodePattern> merges;
    private final BeanGetter getter;

    TemplateFinalizerCreator(Collection<MessageFieldNodePattern> merges, BeanGetter getter) {
        this.merges = merges;
        this.getter = getter;
    }

    @Override
    public void run(Services services) {
        final DataModelStoreActionUpdater updater = new DataModelStoreActionUpdater();
        int index = 0;
        for (MessageFieldNodePattern message : merges) {
            final MessageFieldNodeProcessor processor = index++ % 2 == 0 ? updater.snoop(MessageFieldNodeProcessors.IN) : MessageFieldNodeProcessors.OUT;
            apply(message, processor);
        }
        updater.apply(services);
    }

    private void apply(MessageFieldNodePattern pattern, MessageFieldNodeProcessor processor) {
        processor.apply(pattern.getOutput(), GenerateDataModelUtils.getEntityFullPath(getter, pattern.getOutput()));
        for (MessageFieldNodePattern child : pattern.getChildren()) {
            apply(child, processor);
        }
    }
}
