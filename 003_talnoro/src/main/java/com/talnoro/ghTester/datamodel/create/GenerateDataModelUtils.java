/*
 * Turns recorded transactions into merged message templates, entity mappings and mapping panels
 * for a data model. produceTemplatesFromSamples merges sample transactions into patterns and runs
 * a mapping visitor on each message pattern. That visitor usually comes from
 * newDefaultEntityMapping, which calls createDefaultEntityModelMappings to record entity,
 * attribute, reference type and samples through a TemplateBeanSetter. Data and finalizer creators
 * are collected for each merged transaction, and buildPanels turns each message of a pattern into
 * a deferred panel factory whose tree edits are written back into an EntityModel. The other
 * helpers build entity paths, find or create parent data objects by entity name, and get or create
 * EMF features on entity classes.
 */
package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.datamodel.model.ECoreUtils;
import com.talnoro.ghTester.datamodel.model.data.EFactory;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;
import com.talnoro.ghTester.datamodel.wizard.AddToDataModelUtils;
import com.talnoro.ghTester.datamodel.wizard.DataModelMappingComponentFactory;
import com.talnoro.ghTester.datamodel.wizard.MappingsPanel;
import com.talnoro.ghTester.datamodel.wizard.entity.EntityModel;
import com.talnoro.ghTester.datamodel.wizard.model.EditableEntityNode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.merge.Cardinality;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;
import com.talnoro.ghTester.recordingstudio.merge.TransactionMerger;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessagePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.TransactionPattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.DataModelMappingPanelContent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PairValue;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

public class GenerateDataModelUtils {
    /**
     * Walks a merged pattern depth first and keeps a stack of the reference-type names of
     * enclosing significant branches; the top of the stack is the entity that owns each new
     * attribute or reference. sharedRootType is a one-element array that lets separate calls
     * share, and lazily fill, the root entity name.
     */
    static void createDefaultEntityModelMappings(MessageFieldNodePattern node, final TemplateBeanSetter services, final String[] sharedRootType) {
        if (node == null) {
            return;
        }

        new Walk<MessageFieldNodePattern>() {
            Map<MessageFieldNodePattern, Boolean> cache = new IdentityHashMap<>();
            LinkedList<String> significantParents = new LinkedList<>();

            @Override
            public void walk(MessageFieldNodePattern t) {
                // Message nodes are branches that may become references; the other nodes are
                // leaves that only get attributes and samples.
                if (t.getOutput().isMessage()) {
                    boolean added = false;
                    try {
                        // The cache lives for the whole walk and is keyed by identity, so branch
                        // significance is worked out once per node.
                        if (Significant.isSignificantBranch(t, cache)) {
                            added = true;
                            String referenceType = getName(t);

                            // A type already on the stack is not mapped again, so a nested
                            // occurrence of an enclosing type creates no second reference; it is
                            // still pushed so its children resolve to it.
                            if (!significantParents.contains(referenceType)) {
                                // for 1:1 mappings (direct relationships) we use the parent name and set no reference type
                                if (significantParents.isEmpty() && t.getCardinality() == Cardinality.ONE) {
                                    referenceType = getEntityName(t);
                                } else {
                                    // only create if this is a novel reference
                                    createCommonProperties(services, t, getEntityName(t));
                                    services.setReferenceType(t.getOutput(), referenceType);
                                }
                            }

                            significantParents.add(referenceType);
                        }

                        walk(t.getChildren());
                    } finally {
                        // Pops only what this call pushed, even when walking the children throws,
                        // so siblings see the same stack as before.
                        if (added) {
                            significantParents.removeLast();
                        }
                    }
                } else {
                    // mappings for only significant nodes
                    if (t.isSignificant()) {
                        createCommonProperties(services, t, getEntityName(t));
                    }

                    setSamples(services, t);
                }
            }

            // Returns the innermost significant parent. With an empty stack it falls back to the
            // root entity name and pushes it, so that name stays the outermost owner for the rest
            // of this walk.
            private String getEntityName(MessageFieldNodePattern t) {
                if (significantParents.size() > 0) {
                    return significantParents.getLast();
                }

                String name;
                // The first call that finds no shared name takes it from the EClass name of the
                // node's parent and stores it for later calls.
                if (sharedRootType[0] == null) {
                    sharedRootType[0] = name = getName(t.getParent());
                } else {
                    name = sharedRootType[0];
                }

                significantParents.add(name);

                return name;
            }

            private String getName(MessageFieldNodePattern t) {
                return ECoreObjectUtils.getNameForEClass(t.getOutput());
            }
        }.walk(node);
    }

