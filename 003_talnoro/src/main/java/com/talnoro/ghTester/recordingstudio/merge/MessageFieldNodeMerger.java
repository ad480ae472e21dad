/*
 * Builds pattern trees from recorded message field trees and merges them, so that several sample
 * messages fold into one general structure. PatternContextBuilder walks a MessageFieldNode tree
 * and wraps each node in a PatternContext that holds a shallow-cloned output node, an identity
 * array and the rules on whether it may become optional. While building, it folds consecutive
 * siblings that share an identity into one repeating pattern. The fold methods merge two
 * PatternContexts by pairing children with equal identities, turning unpaired children into
 * optional ones and recursing. A Normalizer chosen from both sides' factories vets each merge, and
 * any NotFoldableException fails the merge as a whole, which the public fold reports as null.
 */
package com.talnoro.ghTester.recordingstudio.merge;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.PathNode;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpander;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.talnoro.lang.Visitor;
import com.talnoro.lang.Visitors;
import com.talnoro.schema.ArrayDefinition;
import com.talnoro.schema.AssocDef;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances carry only the storeInputs and disableRepeats switches; PatternContextBuilder is an
 * inner class and the fold methods are instance methods so that both can read them.
 */
public class MessageFieldNodeMerger {

    /**
     * Node visitors applied during deep copies; asOptional combines both, so every copied
     * descendant loses its filters and is marked optional.
     */
    enum MyVisitors implements Visitor<MessageFieldNode> {

        WITHOUT_FILTERS {

            @Override
            public void visit(MessageFieldNode visited) {
                visited.getFilterActionGroup().clear();
            }
        },
        OPTIONAL {

            @Override
            public void visit(MessageFieldNode visited) {
                visited.setOptional(true);
            }
        }
    }

    /**
     * Reasons whose text goes into NotFoldableException messages; several are also stored on a
     * PatternContext to forbid making that pattern optional.
     */
    enum CommonReason implements NotFoldableReason {
        FORMAT_UNVERIFIED("Optional MAY conflicts with explicit null"),
        FORMAT_CONFLICT("Conflicting formats"),
        CONSTANT_REQUIRED("Constant value required"),
        DUPLICATE_NAME("Name is not unique"),
        EXPANDER_OPTIONAL("Can not be optionally expanded"),
        EXPANDER_MULTIPLE_ROOTS("Can only have one root"),
        EXPLICIT_NULL("Optional conflicts with explicit null"),
        OPTIONAL_EMPTY_CONTAINER("Optional containers require children"),
        XML_NAMESPACE_CONFLICT("Conflicting XML namespaces");

        private final String message;

        private CommonReason(String message) {
            this.message = message;
        }

        @Override
        public String getMessage() {
            return message;
        }

    }

    /**
     * Supplies the text that follows the node path in a NotFoldableException message.
     */
    interface NotFoldableReason {
        String getMessage();
    }

    /**
     * Checked exception that aborts a fold; callers either let it rise to the public fold, which
     * returns null, or catch it to keep repeats unfolded.
     */
    static class NotFoldableException extends Exception {

        public NotFoldableException(PatternContext context, NotFoldableReason reason) {
            this(context.getPattern(), reason);
        }

        /**
         * The message is the output node's path as named by a ContextAwareNameProvider, then ": "
         * and the reason text; String.valueOf prints "null" when the path is null.
         */
        public NotFoldableException(MessageFieldNodePattern context, NotFoldableReason reason) {
            super(new StringBuilder(String.valueOf(MessageProcessingUtils.getPath(context.getOutput(), new ContextAwareNameProvider())))
                    .append(": ").append(reason.getMessage()).toString());
        }
    }

    /**
     * Picks the Normalizer for merging first with second, given the other side's factory;
     * implementations may refuse an incompatible factory with FORMAT_CONFLICT.
     */
    interface NormalizerFactory {
        Normalizer newNormalizer(NormalizerFactory thatFactory,
                PatternContext first, PatternContext second,
                NormalizerContext context) throws NotFoldableException;
    }

    /**
     * A Normalizer is both the rule set applied while folding and, because it extends
     * NormalizerFactory, the factory stored on the folded result, so the chosen rules stay
     * attached for later folds.
     */
    public interface Normalizer extends NormalizerContext, NormalizerFactory {
        /**
         * Neutral choice: it keeps NONE only when both sides use it, and otherwise defers to the
         * other factory with first and second swapped, so the more specific factory decides.
         * Example: NONE against UNIQUE_CHILD_NAMES calls
         * UNIQUE_CHILD_NAMES.newNormalizer(UNIQUE_CHILD_NAMES, second, first, context), which
         * returns itself.
         */
        static final Normalizer NONE = new AbstractNormalizer() {

            @Override
            public Normalizer newNormalizer(NormalizerFactory thatFactory,
                    PatternContext first, PatternContext second,
                    NormalizerContext context) throws NotFoldableException {
                if (thatFactory == this) {
                    return this;
                } else {
                    return thatFactory.newNormalizer(thatFactory, second, first, context);
                }
            }
        };

