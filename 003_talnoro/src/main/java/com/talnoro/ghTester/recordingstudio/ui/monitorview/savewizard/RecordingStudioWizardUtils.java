/*
 * Builds and queries the list of recorded-event items that the recording studio's save wizard
 * works on. createItems copies the events in timestamp order and numbers them from 1. It then
 * gives each item a group number, first by event source and then by a per-source transport
 * grouper. Next it attaches monitor data, working on each group in parallel, with a second pass on
 * the calling thread for names that need wizard services. The many static queries read that item
 * list back from the wizard context attribute "events", along with "project", "resource.type" or
 * "data.storage", and regroup it by group number or by monitor data for the wizard panels. Other
 * helpers save resources to the application model, build the message viewer and resource selector,
 * and decide whether optional panels are needed.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.matchers.AbstractMatcherEditor;

import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.AbstractSchemaWizardAction;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelManager;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.ComponentResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;
import com.talnoro.ghTester.recordingstudio.model.A3MsgNodeProviderFactory;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.model.ResolverFactory;
import com.talnoro.ghTester.recordingstudio.ui.eventview.MessageViewer;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.IntBasedModificationKey;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem.MonitorData;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardContributionProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardExtensionFactory;
import com.talnoro.ghTester.resources.gui.messageactioneditor.AbstractSchemaPopupProvider;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.ghTester.schema.ui.NewSchemaAction;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaProviderEvent;
import com.talnoro.schema.SchemaProviderListener;
import com.talnoro.schema.gui.NodeActionMenu;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.Iterables;
import com.talnoro.wizard.WizardContext;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Collections2;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.Holder;

import org.eclipse.core.runtime.IAdaptable;

public class RecordingStudioWizardUtils {

    /**
     * Pattern formatted in save with the resource's display type as argument 0 and its name as
     * argument 1.
     */
    private final static String SAVE_ERROR_STIRNG = GHMessages.RecordingStudioWizardUtils_failedToSave;

	/**
	 * Built once when the class is initialised, so it reflects only the factories registered with
	 * EditableResourceManager at that moment; the set cannot be modified afterwards.
	 */
	public final static Set<String> COMPONENT_RESOURCE_TYPES = getComponentResourceTypeSet();

	/**
	 * A type is included only when its factory object itself implements ComponentResource; the
	 * other factories are skipped.
	 */
	private static Set<String> getComponentResourceTypeSet() {
	    HashSet<String> temp = new HashSet<String>();
	    for (EditableResourceFactory factory : EditableResourceManager.getInstance().getFactories()) {
	        if (factory instanceof ComponentResource) {
	            temp.add(factory.getType());
	        }
	    }
	    return Collections.unmodifiableSet(temp);
	}

    /**
     * Adds the resource to the project's application model under parentId with the given name. A
     * failure is not rethrown: it becomes an ERROR problem in problemsModel and a SEVERE log
     * entry, so callers can only learn of it from the problems model.
     */
    public static void save(ProblemsModel problemsModel, EditableResource resource, String name,
            String parentId) {
        try {
            resource.getProject().getApplicationModel().addItem(parentId, name, resource);
        } catch (ApplicationModelException e) {
            // The descriptor's display type gives the user a readable kind of resource in the
            // message, rather than the internal type id.
            String displayType = EditableResourceManager.getInstance().getDescriptor(
                    resource.getType(), null).getDisplayType();
            String message = MessageFormat.format(SAVE_ERROR_STIRNG, displayType, name);
            problemsModel.addProblem(new SimpleProblem(message, Problem.ERROR, name, MessageFormat.format(GHMessages.RecordingStudioWizardUtils_generate,
                    displayType)));
            // The entry is logged under the RecordingStudioSummaryPanel logger name, not this
            // class's, so filter logs by that name to see these failures.
            Logger.getLogger(RecordingStudioSummaryPanel.class.getName())
                    .log(Level.SEVERE, message, e);
        }
    }

    /**
     * Writes an already added resource back under its existing ID; unlike save, this method
     * records no problem and catches nothing.
     */
    public static void updateResource(EditableResource resource) {
        resource.getProject().getApplicationModel()
                .saveEditableResource(resource.getID(), resource);
    }

    /**
     * The FilterList is a live view over every created item: changing the matcher editor
     * re-filters the view without rebuilding the items.
     */
    public static Collection<RecordingStudioWizardItem> createFilteredEvents(
            Collection<RecordingStudioEvent> originalEvents, Project project,
            MessageModificationsStore modStore, RecordingStudioEvent.TimeProvider timeProvider,
            AbstractMatcherEditor<? super RecordingStudioWizardItem> filter) {

        EventList<RecordingStudioWizardItem> items = createItems(originalEvents, project, modStore,
                timeProvider);
        return new FilterList<RecordingStudioWizardItem>(items, filter);
    }

    /**
     * The order of steps matters. Events are sorted first so that indexes follow time. Groups must
     * be set before monitor data, because setMonitorData partitions the items by group number. The
     * final sort makes the list order follow the index.
     */
    public static EventList<RecordingStudioWizardItem> createItems(
            Collection<RecordingStudioEvent> originalEvents, Project project,
            MessageModificationsStore modStore, RecordingStudioEvent.TimeProvider timeProvider) {

        // Sorting a copy leaves the caller's collection in its original order.
        List<RecordingStudioEvent> events = new ArrayList<RecordingStudioEvent>(originalEvents);
        sortEventsByTimestamp(timeProvider, events);

        EventList<RecordingStudioWizardItem> items = createCopiedItemList(project, modStore,
                timeProvider, events);
        // A predicate that is always false reserves no numbers, so the groups are numbered 1, 2, 3
        // and so on.
        setGroups(items, project, i -> false);
        setMonitorData(items, project, modStore);
        sortItemsByIndex(items);

        return items;
    }

    /**
     * The time provider serves as the comparator itself, so its ordering decides the indexes
     * handed out later.
     */
    private static void sortEventsByTimestamp(RecordingStudioEvent.TimeProvider timeProvider,
            List<RecordingStudioEvent> events) {
        Collections.sort(events, timeProvider);
    }

    /**
     * Ascending by index; comparing boxed values avoids the overflow that subtracting two ints
     * could cause.
     */
    private static void sortItemsByIndex(List<RecordingStudioWizardItem> items) {
        Collections.sort(items, new Comparator<RecordingStudioWizardItem>() {
            @Override
            public int compare(RecordingStudioWizardItem o1, RecordingStudioWizardItem o2) {
                return Integer.valueOf(o1.getIndex()).compareTo(Integer.valueOf(o2.getIndex()));
            }
        });
    }

    /**
     * One cached resolver is shared by all the copies, so each source id is resolved at most once
     * per call. Each copy's message nodes read and write their edits through modStore under the
     * copy's own index key.
     */
    private static EventList<RecordingStudioWizardItem> createCopiedItemList(Project project,
            MessageModificationsStore modStore, RecordingStudioEvent.TimeProvider timeProvider,
            List<RecordingStudioEvent> events) {
        EventList<RecordingStudioWizardItem> items = new BasicEventList<RecordingStudioWizardItem>(
                events.size());

        Resolver<Recordable> resolver = ResolverFactory.createCachedResolver(ResolverFactory
                .createRecordableResolver(project));

        int index = 0;
        for (RecordingStudioEvent event : events) {
            // The index is pre-incremented, so items are numbered from 1 in timestamp order. The
            // same number keys the item's stored modifications through IntBasedModificationKey and
            // becomes the item's index, which ties each item's edits to its position. For example,
            // three sorted events get indexes 1, 2 and 3.
            final int i = ++index;
            // The lambda wraps every delegate node provider of the copy in a
            // LocalStoredModificationDecorator keyed by i. Two copies therefore never share stored
            // modifications, even when they come from identical events.
            RecordingStudioEvent copy = event.createCopy(delegate -> new A3MsgNodeProviderFactory.LocalStoredModificationDecorator(delegate, modStore, new IntBasedModificationKey(i), project.getSchemaProvider()), modStore, resolver);
            items.add(new RecordingStudioWizardItem(copy, null, i, project, timeProvider));
        }
        return items;
    }

    /**
     * Groups are built at two levels: first by event source id, then each source group is split by
     * the item grouper that the source's extension factory provides. Each resulting subgroup gets
     * the next number that groupInUse does not report as taken. For example, if groupInUse is true
     * only for 2, three subgroups get 1, 3 and 4. Counting restarts at 0 on every call, so earlier
     * group numbers on the items are overwritten.
     */
    public static void setGroups(List<RecordingStudioWizardItem> items, Project project, IntPredicate groupInUse) {

        Resolver<Recordable> resolver = ResolverFactory.createCachedResolver(ResolverFactory.createRecordableResolver(project));

        int groupNumber = 0;
        // group them into events from the same source app with the same meta
        // data
        for (List<RecordingStudioWizardItem> sGroup : Grouper.BY_EVENT_SOURCE_ID.group(items,
                RecordingStudioWizardItem.TO_RECORDED_EVENT)) {
            for (List<RecordingStudioWizardItem> tGroup : splitByTransportStrategy(sGroup, project, resolver)) {
                // The do-while always advances at least once, so numbering starts at 1 and skips
                // every number the predicate marks as in use.
                do {
                    groupNumber++;
                } while(groupInUse.test(groupNumber));

                setGroupNumber(tGroup, groupNumber);
            }
        }
    }

    /**
     * Works in two phases. In the first, one task per group number runs in a thread pool: it
     * resolves the source, asks the extension factory for a name generator, and either assigns
     * monitor data at once or records the group under a DelayedNameProvider. In the second, after
     * every task has finished, the delayed groups are named on the calling thread with the wizard
     * services built below.
     */
    private static void setMonitorData(List<RecordingStudioWizardItem> items,final Project project,final MessageModificationsStore modStore) {
        final MonitorDataFactory dataFactory = new MonitorDataFactory(project);

        // Shared by all worker tasks: it pools the copies made for database-action items, so that
        // equivalent monitor data from different groups resolves to one shared instance.
        final Set<MonitorData> jdbcMonitorData = Collections.synchronizedSet(new HashSet<MonitorData>());

        // This single cached resolver is called from several worker threads at once.
        final Resolver<Recordable> resolver = ResolverFactory.createCachedResolver(ResolverFactory.createRecordableResolver(project));

        // Synchronized because tasks add to it concurrently. Keying by provider lets
        // processDelayedNameProviders name every group that needs the same provider in a single
        // nameAll call.
        final Multimap<DelayedNameProvider, List<RecordingStudioWizardItem>> delayed = Multimaps.synchronizedMultimap(ArrayListMultimap.<DelayedNameProvider, List<RecordingStudioWizardItem>>create());
        {
            // One thread per available processor; the pool is shut down in the finally block
            // whether or not the tasks succeed.
            ExecutorService es = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

            try {
                // invokeAll blocks until every group's callable has completed. An exception thrown
                // inside a callable is then rethrown here from its Future.
                List<Future<Object>> futures = es.invokeAll(Collections2.transform(ItemGroupers.BY_GROUP_NUMBER.group(items), new Function<List<RecordingStudioWizardItem>, Callable<Object>>() {
                    @Override
                    public Callable<Object> apply(final List<RecordingStudioWizardItem> group) {
                        return new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {
                                // The first item's source stands for the whole group. That holds
                                // because setGroups splits by source id before numbering, so a
                                // group number never spans two sources.
                                RecordingStudioWizardItem first = Iterables.getFirst(group);

                                String source = first.getSource();
                                Recordable eventSource = resolver.resolve(source);
                                RecordingStudioWizardExtensionFactory factory = RecordingStudioWizardContributionProvider.getFactoryForMonitor(project, eventSource);
                                // The provider yields either a ready name (left) or a
                                // DelayedNameProvider (right) when naming needs services that are
                                // only available in the second phase.
                                Provider<Either<String, DelayedNameProvider>> nameProvider = NameGeneratorProcessor.generateName(group, factory.createNameGenerator());
                                Either<MonitorData, DelayedNameProvider> monitorData = dataFactory.createMonitorData(first.getSource(),nameProvider );

                                if(monitorData.isLeft()) {
                                    MonitorData m = monitorData.left();
                                    for(RecordingStudioWizardItem item : group) {
                                        // Database-action items do not receive m itself. They get
                                        // a pooled copy carrying the same name, type, parent id
                                        // and resource id, which is shared with every other
                                        // equivalent database-action item.
                                        if(item.getEvent().isGHTesterActionTypeDatabaseAction()) {
                                            MonitorData monitor = createSharedJdbcMonitorData(jdbcMonitorData, m);
                                            item.setMonitorData(monitor);
                                        } else {
                                            item.setMonitorData(m);
                                        }
                                    }
                                } else {
                                    // delay
                                    delayed.put(monitorData.right(), group);
                                }
                                return null;
                            }

                            // The pool's own monitor is held for both the search and the insert,
                            // so two workers cannot each add an equivalent copy. It is the same
                            // lock that the synchronized set uses for its own methods. The search
                            // is linear over the pool.
                            MonitorData createSharedJdbcMonitorData(
                                    Set<MonitorData> jdbcMonitorDataPool, MonitorData key) {
                                synchronized (jdbcMonitorDataPool) {
                                    for(MonitorData existingJdbc : jdbcMonitorDataPool) {
                                        if(equivalent(existingJdbc, key)) {
                                            return existingJdbc;
                                        }
                                    }

                                    MonitorData jdbcMonitorData = createJdbcMonitorData(key);
                                    jdbcMonitorDataPool.add(jdbcMonitorData);

                                    return jdbcMonitorData;
                                }
                            }

                            // Only name, type, parent id and resource id are carried into the new
                            // instance.
                            MonitorData createJdbcMonitorData(MonitorData m) {
                                MonitorData monitorData = new MonitorData(m.getName(), m.getType());
                                monitorData.setParentId(m.getParentId());
                                monitorData.setResourceId(m.getResourceId());
                                return monitorData;
                            }

                            // Name and type are compared with equals, so o1 must have a non-null
                            // name and type, while the ids are compared null-safely.
                            boolean equivalent(MonitorData o1, MonitorData o2) {
                                // resource and parent ids are null for monitors that do not exist yet
                                if(o1.getName().equals(o2.getName()) &&
                                        o1.getType().equals(o2.getType()) &&
                                        Objects.equals(o1.getResourceId(), o2.getResourceId()) &&
                                        Objects.equals(o1.getParentId(), o2.getParentId())) {
                                    return true;
                                }
                                return false;
                            }
                        };
                    }
                }));
                // invokeAll has already waited for every task. The first task that failed has its
                // cause rethrown as an IllegalStateException, and the futures after it are not
                // examined.
                for (Future<Object> future : futures) {
                    try {
                        future.get();
                    } catch (ExecutionException ex) {
                        throw new IllegalStateException(ex.getCause());
                    }
                }
            } catch (InterruptedException ex) {
                // If the wait is interrupted, invokeAll cancels the unfinished tasks. The flag is
                // restored and execution continues into the delayed phase with whatever groups
                // were completed.
                Thread.currentThread().interrupt();
            } finally {
                // By this point no tasks are still running, so shutdown only releases the threads.
                es.shutdown();
            }
        }

        // The services passed to the delayed name providers let them create, add and save
        // resources, list existing ones, and reach the modification store, the schema provider and
        // a tag store for this project.
        processDelayedNameProviders(dataFactory, delayed, new WizardServices() {

            // One tag store is created for each setMonitorData call and shared by every delayed
            // provider in it.
            TagDataStore store = new ProjectTagDataStore(project);

            // Returns a new instance from the factory of the first type in the assignable set,
            // where the set's iteration order decides which type that is. It returns null when no
            // registered type is assignable.
            @Override
            public <T extends EditableResource> T create(Class<T> factory) {
                Set<String> types = EditableResourceManager.INSTANCE.getResourceTypesAssignableFrom(factory);
                for(String type : types) {
                    return (T) EditableResourceManager.INSTANCE.getFactory(type).create(project);
                }
                return null;
            }

            // Only SchemaSourceDefinition resources are added here; any other resource passes
            // through unchanged. After adding one, the method blocks until the schema provider
            // reports an update, so that the new schema can be seen before naming continues. A
            // model failure is printed and not rethrown.
            @Override
            public void add(EditableResource resource) {
                try {
                    if(resource instanceof SchemaSourceDefinition) {
                        final CountDownLatch latch = new CountDownLatch(1);
                        SchemaProviderListener l = new SchemaProviderListener() {
                                    @Override
                                    public void schemaProviderUpdated(SchemaProviderEvent event) {
                                        latch.countDown();
                                    }
                                };
                        // The listener is registered before the item is added, so an update fired
                        // while addItem runs still releases the latch.
                        project.getSchemaProvider().addSchemaProviderListener(l);

                        project.getApplicationModel().addItem(
                                ApplicationModelManager.getInstance().getDefaultApplicationRootIdForType(resource),
                                NewSchemaAction.getName(resource),
                                resource);

                        // Waits until the first schema provider update or 15 seconds, whichever
                        // comes first; the result of the wait is not checked, so a timeout simply
                        // continues.
                        latch.await(15, TimeUnit.SECONDS);

                        project.getSchemaProvider().removeSchemaProviderListener(l);
                    }
                } catch (ApplicationModelException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            // Same pattern as add, but it stores an existing SchemaSourceDefinition under its ID;
            // other resources are ignored.
            @Override
            public void save(EditableResource resource) {
                try {
                    if(resource instanceof SchemaSourceDefinition) {
                        final CountDownLatch latch = new CountDownLatch(1);
                        SchemaProviderListener l = new SchemaProviderListener() {
                                    @Override
                                    public void schemaProviderUpdated(SchemaProviderEvent event) {
                                        latch.countDown();
                                    }
                                };
                        project.getSchemaProvider().addSchemaProviderListener(l);

                        project.getApplicationModel().saveEditableResource(resource.getID(), resource);

                        latch.await(15, TimeUnit.SECONDS);

                        project.getSchemaProvider().removeSchemaProviderListener(l);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public MessageModificationsStore getMessageModificationsStore() {
                return modStore;
            }

            @Override
            public SchemaProvider getSchemaProvider() {
                return project.getSchemaProvider();
            }

            // The result is a lazy view: each iteration looks the resources up again by ID and
            // casts them to the requested class.
            @Override
            public <T extends EditableResource> Collection<T> getAll(final Class<T> type) {
                Collection<IApplicationItem> items = project.getApplicationModel().getItemsOfType(EditableResourceManager.INSTANCE.getResourceTypesAssignableFrom(type));
                return (Collection<T>) Collections2.transform(items, new Function<IApplicationItem, EditableResource>() {
                    @Override
                    public EditableResource apply(IApplicationItem from) {
                        return type.cast(project.getApplicationModel().getEditableResource(from.getID()));
                    }
                });
            }

            @Override
            public TagDataStore getTagDataStore() {
                return store;
            }
        });
    }

    /**
     * For each distinct provider, nameAll receives all the groups queued under it and returns a
     * name for each group, possibly sharing a name across several groups. Each group then gets
     * monitor data built from a provider fixed to that name, and every item of the group, database
     * actions included, receives the same instance. This relies on createMonitorData returning the
     * left side when the name is already fixed.
     */
    private static void processDelayedNameProviders(MonitorDataFactory dataFactory,
            Multimap<DelayedNameProvider, List<RecordingStudioWizardItem>> delayed, WizardServices services) {
        for (Map.Entry<DelayedNameProvider, Collection<List<RecordingStudioWizardItem>>> delay : delayed.asMap()
                .entrySet()) {
            DelayedNameProvider delayedNameProvider = delay.getKey();
            Multimap<String, List<RecordingStudioWizardItem>> namedGroups = delayedNameProvider.nameAll(delay.getValue(),
                    services);
            for (Map.Entry<String, Collection<List<RecordingStudioWizardItem>>> namedGroup : namedGroups.asMap()
                    .entrySet()) {
                Provider<Either<String, DelayedNameProvider>> fixedNameProvider = Providers.of(Either.left(namedGroup.getKey()));
                for (List<RecordingStudioWizardItem> group : namedGroup.getValue()) {
                    RecordingStudioWizardItem first = Iterables.getFirst(group);
                    Either<MonitorData, DelayedNameProvider> monitorData = dataFactory.createMonitorData(first.getSource(),
                            fixedNameProvider);
                    MonitorData m = monitorData.left();
                    for (RecordingStudioWizardItem item : group) {
                        item.setMonitorData(m);
                    }
                }
            }
        }
    }

    /**
     * Every item in the subgroup gets the same number.
     */
    private static void setGroupNumber(Iterable<RecordingStudioWizardItem> transportGroup, int groupNumber) {
        for (RecordingStudioWizardItem item : transportGroup) {
            item.setGroup(groupNumber);
        }
    }

    /**
     * Uses the first item's source for the whole list, which is valid because callers pass one
     * source group. The extension factory for the resolved recordable decides how the list is
     * split.
     */
    private static List<List<RecordingStudioWizardItem>> splitByTransportStrategy(List<RecordingStudioWizardItem> items,
            Project project, Resolver<Recordable> resolver) {
        String source = Iterables.getFirst(items).getSource();
        Recordable eventSource = resolver.resolve(source);
        RecordingStudioWizardExtensionFactory factory = RecordingStudioWizardContributionProvider.getFactoryForMonitor(project,
                eventSource);
        return factory.createItemGrouper(project).group(items, RecordingStudioWizardItem.TO_RECORDED_EVENT);
    }

    /**
     * The viewer expands messages to depth 1. addSchema is a one-element holder that the popup
     * reads each time its menu is built.
     */
    public static MessageViewer createMessageViewer(Project project, EventViewerPanel eventViewer,
            MessageModificationsStore modificationStore, final AddSchemaAction[] addSchema) {
        return new MessageViewer(project, new MessageExpansionLevel() {
            @Override
            public int getDepth() {
                return 1;
            }
        }, modificationStore, eventViewer) {
            @Override
            protected SchemaPopupMenuProvider createPopupProvider(Project project, RecordingStudioEvent event) {
                // With a holder, the popup reads its one element each time the menu is built, so an
                // action set or changed later still takes effect. The entry appears only while
                // that action is enabled. A null holder falls back to the default popup.
                if (addSchema != null) {
                    return new AbstractSchemaPopupProvider(project) {
                        public void addMenuItems(NodeActionMenu menu, Component component, MessageTree messageTree,
                                MessageFieldNode node) {
                            AddSchemaAction action = addSchema[0];
                            if (action != null && action.isEnabled()) {
                                menu.addSeparator();
                                menu.add(AbstractSchemaWizardAction.createSchemaEllipsisAction(action));
                            }
                        }
                    };
                }
                return super.createPopupProvider(project, event);
            }
        };
    }

    /**
     * Counts up from baseInt to the first value not in the collection. For example, with {1, 2, 4}
     * and base 1 the result is 3; with base 5 it is 5 at once.
     */
    public static int getLowestUnusedInt(Collection<Integer> integers, int baseInt) {
        int lowest = baseInt;
        while (integers.contains(lowest)) {
            lowest++;
        }
        return lowest;
    }

    /**
     * The component tree and UI state models come from the active page's input. When there is no
     * input, both stay null and are passed on as null. The root filter limits the tree to the
     * logical application model root, and selectableType drives both the extra filter and which
     * types can be picked.
     */
    public static ResourceSelector createResourceSelector(Project project, Component parent, String selectedItemId,
            Set<String> selectableType,
            ResourceSelector.ResourceSelectorToolbarContributionFactory... extensionFactories) {
        // The call chain requires an active workbench window and page.
        IAdaptable input = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
        ComponentTreeModel unfilteredModel = null;
        ApplicationModelUIStateModel stateModel = null;
        if (input != null) {
            unfilteredModel = ComponentTreeModel.class.cast(input.getAdapter(ComponentTreeModel.class));
            stateModel = ApplicationModelUIStateModel.class.cast(input.getAdapter(ApplicationModelUIStateModel.class));
        }
        FilterModel createRootFilter = FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID());
        createRootFilter.setModel(unfilteredModel);
        ResourceSelector.Builder b = new ResourceSelector.Builder(parent, project, createRootFilter);
        return b.stateModel(stateModel).selection(selectedItemId)
                .filters(FilterModelFactory.createBranchRemovingFilter(selectableType)).selectableTypes(selectableType)
                .toolbarExtensions(Arrays.asList(extensionFactories)).build();
    }

    /**
     * Reads the item list from the context's "events" attribute.
     */
    public static List<List<RecordingStudioWizardItem>> getEventsGroupedByGroupNumber(WizardContext context) {
        List<RecordingStudioWizardItem> eventItems = (List<RecordingStudioWizardItem>) context.getAttribute("events");
        return getEventsGroupedByGroupNumber(eventItems);
    }

    /**
     * Groups appear in the order their number first occurs. For example, items in groups 2, 1, 2
     * give [[first, third], [second]].
     */
    private static List<List<RecordingStudioWizardItem>> getEventsGroupedByGroupNumber(List<RecordingStudioWizardItem> eventItems) {
        Map<Integer, List<RecordingStudioWizardItem>> groupedItems = new LinkedHashMap<Integer, List<RecordingStudioWizardItem>>();
        for (RecordingStudioWizardItem item : eventItems) {
            List<RecordingStudioWizardItem> group = groupedItems.get(item.getGroup());
            if (group == null) {
                group = new ArrayList<RecordingStudioWizardItem>();
                groupedItems.put(item.getGroup(), group);
            }
            group.add(item);
        }
        return new ArrayList<List<RecordingStudioWizardItem>>(groupedItems.values());
    }

    /**
     * Reads the item list from the context's "events" attribute.
     */
    public static Map<MonitorData, List<Transaction>> getItemsGroupedByGroupNumberSortedByFirstMonitorData(WizardContext context) {
        List<RecordingStudioWizardItem> eventItems = (List<RecordingStudioWizardItem>) context.getAttribute("events");
        return getItemsGroupedByGroupNumberSortedByFirstMonitorData(eventItems);
    }

    /**
     * Each group is keyed by the monitor data of its first item, and groups sharing that key
     * collect under one entry in order of first appearance. The group list is created empty,
     * passed to the new Transaction and then filled as items arrive. Later items in the group stay
     * with the key of the first item, even if their own monitor data differs.
     */
    private static Map<MonitorData, List<Transaction>> getItemsGroupedByGroupNumberSortedByFirstMonitorData(List<RecordingStudioWizardItem> items) {
        Map<MonitorData, List<Transaction>> result = new LinkedHashMap<MonitorData, List<Transaction>>();
        Map<Integer, List<RecordingStudioWizardItem>> byGroupNumber = new LinkedHashMap<Integer, List<RecordingStudioWizardItem>>();
        for (RecordingStudioWizardItem item : items) {
            List<RecordingStudioWizardItem> group = byGroupNumber.get(item.getGroup());
            if (group == null) {
                byGroupNumber.put(item.getGroup(), group = new ArrayList<RecordingStudioWizardItem>());
                List<Transaction> groupsWithSameMonitor = result.get(item.getMonitorData());
                if (groupsWithSameMonitor == null) {
                    result.put(item.getMonitorData(), groupsWithSameMonitor = new ArrayList<Transaction>());
                }
                groupsWithSameMonitor.add(new Transaction(group));
            }
            group.add(item);
        }
        return result;
    }

    /**
     * One list for each monitor data, as decided by the monitor-data grouper.
     */
    public static List<List<RecordingStudioWizardItem>> getGroupedEventsByOperationData(WizardContext context) {
        List<RecordingStudioWizardItem> eventItems = (List<RecordingStudioWizardItem>) context.getAttribute("events");
        return ItemGroupers.BY_MONITOR_DATA.group(eventItems);
    }

    /**
     * Collects only the monitor data whose resource id is null; duplicates collapse through the
     * set.
     */
    public static Set<MonitorData> getMonitorDataThatDoesNotExist(WizardContext context) {
        Set<MonitorData> operationData = new HashSet<MonitorData>();
        for (RecordingStudioWizardItem item : (List<RecordingStudioWizardItem>) context.getAttribute("events")) {
            if (item.getMonitorData().getResourceId() == null) {
                operationData.add(item.getMonitorData());
            }
        }
        return operationData;
    }

    /**
     * Duplicates collapse through the set's equality on MonitorData.
     */
    public static Set<MonitorData> getAllMonitorDataSet(WizardContext context) {
        Set<MonitorData> monitorData = new HashSet<MonitorData>();
        for (RecordingStudioWizardItem item : (List<RecordingStudioWizardItem>) context.getAttribute("events")) {
            monitorData.add(item.getMonitorData());
        }
        return monitorData;
    }

    /**
     * Only the monitor data of each group's first item is included, so monitor data seen only
     * later inside a group is absent.
     */
    public static Set<MonitorData> getFirstMonitorDataSet(WizardContext context) {
        Set<MonitorData> monitorData = new HashSet<MonitorData>();
        monitorData.addAll(getItemsGroupedByGroupNumberSortedByFirstMonitorData(context).keySet());
        return monitorData;
    }

    /**
     * Flattens the map: transactions come in monitor-data order, and within each monitor data in
     * ascending group number.
     */
    public static List<Transaction> getItemsGroupedByMonitorDataThenByGroupIndex(WizardContext context) {
        Map<MonitorData, List<Transaction>> itemsMap = getMonitorDataToGroupedEventsMap(context);
        List<Transaction> groups = new ArrayList<Transaction>();
        for (List<Transaction> group : itemsMap.values()) {
            groups.addAll(group);
        }
        return groups;
    }

    /**
     * Picks the monitor data with the most items across its transactions. On a tie the earlier
     * entry is kept; for example, counts 3, 5, 5 choose the second entry. An empty map throws.
     */
    public static MonitorData getMostUsedMonitorData(WizardContext context) {
        Map<MonitorData, List<Transaction>> itemsMap = getMonitorDataToGroupedEventsMap(context);
        if (itemsMap.isEmpty()) {
            throw new IllegalStateException("No associated monitors.");
        }
        Iterator<Map.Entry<MonitorData, List<Transaction>>> entries = itemsMap.entrySet().iterator();
        Map.Entry<MonitorData, List<Transaction>> entry = entries.next();
        MonitorData mostUsed = entry.getKey();
        int mostUsedCount = getItemCount(entry.getValue());
        while (entries.hasNext()) {
            Map.Entry<MonitorData, List<Transaction>> next = entries.next();
            int itemCount = getItemCount(next.getValue());
            if (itemCount > mostUsedCount) {
                mostUsed = next.getKey();
                mostUsedCount = itemCount;
            }
        }
        return mostUsed;
    }

    /**
     * Each monitor-data list is keyed by the monitor data of its first item and split into one
     * Transaction per group number. The TreeMap keeps those transactions in ascending group order,
     * and empty lists are skipped.
     */
    public static Map<MonitorData, List<Transaction>> getMonitorDataToGroupedEventsMap(WizardContext context) {
        List<List<RecordingStudioWizardItem>> operationGroups = ItemGroupers.BY_MONITOR_DATA
                .group((List<RecordingStudioWizardItem>) context.getAttribute("events"));
        Map<MonitorData, List<Transaction>> operationToGroups = new LinkedHashMap<MonitorData, List<Transaction>>();
        for (List<RecordingStudioWizardItem> groupedByOperation : operationGroups) {
            if (groupedByOperation.isEmpty()) {
                continue;
            }
            MonitorData operationData = null;
            Map<Integer, Transaction> groupedByGroup = new TreeMap<Integer, Transaction>();
            for (RecordingStudioWizardItem item : groupedByOperation) {
                if (operationData == null) {
                    operationData = item.getMonitorData();
                }
                int groupIndex = item.getGroup();
                Transaction existingGroup = groupedByGroup.get(groupIndex);
                if (existingGroup == null) {
                    existingGroup = new Transaction(new ArrayList<RecordingStudioWizardItem>());
                    groupedByGroup.put(groupIndex, existingGroup);
                }
                existingGroup.getItems().add(item);
            }
            operationToGroups.put(operationData, new ArrayList<Transaction>(groupedByGroup.values()));
        }
        return operationToGroups;
    }

    /**
     * Collects the distinct source ids of all items, swaps any ad hoc monitors for their transport
     * ids, and finds their most common ancestor that is a component.
     */
    public static String getDefaultParentIdFromMonitorId(WizardContext context) {
        Set<String> resourceIds = new HashSet<String>();
        Project project = (Project) context.getAttribute("project");
        for (RecordingStudioWizardItem item : (List<RecordingStudioWizardItem>) context.getAttribute("events")) {
            resourceIds.add(item.getSource());
        }
        return getDefaultParentId(context, substituteAdhocIdsForTransportIds(project, resourceIds), false);
    }

    /**
     * An ad hoc monitor is replaced by the transport id of its first test endpoint. Null ids are
     * dropped, so if every id ends up null the result is empty, and getDefaultParentId then
     * throws.
     */
    private static Collection<String> substituteAdhocIdsForTransportIds(Project project, Collection<String> resourceIds) {
        Set<String> ret = new HashSet<String>(resourceIds.size());
        for (String resourceId : resourceIds) {
            if (isAdhocMonitor(project, resourceId)) {
                AdhocMonitorResource adhocMonitor = getAdhocMonitorResource(project, resourceId);
                MEPProperties.EndpointGetter endpointProps = adhocMonitor.getProperties().getTestEndpointGetter(0);
                resourceId = endpointProps.getTransportID();
            }
            if (resourceId != null) {
                ret.add(resourceId);
            }
        }
        return ret;
    }

    /**
     * The cast requires the id to name an ad hoc monitor resource, which isAdhocMonitor checks
     * first.
     */
    private static AdhocMonitorResource getAdhocMonitorResource(Project project, String monitorId) {
        return (AdhocMonitorResource) project.getApplicationModel().getEditableResource(monitorId);
    }

    /**
     * The item type stored in the application model is compared with the literal type id.
     */
    private static boolean isAdhocMonitor(Project project, String monitorId) {
        return "adhocmonitor_resource".equals(project.getApplicationModel().getItemType(monitorId));
    }

    /**
     * Throws IllegalArgumentException when no ids are given. Otherwise it asks for the most common
     * ancestor whose type class is a ComponentResource, or, when allowOperations is true, also a
     * MessagingOperationDefinition. Null items never qualify.
     */
    public static String getDefaultParentId(WizardContext context, Collection<String> resourceIds,
            final boolean allowOperations) {
        if (resourceIds.isEmpty()) {
            throw new IllegalArgumentException(GHMessages.RecordingStudioWizardUtils_missingServiceComponent);
        }
        Project project = (Project) context.getAttribute("project");
        return ApplicationModelUtils.findMostCommonAncestor(project.getApplicationModel(),
                new Predicate<IApplicationItem>() {
            @Override
            public boolean apply(IApplicationItem t) {
                if (t != null) {
                    Class<?> impl = EditableResourceManager.getInstance().getClassOf(t.getType());
                    if (ComponentResource.class.isAssignableFrom(impl)) {
                        return true;
                    }
                    if (allowOperations && MessagingOperationDefinition.class.isAssignableFrom(impl)) {
                        return true;
                    }
                }
                return false;
            }
        }, resourceIds);
    }

    /**
     * Reference comparison suffices for the enum constant; a missing attribute gives false.
     */
    public static boolean isParameterized(WizardContext context) {
        return context.getAttribute("data.storage") == DataStorageType.DATASET;
    }

    /**
     * Sums the transactions of every artifact the context yields.
     */
    public static int getTotalNumberOfTransactions(WizardContext context) {
        int count = 0;
        for (ArtifactProvider.Artifact art : ArtifactProvider.getArtifacts(context)) {
            count += art.getTransactions().size();
        }
        return count;
    }

    /**
     * Total of item counts; for example, transactions of sizes 2 and 3 give 5.
     */
    public static int getItemCount(Iterable<Transaction> groups) {
        int count = 0;
        for (Transaction items : groups) {
            count += items.getItems().size();
        }
        return count;
    }

    /**
     * Depth-first: returns false at the first node that does not match its schema and visits no
     * further nodes. Children must be MessageFieldNode instances.
     */
    static boolean allNodesMatchSchema(MessageFieldNode node) {
        if (!node.isMatchesSchema()) {
            return false;
        }
        for (Object child : node.getChildren()) {
            if (!allNodesMatchSchema((MessageFieldNode) child)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any item's monitor type matches; an empty list gives false.
     */
    public static boolean containsItemsWithMonitorType(WizardContext wizardContext, MonitorData.MonitorType type) {
        List<RecordingStudioWizardItem> items = (List<RecordingStudioWizardItem>) wizardContext.getAttribute("events");
        for (RecordingStudioWizardItem item : items) {
            if (item.getMonitorData().getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same test as isJdbc on an item: a database monitor type and an event that is a
     * database action.
     */
    public static boolean containsItemsOfTypeJDBC(WizardContext wizardContext) {
        List<RecordingStudioWizardItem> items = (List<RecordingStudioWizardItem>) wizardContext.getAttribute("events");
        for (RecordingStudioWizardItem item : items) {
            if (item.getMonitorData().getType() == MonitorData.MonitorType.DATABASE
                    && item.getEvent().isGHTesterActionTypeDatabaseAction()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An item counts as messaging when it has an operation monitor, or a database monitor whose
     * event is not a database action.
     */
    public static boolean containsMessagingItems(WizardContext wizardContext) {
        List<RecordingStudioWizardItem> items = (List<RecordingStudioWizardItem>) wizardContext.getAttribute("events");
        for (RecordingStudioWizardItem item : items) {
            if (item.getMonitorData().getType() == MonitorData.MonitorType.OPERATION) {
                return true;
            }
            // database monitor events that are not database actions count as messaging
            if (item.getMonitorData().getType() == MonitorData.MonitorType.DATABASE
                    && !item.getEvent().isGHTesterActionTypeDatabaseAction()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the items of the given type in their original order.
     */
    public static List<RecordingStudioWizardItem> getItemsOfMonitorType(WizardContext wizardContext,
            MonitorData.MonitorType type) {
        List<RecordingStudioWizardItem> l = new ArrayList<RecordingStudioWizardItem>();
        List<RecordingStudioWizardItem> items = (List<RecordingStudioWizardItem>) wizardContext.getAttribute("events");
        for (RecordingStudioWizardItem item : items) {
            if (item.getMonitorData().getType() == type) {
                l.add(item);
            }
        }
        return l;
    }

    /**
     * Counts every item, whatever its group or monitor data.
     */
    public static int getTotalItemCount(WizardContext context) {
        return ((Collection<?>) context.getAttribute("events")).size();
    }

    /**
     * Only considered when the resource type is neither OPERATION nor TEST_DATA_SET. Transport ids
     * come from the messages of operation-type items. Each template with optional header
     * transformations is stored under its template name in the "header.transformers" attribute
     * before the panel is created, so the panel can read them. It returns null when there is
     * nothing to offer.
     */
    public static HeaderTransformWizardPanel getHeaderTransformWizardPanelIfNeeded(WizardContext context) {
        ResourceType type = (ResourceType) context.getAttribute("resource.type");
        if (type != ResourceType.OPERATION && type != ResourceType.TEST_DATA_SET) {
            Collection<RecordingStudioWizardItem> items = (Collection<RecordingStudioWizardItem>) context.getAttribute("events");
            Set<String> transportIdSet = new HashSet<String>();
            for (RecordingStudioWizardItem item : items) {
                if (item.getMonitorData().getType() == MonitorData.MonitorType.OPERATION) {
                    transportIdSet.add(item.getMessage().getTransportID());
                }
            }
            Map<String, TransportTemplate.MessageHeaderReuseTransformer> transformers = new LinkedHashMap<String, TransportTemplate.MessageHeaderReuseTransformer>();
            for (String transport : transportIdSet) {
                TransportTemplate template = TransportUtils.getTransportTemplate((Project) context.getAttribute("project"),
                        transport);
                if (template != null) {
                    TransportTemplate.MessageHeaderReuseTransformer transformer = template.getTransformer();
                    if (!transformer.getOptionalTransformations().isEmpty()) {
                        // Keyed by template name, so two transports whose templates share a name
                        // keep only the later transformer.
                        transformers.put(template.getName(), transformer);
                    }
                }
            }
            if (!transformers.isEmpty()) {
                context.setAttribute("header.transformers", transformers);
                return (HeaderTransformWizardPanel) context.getWizardPanelProvider()
                        .createNewPanel(RecordingStudioWizard.WizardPanels.HEADER_TRANSFORM_PANEL.name());
            }
            return null;
        }
        return null;
    }

    /**
     * The panel is needed when the resource type is TEST_DATA_SET or the data storage is DATASET,
     * and the items include at least one JDBC item; otherwise it returns null.
     */
    public static JdbcTestDataSetsWizardPanel getDBTestDataSetsWizardPanelIfNeeded(WizardContext context) {
        ResourceType type = (ResourceType) context.getAttribute("resource.type");
        DataStorageType dataType = (DataStorageType) context.getAttribute("data.storage");
        boolean needed;
        if (type != ResourceType.TEST_DATA_SET && dataType != DataStorageType.DATASET) {
            needed = false;
        } else {
            needed = containsItemsOfTypeJDBC(context);
        }
        if (needed) {
            return (JdbcTestDataSetsWizardPanel) context.getWizardPanelProvider()
                    .createNewPanel(RecordingStudioWizard.WizardPanels.JDBC_TDS_PANEL.name());
        }
        return null;
    }

    /**
     * Returns an empty set unless EXISTING is among the supported resource types. Otherwise it
     * adds the test and stub resource type ids for each supported add-to type.
     */
    public static Set<String> getSelectableTypesToAddTo(WizardContext context) {
        boolean supportsExisting = ((Set<?>) context.getAttribute("supported.resource.types"))
                .contains(ResourceType.EXISTING);
        Set<String> types = new HashSet<String>();
        if (!supportsExisting) {
            return types;
        }
        Set<AddToType> supported = (Set<AddToType>) context.getAttribute("supported.add.to.types");
        if (supported.contains(AddToType.TEST)) {
            types.add("test_resource");
        }
        if (supported.contains(AddToType.STUB)) {
            types.add("stub_resource");
        }
        return types;
    }

    /**
     * Keeps the transactions whose JDBC status equals includeJdbc. When nothing is removed, the
     * original list is returned rather than the copy. For example, three transactions with one
     * JDBC transaction and includeJdbc true give a new one-element list.
     */
    public static List<Transaction> filterJdbc(List<Transaction> all, boolean includeJdbc) {
        List<Transaction> filtered = new ArrayList<Transaction>(all.size());
        for (Transaction t : all) {
            if (isJdbc(t) == includeJdbc) {
                filtered.add(t);
            }
        }
        if (filtered.size() != all.size()) {
            return filtered;
        }
        return all;
    }

    /**
     * A transaction counts as JDBC when any one of its items does.
     */
    private static boolean isJdbc(Transaction t) {
        for (RecordingStudioWizardItem item : t.getItems()) {
            if (isJdbc(item)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isJdbc(RecordingStudioWizardItem item) {
        return item.getMonitorData().getType() == MonitorData.MonitorType.DATABASE
                && item.getEvent().isGHTesterActionTypeDatabaseAction();
    }

}