    public static TransactionTemplateProducer mergeTransactions(
            final Project project,
            final Provider<Map<RecordingStudioWizardItem.MonitorData, List<Transaction>>> samples,
            final Provider<String> modelName,
            final TemplateProcessor processor
    ) {
        // The instance initializer runs when the producer is built, so the processor sees every
        // merged transaction pattern, with samples pulled through the provider at that time.
        return new TransactionTemplateProducer.Abstract() {
            {
                if (processor != null) {
                    for (TransactionPattern t : transactions()) {
                        processor.process(getBeanProvider(), t);
                    }
                }
            }

            @Override
            protected Map<RecordingStudioWizardItem.MonitorData, List<Transaction>> samples() {
                return samples.get();
            }

            @Override
            protected void onProduce() {
                // The model name is read from its provider only when producing, not when this
                // producer is built.
                builder().writeDataExtract(project.getRoot(), modelName.get());
            }
        };

    }

    /**
     * Builds templates separately for each monitor group, passing the group's name, and
     * concatenates them in the map's iteration order.
     */
    static List<TransactionPattern> mergeTransactions(Map<RecordingStudioWizardItem.MonitorData, List<Transaction>> groups, ModelGenerator builder, BeanProvider beanProvider) {
        // map the transactions to pattern templates
        List<TransactionPattern> transactions = new ArrayList<>(groups.size());
        for (Map.Entry<RecordingStudioWizardItem.MonitorData, List<Transaction>> group : groups.entrySet()) {
            Collection<TransactionPattern> g = builder.buildTemplates(group.getValue(), beanProvider, group.getKey().getName());
            transactions.addAll(g);
        }
        return transactions;
    }

    public static interface TemplateProcessor {
        void process(BeanProvider beanProvider, TransactionPattern transaction);
    }

    /**
     * Each call of the returned processor appends one panel factory per message of the transaction
     * to panels.
     */
    public static TemplateProcessor asTemplateProcessor(final Collection<? super Function<EntityModel, DataModelMappingPanelContent>> panels) {
        return new TemplateProcessor() {
            @Override
            public void process(BeanProvider beanProvider, TransactionPattern transaction) {
                buildPanels(panels, beanProvider, transaction);
            }
        };
    }

    private static void buildPanels(final Collection<? super Function<EntityModel, DataModelMappingPanelContent>> panels, final BeanProvider beanProvider, final TransactionPattern transaction) {
        // The iterator is created per transaction, so each transaction's first message starts
        // again from the first column set.
        final Iterator<AddToDataModelUtils.AddToDataModelColumns[]> columns = GeneralUtils.toInfinity(new AddToDataModelUtils.AddToDataModelColumns[][] { AddToDataModelUtils.AddToDataModelColumns.DATA_MODEL_IN, AddToDataModelUtils.AddToDataModelColumns.DATA_MODEL_OUT } );
        int i = 1;
        for (final MessagePattern message : transaction.getMessages()) {
            // Sequence numbers start at one and are counted within the transaction.
            final int sequenceNumberCount = i++;
            panels.add(new Function<EntityModel, DataModelMappingPanelContent>() {
                // Drawn in the field initializer, when the factory is created in message order,
                // not when apply runs, so each message takes the next column set in message order
                // whenever its panel is built.
                AddToDataModelUtils.AddToDataModelColumns[] column = columns.next();

                public DataModelMappingPanelContent apply(EntityModel entities) {
                    // The tree and component are built on a new EntityModel made from the
                    // argument; edits reach a model only through writeBack.
                    entities = new EntityModel(entities);
                    final DefaultMutableTreeNode root = toMutableTree(message.getEnvelope().getBody(), beanProvider, entities);
                    final Visitor<EntityModel> writeBack = new Visitor<EntityModel>() {
                        @Override
                        public void visit(EntityModel visited) {
                            writeBack(root, visited);
                        }
                    };
                    final JComponent c = MappingsPanel.buildBody(new DataModelMappingComponentFactory(entities), root, column);
                    return new DataModelMappingPanelContent() {
                        @Override
                        public JComponent getComponent() {
                            return c;
                        }

                        // save and writeBack follow one path: walk the panel tree and copy each
                        // edited entity and attribute into the given model.
                        public void writeBack(EntityModel model) {
                            writeBack.visit(model);
                        }

                        @Override
                        public void save(EntityModel model) {
                            writeBack(model);
                        }

                        @Override
                        public int getSequenceNumber() {
                            return sequenceNumberCount;
                        }

                        public TransactionPattern getTransaction() {
                            return transaction;
                        }

                        @Override
                        public RecordingStudioWizardItem.MonitorData getMonitorData() {
                            return transaction.getMonitorData();
                        }
                    };
                }

                // Pre-order recursion over the whole tree. Nodes whose user object is not an
                // EditableEntityNode add nothing, but their children are still visited.
                final void writeBack(DefaultMutableTreeNode node, EntityModel visited) {
                    Object value = node.getUserObject();
                    if (value instanceof EditableEntityNode) {
                        EditableEntityNode edit = (EditableEntityNode) value;
                        visited.copy(edit.getEntity(), edit.getAttribute());
                    }

                    for (Object child : Collections.list(node.children())) {
                        if (child instanceof DefaultMutableTreeNode) {
                            writeBack((DefaultMutableTreeNode) child, visited);
                        }
                    }
                }
            });
        }

    }