        /**
         * Chosen for JSON nodes and some Java containers; it accepts only itself or NONE on the
         * other side and rejects a merged child list in which two outputs share a name.
         */
        static final NormalizerFactory UNIQUE_CHILD_NAMES = new AbstractNormalizer() {
            @Override
            public Normalizer newNormalizer(NormalizerFactory thatFactory,
                    PatternContext first, PatternContext second,
                    NormalizerContext context) throws NotFoldableException {
                if (thatFactory != this && thatFactory != Normalizer.NONE) {
                    throw new NotFoldableException(first, CommonReason.FORMAT_CONFLICT);
                }
                return this;
            }

            @Override
            public void normalizeChildren(List<PatternContext> children) throws NotFoldableException {
                // names.add returns false on a repeated name, so children named a, b, a fail on
                // the third one with DUPLICATE_NAME.
                Set<String> names = new HashSet<String>();
                for (PatternContext child : children) {
                    if (!names.add(child.getPattern().getOutput().getName())) {
                        throw new NotFoldableException(child, CommonReason.DUPLICATE_NAME);
                    }
                }
            }
        };

        /**
         * Chosen for Java "type" and "method" string fields; pairing it with any other factory
         * except NONE is a FORMAT_CONFLICT.
         */
        @SuppressWarnings("hiding")
        static final NormalizerFactory NOT_TAGGED = new AbstractNormalizer() {
            @Override
            public Normalizer newNormalizer(NormalizerFactory thatFactory,
                    PatternContext first, PatternContext second,
                    NormalizerContext context) throws NotFoldableException {
                if (thatFactory != this && thatFactory != Normalizer.NONE) {
                    throw new NotFoldableException(first, CommonReason.FORMAT_CONFLICT);
                }
                return this;
            }

            @Override
            public void normalize(PatternContext node) throws NotFoldableException {
                // A merged pattern with more than one sample means the folded values differ, which
                // these fields do not allow.
                if (node.getPattern().getSamples().size() > 1) {
                    throw new NotFoldableException(node, CommonReason.CONSTANT_REQUIRED);
                }
            }
        };

        /**
         * @return true if this node should be normalized out. False otherwise.
         */
        boolean isRedundant(PatternContext node);

        /**
         * Supplies the list that fold fills with merged children; fold appends only after whatever
         * entries this list already holds.
         */
        List<PatternContext> newChildrenContainer();

        /**
         * Checks a single pattern; fold calls it on each result after building it.
         */
        void normalize(PatternContext node) throws NotFoldableException;

        /**
         * Checks the complete merged child list of a fold.
         */
        void normalizeChildren(List<PatternContext> children) throws NotFoldableException;

        /**
         * Checks a pattern tree that was just made optional; the AbstractNormalizer default checks
         * only the root.
         */
        void normalizeTree(PatternContext pattern) throws NotFoldableException;
    }

    /**
     * Default normalizer: nothing is redundant, children go into a fresh empty ArrayList, and no
     * check fails, so subclasses override only what they enforce.
     */
    abstract static class AbstractNormalizer implements Normalizer {

        @Override
        public boolean isRedundant(PatternContext node) {
            return false;
        }

        @Override
        public List<PatternContext> newChildrenContainer() {
            return new ArrayList<PatternContext>();
        }

        @Override
        public void normalize(PatternContext node) throws NotFoldableException {
        }

        @Override
        public void normalizeChildren(List<PatternContext> children) throws NotFoldableException {
        }

        @Override
        public void normalizeTree(PatternContext pattern) throws NotFoldableException {
            normalize(pattern);
        }
    }

    /**
     * Marker type for the context passed into folds; Normalizer extends it, and Normalizer.NONE
     * serves as the context at top level and inside repeat blocks.
     */
    interface NormalizerContext {

    }

    /**
     * Decides for each node which identity is used to match siblings and whether runs of children
     * may fold partially; each child's builder is derived from its parent's builder.
     */
    static class NormalizerBuilder {

        static NormalizerBuilder NONE = new NormalizerBuilder();

        /**
         * Identity without the node name, so array elements named "0", "1", ... with the same meta
         * type, type and expander fields compare equal and can fold into one repeat.
         */
        static NormalizerBuilder ARRAY_ELEMENT = new NormalizerBuilder() {

            @Override
            public Object[] newIdentity(MessageFieldNode node) {
                if (node.getFieldExpanderProperties() == null) {
                    return new Object[] { node.getMetaType(), node.getType() };
                } else {
                    return new Object[] { node.getMetaType(), node.getType(),
                            node.getFieldExpanderProperties().getSchemaName(),
                            node.getFieldExpanderProperties().getRoot() };
                }
            }
        };

        /**
         * Builder for a node whose children are named as array indexes. Its children get
         * ARRAY_ELEMENT identities, and because partial folds are refused, the elements fold only
         * when all of them form a single run.
         */
        static NormalizerBuilder ARRAY_CONTAINER = new NormalizerBuilder() {

            @Override
            public boolean isPartialChildFoldAllowed() {
                return false;
            }

            @Override
            public NormalizerBuilder newBuilder(MessageFieldNode node) {
                return ARRAY_ELEMENT;
            }
        };

        public NormalizerContext newContext() {
            return Normalizer.NONE;
        }

        /**
         * XML nodes get an XmlNormalizerBuilder made from this builder and the node, array-like
         * nodes get ARRAY_CONTAINER, and every other node falls back to NONE, so ARRAY_ELEMENT is
         * not passed on to grandchildren.
         */
        public NormalizerBuilder newBuilder(MessageFieldNode node) {
            if (XMLFieldExpander.isXMLNode(node.getMetaType())) {
                return new XmlNormalizerBuilder(this, node);
            } else if (isArrayContainerBasedOnName(node)) {
                return ARRAY_CONTAINER;
            } else {
                return NONE;
            }
        }

        public NormalizerFactory newFactory() {
            return Normalizer.NONE;
        }

