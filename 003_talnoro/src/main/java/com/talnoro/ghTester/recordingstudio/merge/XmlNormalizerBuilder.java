package com.talnoro.ghTester.recordingstudio.merge;

import static com.talnoro.a3.a3utils.MessageFieldNodes.getPreciseExpression;
import static com.talnoro.a3.path.QNameUtils.getElementPrefix;
import static com.talnoro.a3.path.QNameUtils.getNamespacePrefix;
import static com.talnoro.a3.path.QNameUtils.isNamespaceDeclaration;
import static com.talnoro.a3.xml.fieldexpander.XMLFieldExpander.getNamespaceUri;
import static com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodeMerger.SORT_BY_NAME;
import static com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodeMerger.invertMap;
import static com.google.common.collect.Multimaps.forMap;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.QNameUtils;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodeMerger.CommonReason;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodeMerger.Normalizer;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodeMerger.NormalizerBuilder;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodeMerger.NormalizerContext;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodeMerger.NormalizerFactory;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodeMerger.NotFoldableException;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodeMerger.PatternContext;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Maps.EntryTransformer;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A {@link NormalizerBuilder} for XML nodes.
 * <p>
 *
 * Element identities use the namespace URI in place of the prefix, so elements
 * that bind the same URI to different prefixes can be folded. The normalizers
 * then rename such elements to a prefix that is in scope for their URI, or
 * report {@link CommonReason#XML_NAMESPACE_CONFLICT} when there is none.
 * <p>
 *
 * Prefixes that are referenced from the values of a node's children are frozen
 * in the builder's constraint set, so folding cannot bind them to a different
 * URI.
 */
class XmlNormalizerBuilder extends NormalizerBuilder {

    private static final class XmlNormalizer extends XmlNormalizerFactory implements Normalizer, XmlNormalizerContext {

        private static final ImmutableMultimap<String, String> NO_PREFIXES = ImmutableMultimap.of();
        /**
         * Maps each URI to the prefixes that may be used for it at this level.
         */
        private final Multimap<String, String> prefixesForUriOf;

        private final Collection<PatternContext> namespaceDeclarations;

        private static Multimap<String, String> fold(XmlConstraintSet tracker, Multimap<String, String> parentURIsForPrefixOf, Multimap<String, PatternContext> localDeclarations) {

            final Multimap<String, String> localPrefixForUri = invertMap(withExpressionsAsValues(localDeclarations));
            final Multimap<String, String> localUriForPrefix = invertMap(localPrefixForUri);

            // prefix in localDeclarations -> namespaceUri
            Map<String, String> resultDefined = new HashMap<String, String>();

            // Try to choose URIs so that they are consistent and unique.
            for (Entry<String, Collection<PatternContext>> entry : new ArrayList<Entry<String, Collection<PatternContext>>>(localDeclarations.asMap().entrySet())) {
                String prefix = entry.getKey();
                Iterator<PatternContext> i = entry.getValue().iterator();
                while (i.hasNext()) {
                    String namespaceUri = getNamespaceUri(prefix, i.next().getPattern().getOutput());
                    // Keeps at most one declaration per prefix: the first whose URI is not frozen
                    // to another and matches the best choice. Every other declaration is removed
                    // from localDeclarations through the iterator, so the caller's collection
                    // shrinks to the kept ones.
                    if (!resultDefined.containsKey(prefix)
                    && tracker.isAllowed(prefix, namespaceUri)
                    && Objects.equals(namespaceUri, getBestNamespaceUriForPrefix(prefix, parentURIsForPrefixOf, localPrefixForUri, localUriForPrefix, resultDefined.keySet()))) {
                        resultDefined.put(prefix, namespaceUri);
                    } else {
                        i.remove();
                    }
                }
            }

            // Only retain URIs whose prefixes aren't already defined
            Multimap<String, String> workingPrefixSet = HashMultimap.create(parentURIsForPrefixOf);
            // Inherited prefixes that are redeclared here are dropped, so a local binding shadows
            // the parent's binding for the same prefix.
            workingPrefixSet.values().removeAll(resultDefined.keySet());
            // invertFrom adds each kept local prefix -> URI pair to workingPrefixSet as URI ->
            // prefix and returns that multimap, giving URI -> usable prefixes for this level.
            Multimap<String, String> unmodifiableMultimap = Multimaps.unmodifiableMultimap(Multimaps.invertFrom(forMap(resultDefined), workingPrefixSet));

            return unmodifiableMultimap;
        }

        /**
         * Picks one URI for a prefix that is declared with several. A single candidate wins
         * outright. Otherwise the URI with the fewest prefixes still free is taken, counting local
         * and inherited prefixes minus those already chosen, since it has the least chance of
         * being bound elsewhere. For example, if "a" is declared as U1 and U2 and U1 is also bound
         * to "b", then U1 has 2 options and U2 has 1, so "a" gets U2 and U1 can still use "b".
         */
        private static String getBestNamespaceUriForPrefix(
                        final String prefix,
                        final Multimap<String,String> parentNamspaces,
                        final Multimap<String,String> localPrefixForUri,
                        final Multimap<String,String> localUriForPrefix,
                        final Set<String> usedPrefixes) {
            Collection<String> values = localUriForPrefix.get(prefix);
            if (values.size() == 1) {
                return values.iterator().next();
            }

            List<String> uris = new ArrayList<String>(values);
            Collections.sort(uris, new Comparator<String>() {
                @Override
                public int compare(String uri1, String uri2) {
                    return getNumOfOptions(uri1) - getNumOfOptions(uri2);
                }

                private int getNumOfOptions(String uri) {
                    Set<String> options = new HashSet<String>(localPrefixForUri.get(uri));
                    options.addAll(parentNamspaces.get(uri));
                    options.removeAll(usedPrefixes);
                    return options.size();
                }
            });

            return uris.get(0);
        }

        private static Multimap<String, String> withExpressionsAsValues(Multimap<String, PatternContext> localDeclarations) {
            return Multimaps.transformEntries(localDeclarations, // use Xml fieldexpander to find URI
                            new EntryTransformer<String, PatternContext, String>() {
                                @Override
                                public String transformEntry(String prefix, PatternContext node) {
                                    return getNamespaceUri(prefix, node.getPattern().getOutput());
                                }
                            });
        }

        /**
         * Creates an instance.
         *
         * @param c1
         *            Nodes being folded.
         * @param c2
         *            Nodes being folded.
         * @param namespaceConstraintSet
         *            The folded constraints on namespace prefixes.
         * @param parentNamespaceContext
         *            The parent's context; its prefixes are used when it is an
         *            {@link XmlNormalizerContext}.
         * @throws NotFoldableException
         *             If this folding operation is in conflict with the
         *             surrounding context that is being folded.
         */
        XmlNormalizer(PatternContext c1, PatternContext c2, XmlConstraintSet namespaceConstraintSet, NormalizerContext parentNamespaceContext) throws NotFoldableException {
            super(namespaceConstraintSet);

            final Multimap<String, String> parentURIsForPrefixOf;
            // Only an XML parent contributes inherited prefixes; any other context starts with
            // none.
            if (parentNamespaceContext instanceof XmlNormalizerContext) {
                parentURIsForPrefixOf = ((XmlNormalizerContext) parentNamespaceContext).getPrefixes();
            } else {
                parentURIsForPrefixOf = NO_PREFIXES;
            }

            // Try to resolve a single possible prefix for each URI
            Multimap<String, PatternContext> localDeclarations = HashMultimap.create();
            addLocalNamespaces(localDeclarations, c1);
            // When both sides are the same node, as in normalizeTree, its declarations are
            // collected once.
            if (c1 != c2) {
                addLocalNamespaces(localDeclarations, c2);
            }

            if (localDeclarations.size() > 0) {
                this.prefixesForUriOf = fold(namespaceConstraintSet, parentURIsForPrefixOf, localDeclarations);
                // Built after fold has removed the rejected declarations, so only the kept
                // declarations are re-created in the folded children.
                this.namespaceDeclarations = new ArrayList<PatternContext>(localDeclarations.values());
            } else {
                this.prefixesForUriOf = parentURIsForPrefixOf;
                this.namespaceDeclarations = Collections.emptyList();
            }
        }

        @Override
        public Multimap<String, String> getPrefixes() {
            return this.prefixesForUriOf;
        }

        @Override
        public boolean isRedundant(PatternContext pattern) {
            // Declarations count as redundant because newChildrenContainer supplies the kept ones.
            return isNamespaceDeclaration(pattern.getPattern().getOutput());
        }

        @Override
        public List<PatternContext> newChildrenContainer() {
            List<PatternContext> result = new ArrayList<PatternContext>();
            for (PatternContext namespace : this.namespaceDeclarations) {
                // Deep copies give each new container its own declarations; sorting by name keeps
                // their order fixed.
                result.add(namespace.deepCopy());
            }
            Collections.sort(result, SORT_BY_NAME);
            return result;
        }

        @Override
        public void normalize(PatternContext node) throws NotFoldableException {
            // Index 1 of the identity is the URI and index 0 the local name, as laid out by
            // newIdentity. A null URI leaves the name unchanged. If no prefix in scope maps to the
            // URI, the fold is refused. If the current prefix already maps to it, the name is
            // kept; otherwise the first in-scope prefix is used.
            String uri = (String) node.getIdentity()[1];
            if (uri != null) {
                Collection<String> prefixes = this.prefixesForUriOf.get(uri);
                if (prefixes.isEmpty()) {
                    throw new NotFoldableException(node, CommonReason.XML_NAMESPACE_CONFLICT);
                } else {
                    MessageFieldNode output = node.getPattern().getOutput();
                    String prefix = getElementPrefix(output.getName());
                    if (!prefixes.contains(prefix)) {
                        String newPrefix = prefixes.iterator().next();
                        String localName = (String) node.getIdentity()[0];
                        output.setName(QNameUtils.getElementName(newPrefix, localName));
                    }
                }
            }
        }

        @Override
        public void normalizeChildren(List<PatternContext> pattern) throws NotFoldableException {

        }

        @Override
        public void normalizeTree(PatternContext pattern) throws NotFoldableException {
            normalize(pattern);
            for (PatternContext child : pattern.getChildren()) {
                // Each child gets its own normalizer with this one as context, so it sees the
                // prefixes in scope here.
                child.newNormalizer(child, this).normalizeTree(child);
            }
        }
    }

    /**
     * Tracks namespace prefixes that must stay bound to a particular URI.
     */
    static class XmlConstraintSet {
        @SafeVarargs
        static <K, V> void putAll(Map<K, V> target, Map<K, V>... sources) throws IllegalArgumentException {
            for (Map<K, V> x : sources) {
                for (Entry<K, V> entry : x.entrySet()) {
                    if (!target.containsKey(entry.getKey())) {
                        target.put(entry.getKey(), entry.getValue());
                    } else {
                        V uri = target.get(entry.getKey());
                        if (!Objects.equals(uri, entry.getValue())) {
                            throw new IllegalArgumentException();
                        }
                    }
                }
            }
        }

        /**
         * Prefixes that must be tied to a particular namespace.
         */
        private final Map<String, String> frozenPrefixes;

        /**
         * Create an empty instance.
         */
        XmlConstraintSet() {
            this.frozenPrefixes = new HashMap<String, String>();
        }

        /**
         * Creates an aggregated instance containing the frozen prefixes of this
         * and the other instance.
         *
         * @param that
         * @return {@code this} if both instances have the same frozen prefixes.
         * @throws IllegalArgumentException
         *             If a prefix is frozen to different URIs in the two
         *             instances.
         */
        public XmlConstraintSet fold(XmlConstraintSet that) throws IllegalArgumentException {

            // Equal sets return this same instance, so freezing a prefix on the result also
            // changes this one.
            if (this.frozenPrefixes.equals(that.frozenPrefixes)) {
                return this;
            }

            XmlConstraintSet result = new XmlConstraintSet();

            putAll(result.frozenPrefixes, this.frozenPrefixes, that.frozenPrefixes);

            return result;
        }

        void freezePrefix(String prefix, String uri) {
            // Overwrites any earlier URI for the prefix.
            this.frozenPrefixes.put(prefix, uri);
        }

        /**
         * @return {@code false} if the prefix is frozen to a different URI.
         */
        public boolean isAllowed(String prefix, String uri) {
            // A prefix that is not frozen is allowed with any URI.
            if (this.frozenPrefixes.containsKey(prefix)) {
                if (!uri.equals(this.frozenPrefixes.get(prefix))) {
                    return false;
                }
            }

            return true;
        }
    }

    static class XmlNormalizerFactory implements NormalizerFactory {

        private final XmlConstraintSet namespaceConstraintSet;

        XmlNormalizerFactory(XmlConstraintSet namespaceConstraintSet) {
            this.namespaceConstraintSet = namespaceConstraintSet;
        }

        @Override
        public Normalizer newNormalizer(NormalizerFactory thatFactory, PatternContext c1, PatternContext c2, NormalizerContext context) throws NotFoldableException {
            if (thatFactory instanceof XmlNormalizerFactory) {
                XmlNormalizerFactory thatNormalizerFactory = (XmlNormalizerFactory) thatFactory;

                XmlConstraintSet fold;
                try {
                    fold = this.namespaceConstraintSet.fold(thatNormalizerFactory.namespaceConstraintSet);
                } catch (IllegalArgumentException e) {
                    // A prefix frozen to different URIs on the two sides makes the nodes
                    // unfoldable.
                    throw new NotFoldableException(c1, CommonReason.XML_NAMESPACE_CONFLICT);
                }

                return new XmlNormalizer(c1, c2, fold, context);
            }

            // The counterpart is not XML, so the formats cannot be folded.
            throw new NotFoldableException(c1, CommonReason.FORMAT_CONFLICT);
        }
    }

    /**
     * For each namespace declaration in the children of the node, adds the
     * declaring child keyed by its prefix.
     *
     * @param result
     * @param node
     *            Node to scan.
     */
    static void addLocalNamespaces(Multimap<String, PatternContext> result, PatternContext node) {

        for (PatternContext child : node.getChildren()) {
            MessageFieldNode output = child.getPattern().getOutput();
            if (isNamespaceDeclaration(output)) {
                // Every declaration of the same prefix is kept, so conflicting ones reach fold.
                result.put(getNamespacePrefix(output.getName()), child);
            }
        }
    }

    /**
     * Freezes every prefix that the pattern finds in the values.
     *
     * @param prefixReferenceFinder
     * @param values
     */
    private static void findPrefixReferences(Pattern prefixReferenceFinder, Collection<String> values, XmlNormalizerBuilder builder) {
        // A null pattern means no named prefix is in scope, so nothing is frozen.
        if (prefixReferenceFinder != null) {
            for (String value : values) {
                Matcher m = prefixReferenceFinder.matcher(value);
                // Group 1 is the prefix before the ':', and each occurrence freezes that prefix.
                while (m.find()) {
                    String prefix = m.group(1);
                    findPrefixReferences_helper(builder, prefix);
                }
            }
        }
    }

    /**
     * Freezes the prefix in the builder and its ancestors, up to the one that
     * declares it.
     *
     * @param builder
     * @param prefix
     */
    private static void findPrefixReferences_helper(XmlNormalizerBuilder builder, String prefix) {
        // Each builder from the referencing one up to the declaring one freezes the prefix to the
        // URI it sees, so no level in between can rebind it. The walk ends at the root if no level
        // declares the prefix.
        while (builder != null) {
            builder.tracker.freezePrefix(prefix, builder.uriForPrefixOf.get(prefix));
            if (builder.localNamespaces.containsKey(prefix)) {
                break;
            } else {
                builder = builder.parent;
            }
        }
    }


    /**
     * Scans node's direct children and collects namespace declarations and
     * the values of the other children.
     *
     * @param node
     *            Node to scan.
     * @param values
     *            The precise expressions of all children that are not
     *            namespace declarations are collected here.
     * @return Namespaces defined on {@code node}.
     */
    static Map<String, String> getLocalNamespaces(MessageFieldNode node, /*out*/Collection<? super String> values) {
        // Starts with the shared empty map and allocates only on the first declaration. The
        // returned map is unmodifiable either way.
        Map<String, String> result = Collections.emptyMap();
        for (MessageFieldNode child : node.getChildren()) {
            String value = getPreciseExpression(child);
            if (isNamespaceDeclaration(child)) {
                if (result.isEmpty()) {
                    result = new HashMap<String, String>();
                }
                String n = getNamespacePrefix(child.getName());
                result.put(n, getNamespaceUri(n, value));
            } else if (value != null) {
                values.add(value);
            }
        }

        return result.isEmpty() ? result : Collections.unmodifiableMap(result);
    }

    /**
     * Compiles a pattern for finding a prefix.
     *
     * @param prefixes
     * @return {@code null} if there is no non-null prefix.
     */
    private static Pattern newPattern(Set<String> prefixes) {
        if (prefixes.isEmpty()) {
            return null;
        }

        boolean active = false;
        // Builds an alternation of quoted prefixes followed by ':'. For {a, ns1} this is
        // "(\Qa\E|\Qns1\E):". Null prefixes are skipped.
        StringBuilder sb = new StringBuilder("(");
        for (String prefix : prefixes) {
            if (prefix != null) {
                active = true;
                sb.append(Pattern.quote(prefix)).append("|");
            }
        }
        // Drops the trailing '|'. If every prefix was null, this also drops the '(' and the string
        // is not a valid pattern, but active is then false, so it is never compiled.
        sb.setLength(sb.length() - 1);
        sb.append("):");

        return active
                        ? Pattern.compile(sb.toString())
                        : null;
    }

    /** Track refernces to prefixes here. */
    private final XmlConstraintSet tracker;

    /** The parent builder, if it is an XML one. */
    private final XmlNormalizerBuilder parent;

    /** Prefixes declared directly at this level. */
    private final Map<String, ? extends String> localNamespaces;

    /**
     * Use this prefix set (from here and parents) when normalising nodes.
     */
    private final Map<String, ? extends String> uriForPrefixOf;

    /**
     * Finds {@link String}s that reference {@link #uriForPrefixOf
     * namepsace prefixes} so that their prefixes can be frozen in
     * {@link #tracker our tracker}. This expression depends on the namespaces
     * in scope and is not compiled if no namespaces are present.
     */
    private final Pattern prefixReferenceFinder;

    XmlNormalizerBuilder(NormalizerBuilder parent, MessageFieldNode node) {
        this.tracker = new XmlConstraintSet();

        Set<String> values = new HashSet<String>(node.getChildCount());
        // A non-XML parent makes this builder a root for namespace scope.
        this.parent = parent instanceof XmlNormalizerBuilder
                        ? (XmlNormalizerBuilder) parent
                        : null;
        this.localNamespaces = getLocalNamespaces(node, values);

        if (this.parent == null) {
            this.uriForPrefixOf = this.localNamespaces;
            this.prefixReferenceFinder = newPattern(this.uriForPrefixOf.keySet());
        } else if (this.localNamespaces.isEmpty()) {
            // With no local declarations, the parent's map and compiled pattern are shared rather
            // than rebuilt.
            this.uriForPrefixOf = this.parent.uriForPrefixOf;
            this.prefixReferenceFinder = this.parent.prefixReferenceFinder;
        } else {
            Map<String, String> ns = new HashMap<String, String>(this.parent.uriForPrefixOf);
            // Local declarations are applied after the parent's, so they override the parent's
            // binding for the same prefix.
            ns.putAll(this.localNamespaces);
            this.uriForPrefixOf = Collections.unmodifiableMap(ns);
            this.prefixReferenceFinder = newPattern(this.uriForPrefixOf.keySet());
        }

        // Runs last because the helper reads this builder's uriForPrefixOf and localNamespaces,
        // which must be assigned first.
        findPrefixReferences(this.prefixReferenceFinder, values, this);
    }

    @Override
    public NormalizerContext newContext() {
        // Turns prefix -> URI into URI -> prefixes; {a=U, b=U} gives U -> {a, b}.
        final Multimap<String, String> prefixes = Multimaps.unmodifiableMultimap(
                        Multimaps.invertFrom(forMap(this.uriForPrefixOf), HashMultimap.<String, String> create()));
        return new XmlNormalizerContext() {

            @Override
            public Multimap<String, String> getPrefixes() {
                return prefixes;
            }

        };
    }

    @Override
    public NormalizerFactory newFactory() {
        return new XmlNormalizerFactory(this.tracker);
    }

    @Override
    public Object[] newIdentity(MessageFieldNode node) {
        // Swap the prefix for the URI when costing

        // prefix -> actual value
        String name = node.getName();
        String prefix = getElementPrefix(name);
        String uri = this.uriForPrefixOf.get(prefix);
        // The prefix is stripped only when it resolves to a URI, so "a:foo" and "b:foo", with a
        // and b both bound to U, share the identity ["foo", U, ...]. An unbound prefix keeps the
        // full name and a null URI.
        if (prefix != null && uri != null) {
            name = name.substring(prefix.length() + 1);
        }

        // normalize reads indexes 0 and 1, so this order must hold. Schema name and root are
        // appended only when field expander properties exist.
        return node.getFieldExpanderProperties() == null ?
                        // no field expander properties
                        new Object[] { name, uri, node.getMetaType(), node.getType() } :
                        // add schema details to identity
                        new Object[] { name, uri, node.getMetaType(), node.getType(), node.getFieldExpanderProperties().getSchemaName(), node.getFieldExpanderProperties().getRoot() };
    }

    interface XmlNormalizerContext extends NormalizerContext {
        Multimap<String, String> getPrefixes();
    }
}