    /**
     * Mirrors the message field tree node for node, asking the bean provider for each field's user
     * bean in pre-order, parents before children.
     */
    static DefaultMutableTreeNode toMutableTree(MessageFieldNode node, BeanProvider beanProvider, EntityModel entities) {
        DefaultMutableTreeNode rval = new DefaultMutableTreeNode();
        UserBean userBean = beanProvider.getUserBean(node);
        rval.setUserObject(new EditableEntityNodeBeanImpl(node, userBean, entities));
        for (MessageFieldNode child : node.getChildren()) {
            rval.add(toMutableTree(child, beanProvider, entities));
        }
        return rval;
    }

    /**
     * Finds the data object that should hold a value for a field by climbing its ancestors. A
     * registered parent object with the wanted entity name wins; otherwise the object comes from
     * the nearest shared root's instance map.
     */
    abstract static class EObjectParentFinderImpl implements ParentFinder {
        /**
         * parents holds the named object registered per field; roots maps each shared root field
         * to the name-to-object map of its group.
         */
        Map<MessageFieldNode, PairValue<String, Provider<ManagedEObject>>> parents = new IdentityHashMap<>();
        Map<MessageFieldNode, Map<String, ManagedEObject>> roots = new IdentityHashMap<>();

        @Override
        public void addSharedRoots(Iterable<MessageFieldNode> roots) {
            // All roots passed in one call share a single map, so an entity name resolves to the
            // same object under any of them.
            Map<String, ManagedEObject> instances = new HashMap<>();
            for (MessageFieldNode root : roots) {
                this.roots.put(root, instances);
            }
        }

        @Override
        public ManagedEObject get(MessageFieldNode node, String name) {
            // The search starts at the parent, so an object registered on the node itself is never
            // returned for it.
            node = node.getParent();
            Map<String, ManagedEObject> retiredRoot = null;
            Map<String, ManagedEObject> activeRoot = null;
            PairValue<String, Provider<ManagedEObject>> result = null;
            while (node != null) {
                result = parents.get(node);
                if (result != null) {
                    if (name.equals(result.getFirst())) {
                        return result.getSecond().get();
                    }
                }

                // activeRoot becomes the nearest registered root above the node and retiredRoot
                // the next registered root above that.
                if (activeRoot == null) {
                    activeRoot = roots.get(node);
                } else if (retiredRoot == null) {
                    retiredRoot = roots.get(node);
                }
                node = node.getParent();
            }

            ManagedEObject rval = activeRoot.get(name);
            // Example: under root R2 nested in R1, the first get for "Order" creates an object in
            // R2's map and passes R1's "Order" entry, possibly null, to withdraw.
            if (rval == null) {
                activeRoot.put(name, rval = createObject(name));
                if (retiredRoot != null) {
                    withdraw(retiredRoot.get(name));
                }
            }
            return rval;
        }

        protected abstract ManagedEObject createObject(String name);