        /**
         * The default identity is name, meta type and type, plus the expander schema name and root
         * when the node has expander properties; siblings fold only when Arrays.equals finds these
         * arrays equal element by element.
         */
        public Object[] newIdentity(MessageFieldNode node) {
            if (node.getFieldExpanderProperties() == null) {
                return new Object[] { node.getName(), node.getMetaType(), node.getType() };
            } else {
                return new Object[] { node.getName(), node.getMetaType(), node.getType(),
                        node.getFieldExpanderProperties().getSchemaName(),
                        node.getFieldExpanderProperties().getRoot() };
            }
        }

        /**
         * When true, any run of siblings with equal identity may fold, even when other runs stand
         * beside it.
         */
        public boolean isPartialChildFoldAllowed() {
            return true;
        }
    }

    /**
     * One node of a pattern tree: the merged pattern, its child contexts, the identity used for
     * matching, the reason (if any) that forbids making it optional, and the factory that chooses
     * a Normalizer when it is folded.
     */
    static class PatternContext {

        /**
         * Links each child's pattern and output node under this pattern and its output, in list
         * order. If any child output is optional, the first MessageValidateAction on this output
         * is told to ignore fields that are not present.
         */
        private static void addChildren(MessageFieldNodePattern pattern, List<PatternContext> children) {
            boolean optional = false;
            for (PatternContext child : children) {
                pattern.addChild(child.getPattern());
                MessageFieldNode output = child.getPattern().getOutput();
                pattern.getOutput().addChild(output);
                optional |= output.isOptional();
            }
            if (optional) {
                for (FieldAction action : pattern.getOutput().getFieldActionGroup()) {
                    if (action instanceof MessageValidateAction) {
                        MessageValidateAction vaction = (MessageValidateAction) action;
                        vaction.setIgnoreNonPresentFields(true);
                        break;
                    }
                }
            }
        }

        private final List<PatternContext> children;

        private final Object[] identity;

        /**
         * A factory, or after a fold the chosen Normalizer, consulted by newNormalizer.
         */
        private final NormalizerFactory normalizerFactory;

        /**
         * Null when the pattern may become optional; otherwise the reason thrown when its
         * cardinality would become MAYBE_ONE.
         */
        private final NotFoldableReason reasonOptionalNotAllowed;

        private final MessageFieldNodePattern pattern;

        PatternContext(List<PatternContext> children, MessageFieldNodePattern pattern, Object[] identity,
                NotFoldableReason reasonOptionalNotAllowed,
                NormalizerFactory normalizerFactory) throws NotFoldableException {
            this.pattern = pattern;
            this.identity = identity;
            this.children = children;
            this.reasonOptionalNotAllowed = reasonOptionalNotAllowed;
            this.normalizerFactory = normalizerFactory;
            // Refuses construction when the pattern is already MAYBE_ONE and a reason forbids
            // optional. build always passes ONE, so only patterns coming from asOptional and fold
            // can trip this check.
            if (reasonOptionalNotAllowed != null &&
                    (pattern.getCardinality() == Cardinality.MAYBE_ONE)) {
                throw new NotFoldableException(pattern, reasonOptionalNotAllowed);
            }
            addChildren(pattern, children);
        }

        /**
         * Builds a new context with deep-copied children instead of altering this one.
         */
        PatternContext asOptional() throws NotFoldableException {
            Cardinality cardinality = getPattern().getCardinality().asOptional();
            // The check runs before any copying, so a forbidden pattern fails early.
            if (cardinality == Cardinality.MAYBE_ONE && getReasonOptionalNotAllowed() != null) {
                throw new NotFoldableException(pattern, getReasonOptionalNotAllowed());
            }

            // A node that carries field expander properties cannot become optional, whatever the
            // reason field holds.
            if (getPattern().getOutput().getFieldExpanderProperties() != null) {
                throw new NotFoldableException(this, CommonReason.EXPANDER_OPTIONAL);
            }

            List<PatternContext> xs = new ArrayList<PatternContext>();
            for (PatternContext x : getChildren()) {
                // Descendants lose their filter actions and are flagged optional on their own
                // output nodes, while this node itself goes through getPattern().asOptional().
                xs.add(x.deepCopy(Visitors.combine(MyVisitors.WITHOUT_FILTERS, MyVisitors.OPTIONAL)));
            }
            return new PatternContext(xs, getPattern().asOptional(), getIdentity(), getReasonOptionalNotAllowed(), normalizerFactory);
        }

        /**
         * Deep copy with a visitor that does nothing, so outputs are copied unchanged.
         */
        PatternContext deepCopy() {
            return deepCopy(Visitors.<MessageFieldNode> nullObject());
        }

        /**
         * Copies the children first, then shallow-copies this pattern and lets the visitor edit
         * the copied output before the new context links the children under it.
         */
        private PatternContext deepCopy(Visitor<? super MessageFieldNode> visitor) {
            List<PatternContext> xs = new ArrayList<PatternContext>();
            for (PatternContext x : getChildren()) {
                xs.add(x.deepCopy(visitor));
            }

            try {
                MessageFieldNodePattern node = getPattern().shallowCopy();
                visitor.visit(node.getOutput());
                return new PatternContext(xs, node, getIdentity(), getReasonOptionalNotAllowed(), normalizerFactory);
            } catch (NotFoldableException e) {
                // The copy keeps the reason of a context that was already built, so the
                // constructor check is treated as unreachable here.
                throw new AssertionError();
            }
        }

        List<PatternContext> getChildren() {
            return children;
        }

        Object[] getIdentity() {
            return identity;
        }

