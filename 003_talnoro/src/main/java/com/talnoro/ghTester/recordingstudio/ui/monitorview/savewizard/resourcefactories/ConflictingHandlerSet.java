/*
 * Splits handler conflicts into independent clusters and reads data back out of each cluster. Each
 * conflict is treated as an edge joining one or two event handlers: its matcher and its
 * conflicting match. toClusters joins edges that share a handler by keeping a map from each
 * handler to its current cluster, and merges two clusters when an edge bridges them.
 * toConflictingSets wraps each resulting cluster as a ConflictingHandlerSet, whose
 * getConflictingRows collects row groups per handler.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A set of {@link HandlerConflict}s.
 *
 */
class ConflictingHandlerSet {

    /**
     * @param set
     *            some conflict set
     * @return true if the given set has at least one {@link HandlerConflict}
     *         which is not a {@link HandlerConflict.FilterConflict}.
     */
    static boolean hasNonFilterConflicts(final ConflictingHandlerSet set) {
        // An empty conflict collection yields false. Otherwise the check stops at the first
        // conflict that is not a FilterConflict.
        return Iterables.any(set.getHandlerConflicts(), Predicates.not(Predicates.instanceOf(HandlerConflict.FilterConflict.class)));
    }

    static Collection<ConflictingHandlerSet> toCollection(
            final Collection<? extends Collection<HandlerConflict>> filterConflicts) {
        // Collections2.transform returns a live view, so the function runs on every read.
        // Iterating the result twice creates new wrapper objects around the same collections.
        return Collections2.transform(filterConflicts, new Function<Collection<HandlerConflict>, ConflictingHandlerSet>() {

            @Override
            public ConflictingHandlerSet apply(final Collection<HandlerConflict> filterConflict) {
                return new ConflictingHandlerSet(filterConflict);
            }
        });
    }

    static Collection<ConflictingHandlerSet> toConflictingSets(final Collection<HandlerConflict> conflicts) {
        return toCollection(toClusters(conflicts, new NodeQuery<HandlerConflict>() {
            @Override
            public List<Object> getNodesFor(final HandlerConflict line) {
                EventHandler h1 = line.getMatcher();
                EventHandler h2 = line.getConflictingMatch();
                // This is an identity check: a handler that conflicts with itself is a single
                // node, so the edge is filed under one key only.
                if(h1 == h2) return  Collections.<Object>singletonList(h1);
                return Arrays.<Object>asList(h1, h2);
            }
        }));
    }

    /**
     * Maps an edge to the nodes it touches; toClusters accepts only one or two nodes per edge.
     */
    interface NodeQuery<E>{
        @SuppressWarnings("unchecked")
        NodeQuery<List<Object>> IDENTITY = new NodeQuery<List<Object>>() {
            @Override
            public List<Object> getNodesFor(final List<Object> edge) {
                return edge;
            }
        };
        List<Object> getNodesFor(E edge);
    };

    /**
     * Every node key maps to the set holding all edges connected to it, and keys in one cluster
     * share the same Set instance. An empty input gives an empty result.
     */
    static <E> Set<Set<E>> toClusters(Iterable<? extends E> edges, final NodeQuery<? super E> nodeQuery){
        Map<Object, Set<E>> clusters = new HashMap<>();

        for(E edge: edges){
            List<Object> nodes = nodeQuery.getNodesFor(edge);
            // An empty node list fails here with an index exception before the size checks are
            // reached.
            Object node0 = nodes.get(0);
            Set<E> cluster0 = clusters.get(node0);
            if(nodes.size() == 1){
                if(cluster0 == null){
                    clusters.put(node0, cluster0 = new HashSet<>());
                }
                cluster0.add(edge);
            }else if(nodes.size() == 2){
                Object node1 = nodes.get(1);
                Set<E> cluster1 = clusters.get(node1);
                // Example: edges (A,B), (C,D), (B,C). The first edge creates {AB} under A and B,
                // and the second creates {CD} under C and D. The third edge finds two different
                // clusters, so they are merged into one cluster of three edges, and all four keys
                // then point to it.
                if(cluster0 == null){
                    if(cluster1 == null){
                        clusters.put(node1, cluster1 = new HashSet<>());
                    }
                    clusters.put(node0, cluster1);
                    cluster1.add(edge);
                }else if(cluster1 == null){
                    clusters.put(node1, cluster0);
                    cluster0.add(edge);
                }else if(cluster0 == cluster1){
                    cluster0.add(edge);
                }else{
                    cluster0 = mergeClusters(clusters, nodeQuery, cluster0, cluster1);
                    cluster0.add(edge);
                }
            }else{
                // Edges reporting more than two nodes are rejected.
                throw new IllegalArgumentException();
            }

        }
        // Many keys share the same Set instance, so this HashSet reduces the values to distinct
        // clusters. Distinct clusters hold different edges, so their contents never compare equal.
        return new HashSet<>(clusters.values());
    }

    /**
     * Always folds the smaller set into the larger, swapping the arguments if needed. Every node
     * of each moved edge is then remapped, so no key is left pointing at the stale smaller set.
     */
    protected static <E> Set<E> mergeClusters(Map<Object, Set<E>> clusters,final NodeQuery<? super E> nodeQuery,
            Set<E> littleCluster, Set<E> bigCluster) {
        if(littleCluster.size() > bigCluster.size()) return mergeClusters(clusters, nodeQuery, bigCluster, littleCluster);
        bigCluster.addAll(littleCluster);
        for(E littleEdge: littleCluster){
            for(Object littleNode: nodeQuery.getNodesFor(littleEdge)){
                clusters.put(littleNode, bigCluster);
            }
        }
        return bigCluster;
    }

    private final Collection<HandlerConflict> elements;
    ConflictingHandlerSet(final Collection<HandlerConflict> elements){
        this.elements = elements;
    }

    Collection<HandlerConflict> getHandlerConflicts(){
        return this.elements;
    }


    /**
     * Filter conflicts contribute empty row groups, but their handlers still appear as keys. A
     * handler that appears in several conflicts gets the union of its groups.
     */
    Map<EventHandler, Collection<Collection<GroupingRows>>> getConflictingRows(){
        Map<EventHandler, Collection<Collection<GroupingRows>>> handlers = new HashMap<>();
        for(HandlerConflict conflict : this.elements){
            Collection<Collection<GroupingRows>> a = Collections.emptySet();
            Collection<Collection<GroupingRows>> b = Collections.emptySet();
            if(conflict instanceof HandlerConflict.RowConflict){
                a = ((HandlerConflict.RowConflict)conflict).getMatcherGroups();
                b = ((HandlerConflict.RowConflict)conflict).getConflictingMatchGroups();
            }
            put(handlers, conflict.getMatcher(), a);
            // For a self-conflict only the matcher's groups are added, so the conflicting match's
            // groups are not added to the same handler.
            if(conflict.getMatcher() != conflict.getConflictingMatch()){
                put(handlers, conflict.getConflictingMatch() , b);
            }
        }
        return handlers;
    }

    private static void put(Map<EventHandler, Collection<Collection<GroupingRows>>> handlers, EventHandler handler, Collection<Collection<GroupingRows>> rows) {
        Collection<Collection<GroupingRows>> values = handlers.get(handler);
        // Row groups are collected in a HashSet, so duplicates that compare equal are stored once.
        if(values == null) handlers.put(handler, values =  new HashSet<>());
        values.addAll(rows);
    }

    @Override
    public String toString() {
        return this.elements.toString();
    }


}