        protected abstract void withdraw(ManagedEObject object);

        @Override
        public void put(MessageFieldNode node, String name, Provider<ManagedEObject> value) {
            // Wrapped with Providers.once before storing; a later put for the same node replaces
            // the earlier entry.
            parents.put(node, PairValue.of(name, Providers.once(value)));
        }

        @Override
        public void remove(MessageFieldNode node, String name) {
            // Removes by node alone and does not check the name.
            parents.remove(node);
        }
    }

    interface ParentFinder {
        ManagedEObject get(MessageFieldNode node, String name);

        void addSharedRoots(Iterable<MessageFieldNode> roots);

        void put(MessageFieldNode node, String name, Provider<ManagedEObject> value);

        void remove(MessageFieldNode node, String name);
    }

    /**
     * The root entity name is taken from the operation name and normalized once. The returned
     * visitor passes the same array to every call, so all patterns it maps share that name.
     */
    static Visitor<MessageFieldNodePattern> newDefaultEntityMapping(BeanProvider beanProvider, String operationName) {
        final String[] rootType = new String[]{OperationNameParser.getRootEntityName(operationName)};
        rootType[0] = ECoreObjectUtils.getNameForEClass(Collections.singleton(rootType[0]).iterator());
        return new Visitor<MessageFieldNodePattern>() {
            public void visit(MessageFieldNodePattern pattern) {
                createDefaultEntityModelMappings(pattern, beanProvider.getBeanSetter(), rootType);
            }
        };
    }

    public static ModelGenerator newModelGenerator() {
        return new ModelGeneratorImpl();
    }

    static ModelGeneratorImpl.Result produceTemplatesFromSamples(
            List<Transaction> transactionSamples,
            BeanProvider beanProvider,
            Visitor<MessageFieldNodePattern> mappingGenerator) {
        final Collection<TransactionPattern> templates = new ArrayList<>();
        final Collection<DataCreator> dataCreator = new ArrayList<>();
        final Collection<DataCreator> templateFinalizer = new ArrayList<>();

        // Each merged group of transactions is reported to the callback, which fills the three
        // collections returned below.
        new TransactionMerger(transactionSamples, new TransactionMerger.ResultCallback() {
            @Override
            public void visitTransactionPattern(
                    Set<Transaction> transactions,
                    List<MessageFieldNodePattern> messagesPatterns) {

                // The set is copied to a list so the source items for message position i can be
                // looked up by index.
                List<Transaction> tx = new ArrayList<>(transactions);
                List<MessagePattern> patterns = new ArrayList<>(messagesPatterns.size());
                for (int i = 0; i < messagesPatterns.size(); i++) {
                    final MessageFieldNodePattern pattern = messagesPatterns.get(i);
                    // The mapping visitor writes beans for each pattern before its message pattern
                    // is built, and for all patterns before the data creator and finalizer are
                    // made from them.
                    mappingGenerator.visit(pattern);
                    patterns.add(createMessage(Transaction.getSourceItems(i, tx), pattern));
                }

                dataCreator.add(createDataCreator(beanProvider.getBeanGetter(), messagesPatterns));
                templateFinalizer.add(
                        applyModelToMessage(
                                beanProvider.getBeanGetter(),
                                messagesPatterns));
                templates.add(new TransactionPattern(patterns, tx));
            }

            MessagePattern createMessage(List<RecordingStudioWizardItem> sources, MessageFieldNodePattern mergedBody) {
                return new MessagePattern(sources, mergedBody);
            }

            @Override
            public boolean isInputRequired() {
                return true;
            }
        }).execute();

        // The result exposes the collections filled by the callback, not copies.
        return new ModelGeneratorImpl.Result() {
            @Override
            public Collection<TransactionPattern> getTransactionPattern() {
                return templates;
            }

            @Override
            public Collection<DataCreator> getDataExtractor() {
                return dataCreator;
            }

            @Override
            public Collection<DataCreator> getTemplateFinalizer() {
                return templateFinalizer;
            }
        };
    }

    static DataCreator createDataCreator(BeanGetter getter, Collection<MessageFieldNodePattern> merges) {
        return new DataExtractCreator(merges, getter);
    }

    static DataCreator applyModelToMessage(BeanGetter getter, Collection<MessageFieldNodePattern> merges) {
        return new TemplateFinalizerCreator(merges, getter);
    }