        public MessageFieldNodePattern getPattern() {
            return pattern;
        }

        NotFoldableReason getReasonOptionalNotAllowed() {
            return reasonOptionalNotAllowed;
        }

        /**
         * Passes the other side's factory so that this side's factory can accept, refuse or defer;
         * this context is first and other is second.
         */
        public Normalizer newNormalizer(PatternContext other, NormalizerContext context) throws NotFoldableException {
            return this.normalizerFactory.newNormalizer(other.normalizerFactory, this, other, context);
        }

        @Override
        public String toString() {
            return pattern.toString();
        }
    }

    /**
     * Mutable result of calculateSettings: the normalizer factory and the optional-forbidding
     * reason for one node.
     */
    private static class Settings {

        NormalizerFactory factory;
        NotFoldableReason reasonOptionalNotAllowed;
    }

    /**
     * One builder exists for each input node; builders are created top-down before any pattern
     * exists.
     */
    class PatternContextBuilder {

        private final Object[] identity;
        private final MessageFieldNode inputNode;
        private final FieldExpanderProperties properties;
        private final NormalizerBuilder normalizerBuilder;

        /**
         * Root builder: the properties come from the node itself, and its normalizer builder is
         * derived from NONE.
         */
        PatternContextBuilder(MessageFieldNode node) {
            this(node, node.getFieldExpanderProperties(), NormalizerBuilder.NONE);
        }

        private PatternContextBuilder(MessageFieldNode inputNode, FieldExpanderProperties properties, NormalizerBuilder parentNormalizerBuilder) {
            this.inputNode = inputNode;
            this.properties = properties;
            // The parent's builder chooses this node's builder, and the identity is computed from
            // that choice, so a child of an ARRAY_CONTAINER gets a name-free identity.
            this.normalizerBuilder = parentNormalizerBuilder.newBuilder(inputNode);
            this.identity = normalizerBuilder.newIdentity(inputNode);
        }

        /**
         * Builds the children first, folding repeats, then this node's pattern with cardinality
         * ONE.
         */
        PatternContext build() {
            Settings settings = calculateSettings();

            try {
                final boolean hasOneChild = this.inputNode.getChildCount() == 1;
                // Message nodes contribute no sample and other nodes contribute their precise
                // expression, so numOfSamples is 0 or 1 here.
                final Set<String> samples = this.inputNode.isMessage() ?
                        Collections.<String>emptySet() :
                        Collections.singleton(MessageFieldNodes.getPreciseExpression(this.inputNode));
                // The input node is kept only when storeInputs is set.
                final Set<MessageFieldNode> input = storeInputs ? Collections.singleton(this.inputNode) : Collections.<MessageFieldNode>emptySet();
                return new PatternContext(buildChildren(),
                        new MessageFieldNodePattern(
                                hasOneChild,
                                samples,
                                input,
                                Cardinality.ONE,
                                this.inputNode.cloneNodeShallow(), samples.size()),
                        this.identity, settings.reasonOptionalNotAllowed, settings.factory);
            } catch (NotFoldableException e) {
                // With cardinality ONE the constructor's only check cannot fire, so a
                // NotFoldableException here is treated as unreachable.
                throw new AssertionError();
            }
        }

        /**
         * Starts from the builder's factory and a reason taken from the node kind (an empty
         * message container or an explicit null value), then adjusts both by the expander id. In
         * the last branch FORMAT_UNVERIFIED replaces any earlier reason, and the Java-specific
         * shapes may then clear it or swap the factory.
         */
        private Settings calculateSettings() {
            Settings settings = new Settings();
            settings.factory = normalizerBuilder.newFactory();
            if (this.inputNode.isMessage()) {
                if (this.inputNode.getChildCount() == 0) {
                    settings.reasonOptionalNotAllowed = CommonReason.OPTIONAL_EMPTY_CONTAINER;
                }
            } else {
                if (isNull(this.inputNode)) {
                    settings.reasonOptionalNotAllowed = CommonReason.EXPLICIT_NULL;
                }
            }

            if (properties != null && "XML_EXPANDER".equals(properties.getId())) {
                // Boolean.valueOf of a missing property gives false. With XML null values enabled,
                // an element holding a null text child keeps EXPLICIT_NULL; otherwise an empty XML
                // container is allowed to become optional.
                if (Boolean.valueOf(properties.get("XML.nullvalues")) && isXMLElementWithNullTextNode()) {
                    settings.reasonOptionalNotAllowed = CommonReason.EXPLICIT_NULL;
                } else if (settings.reasonOptionalNotAllowed == CommonReason.OPTIONAL_EMPTY_CONTAINER) {
                    settings.reasonOptionalNotAllowed = null;
                }
            } else if (properties != null && "JSON.fieldexpander".equals(properties.getId())) {
                settings.factory = Normalizer.UNIQUE_CHILD_NAMES;
            } else {
                // Covers nodes without properties and any expander id other than the XML and JSON
                // ones.
                settings.reasonOptionalNotAllowed = CommonReason.FORMAT_UNVERIFIED;
                if (isJavaElements(this.inputNode) || isJavaObjectMapEntrySet(this.inputNode)) {
                    settings.reasonOptionalNotAllowed = null;
                } else if (isJavaMapEntrySet(this.inputNode)) {
                    settings.reasonOptionalNotAllowed = null;
                    settings.factory = Normalizer.UNIQUE_CHILD_NAMES;
                } else if (isJavaFields(this.inputNode)) {
                    settings.factory = Normalizer.UNIQUE_CHILD_NAMES;
                } else if (isJavaTypeField(this.inputNode) || isJavaMethod(this.inputNode)) {
                    settings.factory = Normalizer.NOT_TAGGED;
                } else {
                    // Direct children of a Java map entry set, or of an object's fields node, may
                    // become optional.
                    @SuppressWarnings("unchecked")
                    MessageFieldNode parent = this.inputNode.getParent();
                    if (parent != null && (isJavaMapEntrySet(parent) || isJavaFields(parent))) {
                        settings.reasonOptionalNotAllowed = null;
                    }
                }
            }
            return settings;
        }