    /**
     * Builds a slash-joined path from the field's attribute up through ancestors whose reference
     * type equals the current entity, ending with the outermost entity. Example: a field with
     * entity Order and attribute id, whose parent has attribute items, reference type Order and
     * entity Customer, gives Customer/items/id. Returns null if the field lacks an entity or an
     * attribute.
     */
    static String getEntityFullPath(BeanGetter model, MessageFieldNode node) {
        String t = model.getEntity(node);
        String s = model.getAttribute(node);

        if (s == null || t == null) {
            return null;
        }

        Deque<String> parts = new LinkedList<>();
        parts.push(s);

        node = node.getParent();
        while (node != null) {
            s = model.getAttribute(node);
            String ct = model.getReferenceType(node);

            // Ancestors with no attribute, no reference type, or a reference to another type are
            // skipped, so unmapped intermediate branches do not appear in the path.
            if (s != null && ct != null) {
                if (ct.equals(t)) {
                    parts.push(s);
                    t = model.getEntity(node);
                }
            }

            node = node.getParent();
        }

        parts.push(t);

        return StringUtils.join(parts.iterator(), '/');
    }

    static void createEntitiesModelWithData(MessageFieldNodePattern node, ModelServices services) {
        if (node != null) {
            new EntitiesWalker(services).walk(node);
        }
    }

    interface ModelServices {
        BeanGetter getBeanGetter();

        EFactory<ManagedEObject> getDataFactory();

        ParentFinder getDataParentFinder();

        EClass getEClass(String entity);
    }

    /**
     * Get-or-create: an existing feature with that name is returned as is, so a later call with
     * another type or cardinality keeps the first one. A feature of the other kind under that name
     * makes the cast throw ClassCastException.
     */
    static EReference createReference(ModelServices services, String entity, String name, String type, Cardinality card) {
        EClass parent = services.getEClass(entity);
        EStructuralFeature ref = parent.getEStructuralFeature(name);
        if (ref != null) {
            return (EReference) ref;
        }

        EReference reference = ECoreUtils.createEReference(name, services.getEClass(type), card);
        parent.getEStructuralFeatures().add(reference);

        return reference;
    }

    /**
     * Follows the same get-or-create rule as createReference: an existing feature with the name is
     * returned cast to EAttribute, and the cardinality argument is then ignored.
     */
    static EAttribute createAttribute(ModelServices services, String entity, String name, Cardinality card) {
        EClass parent = services.getEClass(entity);
        EStructuralFeature attr = parent.getEStructuralFeature(name);
        if (attr != null) {
            return (EAttribute) attr;
        }

        EAttribute attribute = ECoreUtils.createEAttribute(name, card);
        parent.getEStructuralFeatures().add(attribute);

        return attribute;
    }

    static boolean containsIDs(ModelServices services, String entity) {
        EClass parent = services.getEClass(entity);
        // getEAllAttributes includes inherited attributes, so an ID attribute on a supertype
        // counts.
        for (EAttribute attribute : parent.getEAllAttributes()) {
            if (attribute.isID()) {
                return true;
            }
        }

        return false;
    }

    static abstract class Walk<T> {
        public abstract void walk(T t);

        /**
         * Final, so subclasses only define how one element is handled; elements are visited in
         * iteration order.
         */
        protected final void walk(Iterable<? extends T> ts) {
            for (T t : ts) {
                walk(t);
            }
        }
    }

    private static void createCommonProperties(TemplateBeanSetter services, MessageFieldNodePattern node, String type) {
        MessageFieldNode output = node.getOutput();
        Cardinality cardinality = node.getCardinality();
        // The feature name comes from the output field and its cardinality; the owning entity is
        // the type passed in.
        String name = ECoreObjectUtils.getNameForEStructuralFeature(output, cardinality);
        services.setAttribute(output, name);
        services.setEntity(output, type);
    }

    private static void setSamples(TemplateBeanSetter services, MessageFieldNodePattern node) {
        Set<String> data = node.getSamples();
        // An empty sample set leaves the field's samples unset; otherwise the samples are copied
        // into a new list.
        if (!data.isEmpty()) {
            services.setSamples(node.getOutput(), new ArrayList<>(data));
        }
    }

    private GenerateDataModelUtils() {}
}