        /**
         * True only for an xml.Element with at least one xml.Text child whose primary action is a
         * null value or a null comparison.
         */
        @SuppressWarnings("unchecked")
        private boolean isXMLElementWithNullTextNode() {
            if (!"xml.Element".equals(this.inputNode.getMetaType())) {
                return false;
            }

            for (MessageFieldNode child : this.inputNode.getChildren()) {
                if ("xml.Text".equals(child.getMetaType()) && isNull(child)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A node counts as null when its primary action is a NullValueAction or an
         * IsNullEqualityAction; any other action, or none, gives false.
         */
        private boolean isNull(MessageFieldNode node) {
            FieldAction action = node.getPrimaryAction();
            if (action instanceof NullValueAction
                    || action instanceof IsNullEqualityAction) {
                return true;
            }
            return false;
        }

        /**
         * Builds every builder in a run of siblings with equal identity; with fold set, it merges
         * them left to right into one ONE_PLUS pattern, so three repeats give fold(fold(r0, r1),
         * r2). If any step fails, the failure is logged at FINE and the unmerged list is returned,
         * so the children stay separate patterns.
         */
        private List<PatternContext> buildBlock(NormalizerContext factory,
                List<PatternContextBuilder> allChildren, boolean fold) {
            // A single builder is built alone and stays at cardinality ONE.
            if (allChildren.size() == 1) {
                return Collections.singletonList(allChildren.get(0).build());
            }

            List<PatternContext> result = new ArrayList<PatternContext>(allChildren.size());
            for (PatternContextBuilder child : allChildren) {
                result.add(child.build());
            }

            if (fold) {
                try {
                    PatternContext merge = result.get(0);
                    for (int i = 1; i < result.size(); ++i) {
                        merge = fold(factory, merge, result.get(i), Cardinality.ONE_PLUS);
                    }
                    return Collections.singletonList(merge);
                } catch (NotFoldableException e) {
                    Logger.getLogger(MessageFieldNodeMerger.class.getName()).log(Level.FINE,
                            "Failed to merge repeats due to: " + e.getMessage(), e);
                }
            }
            return result;
        }

        /**
         * Splits the children into runs of consecutive siblings with equal identity and passes
         * each run to buildBlock. Example: identities a, a, b, a give the runs [a, a], [b], [a];
         * equal siblings that are not adjacent are not grouped.
         */
        @SuppressWarnings("unchecked")
        private List<PatternContext> buildChildren() {
            List<MessageFieldNode> children = this.inputNode.getChildren();
            switch (children.size()) {
            case 0:
                return Collections.<PatternContext> emptyList();
            case 1:
                return Collections.singletonList(newChild(0).build());
            default:
                List<PatternContext> result = new ArrayList<PatternContext>(children.size());
                // With repeats disabled, every child becomes its own pattern.
                if (disableRepeats) {
                    for (int i = 0; i < children.size(); ++i) {
                        result.add(newChild(i).build());
                    }
                } else {

                    List<PatternContextBuilder> repeats = new ArrayList<PatternContextBuilder>();
                    // One context is shared by all runs of this node.
                    NormalizerContext normalizerContext = this.normalizerBuilder.newContext();
                    PatternContextBuilder token = newChild(0);
                    repeats.add(token);
                    for (int i = 1; i < children.size(); ++i) {
                        PatternContextBuilder nextToken = newChild(i);
                        // On a change of identity, the finished run is built and a new run starts
                        // with nextToken, which is then added below like every other builder.
                        if (!Arrays.equals(token.identity, nextToken.identity)) {
                            result.addAll(buildBlock(normalizerContext, repeats,
                                    normalizerBuilder.isPartialChildFoldAllowed()));
                            repeats.clear();
                            token = nextToken;
                        }
                        repeats.add(nextToken);
                    }

                    // The final run may also fold when it covers all the children, which is how
                    // ARRAY_CONTAINER folds its elements when they all share one identity.
                    result.addAll(buildBlock(normalizerContext,
                            repeats, normalizerBuilder.isPartialChildFoldAllowed() ||
                            children.size() == repeats.size()));
                }
                return result;
            }
        }

        /**
         * A child without expander properties inherits this node's properties. The normalizer
         * builder passes down only when this node has no expander properties; below an expander
         * node the chain restarts from NONE.
         */
        @SuppressWarnings("unchecked")
        private PatternContextBuilder newChild(int childIndex) {
            MessageFieldNode child = this.inputNode.getChildren().get(childIndex);
            FieldExpanderProperties p = child.getFieldExpanderProperties();
            return new PatternContextBuilder(child,
                    p == null ? properties : p,
                    this.inputNode.getFieldExpanderProperties() == null ? this.normalizerBuilder : NormalizerBuilder.NONE);
        }
    }

    /**
     * Parent meta types under which a "type" or "method" String child counts as a Java type or
     * method tag; the two sets differ only by Enum.
     */
    private final static Set<String> JAVA_TYPE_CONTAINERS = new HashSet<String>(Arrays.asList("Object", "ObjectMap", "Map", "Enum", "Collection"));
    private final static Set<String> JAVA_METHOD_CONTAINERS = new HashSet<String>(Arrays.asList("Object", "ObjectMap", "Map", "Collection"));

    /**
     * True for a String node named "type" whose parent's meta type is in JAVA_TYPE_CONTAINERS; a
     * root node never matches.
     */
    static boolean isJavaTypeField(MessageFieldNode node) {
        @SuppressWarnings("unchecked")
        MessageFieldNode parent = node.getParent();
        if (parent != null && "type".equals(node.getName()) && "String".equals(node.getMetaType())
                && JAVA_TYPE_CONTAINERS.contains(parent.getMetaType())) {
            return true;
        }
        return false;
    }

    /**
     * Matches an "elements" node of meta type Elements directly under a Collection.
     */
    static boolean isJavaElements(MessageFieldNode node) {
        @SuppressWarnings("unchecked")
        MessageFieldNode parent = node.getParent();
        if (parent != null && "Elements".equals(node.getMetaType())
                && "elements".equals(node.getName())
                && "Collection".equals(parent.getMetaType())) {
            return true;
        }
        return false;
    }

    /**
     * Matches a "fields" node of meta type Fields directly under an Object.
     */
    static boolean isJavaFields(MessageFieldNode node) {
        @SuppressWarnings("unchecked")
        MessageFieldNode parent = node.getParent();
        if (parent != null && "Fields".equals(node.getMetaType())
                && "fields".equals(node.getName())
                && "Object".equals(parent.getMetaType())) {
            return true;
        }
        return false;
    }

    /**
     * Like isJavaTypeField but for a String node named "method"; an Enum parent does not count.
     */
    static boolean isJavaMethod(MessageFieldNode node) {
        @SuppressWarnings("unchecked")
        MessageFieldNode parent = node.getParent();
        if (parent != null && "method".equals(node.getName()) && "String".equals(node.getMetaType())
                && JAVA_METHOD_CONTAINERS.contains(parent.getMetaType())) {
            return true;
        }
        return false;
    }

    /**
     * Matches an "entrySet" node of meta type EntrySet under a Map; isJavaObjectMapEntrySet
     * differs only in requiring an ObjectMap parent.
     */
    static boolean isJavaMapEntrySet(MessageFieldNode node) {
        @SuppressWarnings("unchecked")
        MessageFieldNode parent = node.getParent();
        if (parent != null && "EntrySet".equals(node.getMetaType())
                && "entrySet".equals(node.getName())
                && "Map".equals(parent.getMetaType())) {
            return true;
        }
        return false;
    }

    static boolean isJavaObjectMapEntrySet(MessageFieldNode node) {
        @SuppressWarnings("unchecked")
        MessageFieldNode parent = node.getParent();
        if (parent != null && "EntrySet".equals(node.getMetaType())
                && "entrySet".equals(node.getName())
                && "ObjectMap".equals(parent.getMetaType())) {
            return true;
        }
        return false;
    }

    /**
     * Orders merged children by their association definition group: non-negative groups ascending,
     * and group -1 after any non-negative group. Example: groups 2, -1, 0 sort to 0, 2, -1. A pair
     * where either side has no AssocDef, or whose groups are equal, or whose groups are other
     * negative values, compares as equal.
     */
    private static final Comparator<PatternContext> SORT_BY_ASSOC_DEF_GROUP = new Comparator<PatternContext>() {

        @Override
        public int compare(PatternContext first, PatternContext second) {
            final AssocDef assocDef1 = getAssocDef(first);
            if (assocDef1 == null) {
                return 0;
            }

            final AssocDef assocDef2 = getAssocDef(second);
            if (assocDef2 == null) {
                return 0;
            }

            final int group1 = assocDef1.getGroup();
            final int group2 = assocDef2.getGroup();
            if (group1 == group2) {
                return 0;
            }

            if (group1 >= 0) {
                if (group2 >= 0) {
                    return Integer.compare(group1, group2);
                } else if (group2 == -1) {
                    return -1;
                }
            } else if (group1 == -1) {
                if (group2 >= 0) {
                    return 1;
                }
            }
            return 0;
        }

        private AssocDef getAssocDef(PatternContext context) {
            return context.getPattern().getOutput().getAssocDef();
        }
    };

    /**
     * Orders by output node name using String.compareTo.
     */
    static final Comparator<PatternContext> SORT_BY_NAME = new Comparator<PatternContext>() {
        @Override
        public int compare(PatternContext first, PatternContext second) {
            return first.getPattern().getOutput().getName().compareTo(second.getPattern().getOutput().getName());
        }
    };

    /**
     * When set, sibling runs are never folded into repeats.
     */
    final boolean disableRepeats;
    /**
     * When set, each built pattern records its input node.
     */
    final boolean storeInputs;

    /**
     * The merged cardinality is the union of both patterns' cardinalities, as Cardinality defines
     * it.
     */
    protected static Cardinality getCardinality(PatternContext child1,
            PatternContext child2) {
        return child1.getPattern().getCardinality().union(child2.getPattern().getCardinality());
    }

    /**
     * Swaps keys and values into a new HashMultimap; equal key and value pairs collapse because
     * HashMultimap keeps a set for each key.
     */
    static <K, V> Multimap<V, K> invertMap(Multimap<K, V> map) {
        return Multimaps.invertFrom(map, HashMultimap.<V, K> create());
    }

    /**
     * True when the children are named "0", "1", ... in order. For a root MessageFieldNode whose
     * first child has a null or empty name, the answer is instead whether its AssocDef references
     * an ArrayDefinition, decided from the first child alone. Any other mismatch gives false, as
     * does a node with no children. Example: "0", "1", "2" give true, while "0", "2" give false.
     */
    static <T extends PathNode<T>> boolean isArrayContainerBasedOnName(T node) {
        if (node.getChildren().isEmpty()) {
            return false;
        }

        for (int i = 0; i < node.getChildren().size(); ++i) {
            @SuppressWarnings("unchecked")
            String name = node.getChildren().get(i).getName();
            if (Integer.toString(i).equals(name)) {
                continue;
            }
            if ((i == 0) && (name == null || name.length() == 0) &&
                    node.getParent() == null && node instanceof MessageFieldNode) {
                @SuppressWarnings("unchecked")
                AssocDef assocDef = ((MessageFieldNode) node).getAssocDef();
                if (assocDef != null) {
                    return assocDef.getReferencedDefinition() instanceof ArrayDefinition;
                }
                //fall-through
            }
            return false;
        }
        return true;
    }

    /**
     * The output is a shallow clone of first's output; second contributes only its samples,
     * inputs, sample count and the expression comparison. Example: 2 samples merged with 1 give
     * numOfSamples 3.
     */
    private static MessageFieldNodePattern newPattern(
            MessageFieldNodePattern first, MessageFieldNodePattern second,
            Cardinality cardinality) {
        @SuppressWarnings("unchecked")
        MessageFieldNode node = first.getOutput().cloneNodeShallow();
        // Leaves whose precise expressions differ lose their expression, set to "" with the same
        // type, so the merged output carries neither sample value.
        if (node.isLeaf() &&
                !Objects.equals(
                        MessageFieldNodes.getPreciseExpression(first.getOutput()),
                        MessageFieldNodes.getPreciseExpression(second.getOutput()))) {
            node.setExpression("", node.getType());
        }
        // A cardinality for which many() holds marks the output as a repeating node.
        if (cardinality.many()) {
            node.setRepeatingNode(true);
        }

        // hasOneChild holds only when it holds for both sides.
        final boolean hasOneChild = first.hasOneChild() && second.hasOneChild();
        final Set<String> samples = MessageFieldNodePattern.getSamples(first, second);
        final Collection<MessageFieldNode> inputs = MessageFieldNodePattern.getInputs(first, second);
        final int numOfSamples = first.getNumOfSamples() + second.getNumOfSamples();
        return new MessageFieldNodePattern(hasOneChild, samples, inputs, cardinality, node, numOfSamples);
    }

    /**
     * Adds each non-redundant pattern as an optional, normalized copy, keeping their order.
     */
    private static void normalizedOptional(List<PatternContext> target,
            Normalizer normalizer, List<PatternContext> children) throws NotFoldableException {
        for (PatternContext pattern : children) {
            if (!normalizer.isRedundant(pattern)) {
                pattern = normalizedOptional(normalizer, pattern);
                target.add(pattern);
            }
        }
    }

    /**
     * Makes the pattern optional, then pairs it with itself to get a Normalizer, passing the outer
     * normalizer as context, and checks the resulting tree; unmatched children are vetted this
     * way.
     */
    private static PatternContext normalizedOptional(Normalizer normalizer,
            PatternContext pattern) throws NotFoldableException {
        pattern = pattern.asOptional();
        pattern.newNormalizer(pattern, normalizer).normalizeTree(pattern);
        return pattern;
    }

    /**
     * Places the optional copies of the shorter list's unmatched children into target next to
     * their matched neighbours. Unmatched items before the first matched one go just before that
     * merge, and later items go just after the preceding merge, in order. When nothing was
     * matched, they are appended at the end.
     */
    private static void transferUnmappedAsOptional(List<PatternContext> target,
            Normalizer normalizer, Map<PatternContext, PatternContext> mappings,
            List<PatternContext> all, List<PatternContext> unmapped) throws NotFoldableException {
        if (unmapped.size() == 0) {
            return;
        } else if (unmapped.size() == all.size()) {
            for (PatternContext item : unmapped) {
                target.add(normalizedOptional(normalizer, item));
            }
            return;
        }

        // Example: with all = [x, y, z], y merged into M, and x and z unmatched, x is queued, then
        // y inserts x' before M and moves the index onto M, and z' is inserted right after M,
        // giving [.., x', M, z', ..].
        List<PatternContext> queue = new ArrayList<PatternContext>();
        int targetIndex = -1;
        for (PatternContext item : all) {
            PatternContext mapped = mappings.get(item);
            if (mapped != null) {
                // PatternContext does not override equals, so indexOf finds the merge object
                // itself.
                targetIndex = target.indexOf(mapped);
                if (queue != null) {
                    target.addAll(targetIndex, queue);
                    targetIndex += queue.size();
                    queue = null;
                }
            } else if (unmapped.contains(item)) {
                if (queue != null) {
                    queue.add(normalizedOptional(normalizer, item));
                } else {
                    ++targetIndex;
                    target.add(targetIndex, normalizedOptional(normalizer, item));
                }
            }
        }
        if (queue != null) {
            for (PatternContext item : queue) {
                target.add(normalizedOptional(normalizer, item));
            }
        }
    }

    /**
     * Both flags are fixed for the lifetime of the merger.
     */
    MessageFieldNodeMerger(boolean storeInputs, boolean disableRepeats) {
        this.storeInputs = storeInputs;
        this.disableRepeats = disableRepeats;
    }

    /**
     * Merges two child lists into target. If one side is empty, every non-redundant child of the
     * other becomes optional. Otherwise each child of the longer list pairs with the first
     * unmatched child of the shorter list that has an equal identity, unpaired longer-side
     * children become optional, and leftover shorter-side children are placed by
     * transferUnmappedAsOptional. Example: [a, b, c] with [b, d] gives [a?, b, d?, c?].
     */
    private void fold(List<PatternContext> target, Normalizer normalizer,
            List<PatternContext> children, List<PatternContext> children2) throws NotFoldableException {
        if (children2.size() == 0) {
            normalizedOptional(target, normalizer, children);
            return;
        } else if (children.size() == 0) {
            normalizedOptional(target, normalizer, children2);
            return;
        }

        //make children2 be the shortest list;
        if (children2.size() > children.size()) {
            final List<PatternContext> swapChildren = children2;
            children2 = children;
            children = swapChildren;
        }

        List<PatternContext> unmapped = new ArrayList<PatternContext>(children2.size());
        for (PatternContext child : children2) {
            if (!normalizer.isRedundant(child)) {
                unmapped.add(child);
            }
        }

        // An identity map, keyed by the shorter list's child objects, so lookups match exact
        // instances.
        Map<PatternContext, PatternContext> mappings = new IdentityHashMap<>();
        for (int i = 0; i < children.size(); ++i) {
            PatternContext child = children.get(i);
            if (!normalizer.isRedundant(child)) {
                target.add(fold_helper(normalizer, mappings, child, unmapped));
            }
        }

        transferUnmappedAsOptional(target, normalizer, mappings, children2, unmapped);
    }

    /**
     * Merges two contexts into one with the given cardinality. The Normalizer chosen from both
     * factories vets the merged children and the result, and becomes the result's factory. The
     * optional-forbidding reason is first's, or second's when first has none, and the identity is
     * first's.
     */
    PatternContext fold(NormalizerContext context, PatternContext first,
            PatternContext second, Cardinality cardinality) throws NotFoldableException {
        final Normalizer normalizer = first.newNormalizer(second, context);
        List<PatternContext> children1 = first.getChildren();
        List<PatternContext> children2 = second.getChildren();
        List<PatternContext> folded;
        if (children1.isEmpty() && children2.isEmpty()) {
            //noop
            folded = Collections.<PatternContext> emptyList();
        } else {
            folded = normalizer.newChildrenContainer();
            // tail is a view past any entries newChildrenContainer supplied, so fold appends after
            // them and the sort below reorders only the merged entries, while normalizeChildren
            // sees the whole list.
            List<PatternContext> tail = folded.isEmpty() ? folded : folded.subList(folded.size(), folded.size()); //appending to a list
            fold(tail, normalizer, children1, children2);
            // A node with expander properties must end with exactly one child, its expanded root.
            if (first.getPattern().getOutput().getFieldExpanderProperties() != null) {
                if (folded.size() != 1) {
                    throw new NotFoldableException(first, CommonReason.EXPANDER_MULTIPLE_ROOTS);
                }
            }
            Collections.sort(tail, SORT_BY_ASSOC_DEF_GROUP);
            normalizer.normalizeChildren(folded);
        }
        NotFoldableReason reasonOptionalNotAllowed = first.getReasonOptionalNotAllowed();
        if (reasonOptionalNotAllowed == null) {
            reasonOptionalNotAllowed = second.getReasonOptionalNotAllowed();
        }
        // This constructor throws when the merged cardinality is MAYBE_ONE and a reason is set.
        PatternContext result = new PatternContext(folded,
                newPattern(
                        first.getPattern(),
                        second.getPattern(), cardinality),
                first.getIdentity(), reasonOptionalNotAllowed, normalizer);
        // Checks the finished result; NOT_TAGGED, for example, rejects it when the merge holds
        // more than one sample.
        normalizer.normalize(result);
        return result;
    }

    /**
     * Public entry for merging two built patterns: it returns null when the identities differ or
     * any rule refuses the merge, and otherwise the merged context with the union of both
     * cardinalities.
     */
    public PatternContext fold(PatternContext first, PatternContext second) {
        if (!Arrays.equals(first.getIdentity(), second.getIdentity())) {
            return null;
        }
        try {
            return fold(Normalizer.NONE, first, second, getCardinality(first, second));
        } catch (NotFoldableException e) {
            //not foldable
            return null;
        }
    }

    /**
     * Searches linearly for the first unmatched partner with an equal identity. The partner is
     * removed from unmapped so that it pairs only once, and the merge is recorded for placing
     * leftovers. Without a partner, the child becomes optional.
     */
    private PatternContext fold_helper(Normalizer normalizer, Map<PatternContext, PatternContext> mappings,
            PatternContext child1, List<PatternContext> unmapped) throws NotFoldableException {
        for (int i = 0; i < unmapped.size(); ++i) {
            PatternContext child2 = unmapped.get(i);
            if (Arrays.equals(child1.getIdentity(), child2.getIdentity())) {
                unmapped.remove(i);
                final PatternContext merge =
                        fold(normalizer, child1, child2, getCardinality(child1, child2));
                mappings.put(child2, merge);
                return merge;
            }
        }
        return normalizedOptional(normalizer, child1);
    }

    /**
     * Builds the pattern tree for a whole input tree, folding repeats unless disableRepeats is
     * set.
     */
    public PatternContext newPatternContext(MessageFieldNode node) {
        return new PatternContextBuilder(node).build();
    }
}
