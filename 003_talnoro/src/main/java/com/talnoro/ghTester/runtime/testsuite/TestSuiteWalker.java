/*
 * Walks a test suite's scenario tree to count enabled test items and to flatten scenarios into an
 * ordered list of Part objects. A scenario that contains sub-scenarios is split into several Parts
 * around them. Head and tail flags on each Part tell callers where that scenario's results and
 * report providers start and stop. Resource entries become ExecutionInfo objects that read their
 * tree node on each call and fetch their resource lazily through the fetcher passed to create.
 */
package com.talnoro.ghTester.runtime.testsuite;

import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.scenario.Scenario;
import com.talnoro.ghTester.gui.scenario.ScenarioTreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Provides access to various types of information about a test suite.
 *
 */
public class TestSuiteWalker {
    /**
     * Describes one non-scenario child of a scenario: its resource, its last known path, its
     * enabled and continue-on-fail flags, and its tree node.
     */
    public interface ExecutionInfo {
        public String getResourcePath();
        public EditableResource getResource();
        public boolean getContinueOnFail();
        public boolean getEnabled();
        public ScenarioTreeNode getNode();
    }

    @SuppressWarnings("deprecation")
    public static class Part {
        private final Scenario scenario;
        private final Scenario parent;
        private final Collection<ExecutionInfo> resources = new ArrayList<>();
        /**
         * A Part starts as both head and tail; the chaining constructor clears its own head flag
         * and the previous Part's tail flag.
         */
        private boolean isHead = true;
        private boolean isTail = true;
        private final boolean enabled;

        private Part(ScenarioTreeNode n) {
            this.scenario = (Scenario)n.getUserObject();

            final ScenarioTreeNode p = (ScenarioTreeNode)n.getParent();
            if (p != null) {
                this.parent = (Scenario)p.getUserObject();
            }
            else {
                this.parent = null;
            }

            this.enabled = n.getEnabled();
        }

        public Part(Part prev, ScenarioTreeNode n) {
            this(n);
            this.isHead = false;
            prev.isTail = false;
        }

        public Collection<ExecutionInfo> getChildren() {
            return resources;
        }

        public Scenario getScenario() {
            return this.scenario;
        }

        public Scenario getParentScenario() {
            return parent;
        }

        public boolean isStartResultsRequired() {
            return isHead;
        }

        /**
         * True for a scenario's first Part when more Parts follow or this one holds resources. A
         * scenario with no children yields a single Part for which both report-provider checks are
         * false, while start and stop results are still required.
         */
        public boolean isStartReportProviderRequired() {
            return isHead && (!isTail || !getChildren().isEmpty());
        }

        public boolean isStopResultsRequired() {
            return isTail;
        }

        public boolean isStopReportProvidersRequired() {
            return isTail && (!isHead || !getChildren().isEmpty());
        }

        public boolean isHead() {
            return isHead;
        }

        public boolean isTail() {
            return isTail;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }

    private final EditableResourceFetcher m_fetcher;

    private final ScenarioTreeNode m_root;

    private TestSuiteWalker(TestSuiteResource ts, EditableResourceFetcher fetcher) {
        this.m_root = ts.getModel().getRoot();
        this.m_fetcher = fetcher;
    }

    public static TestSuiteWalker create(TestSuiteResource ts, EditableResourceFetcher fetcher) {
        return new TestSuiteWalker(ts, fetcher);
    }

    public int getTestItemCount() {
        Count c = new Count();
        X_walkAndCount(m_root, c);
        return c.val;
    }

    /**
     * A disabled node prunes its whole subtree. Each enabled non-scenario node adds one, and
     * scenario nodes only pass the walk on to their children.
     */
    private void X_walkAndCount(ScenarioTreeNode n, Count val) {
        if (!n.getEnabled()) {
            return;
        }
        if (!(n.getUserObject() instanceof Scenario)) {
            val.val++;
        }
        for (int i = 0; i < n.getChildCount(); ++i) {
            X_walkAndCount((ScenarioTreeNode)n.getChildAt(i), val);
        }
    }


    /**
     * Mutable holder, so every recursive call adds to one shared total.
     */
    private static class Count {
        public int val = 0;
    }

    public Iterable<Part> getFlattenedTree() {
        return getFlattenedTree(m_root, new ArrayList<Part>());
    }

    /**
     * Example: scenario A with children R1, B, R2, where B holds R3, yields A-part1 (head, R1),
     * then B's part (head and tail, R3), then A-part2 (tail, R2). A node that is not a scenario
     * adds nothing.
     */
    private Iterable<Part> getFlattenedTree(final ScenarioTreeNode n, final Collection<Part> rval) {
        final Object o = n.getUserObject();
        if (o instanceof Scenario) {
            Part part = new Part(n);
            rval.add(part);

            for (Object c : Collections.list(n.children())) {
                final ScenarioTreeNode child = (ScenarioTreeNode)c;

                if (child.getUserObject() instanceof Scenario) {
                    X_cascadedContinueOnFail(n, child);
                    // A disabled scenario's sub-scenarios are not walked. Its own Parts, resources
                    // and continuation Parts are still emitted, with the enabled flag left for the
                    // caller to check.
                    if (part.getEnabled()) {
                        getFlattenedTree(child, rval);
                    }
                    // After each sub-scenario, a new Part of the same scenario receives the
                    // following resources, and it is added even when no resources follow.
                    part = new Part(part, n);
                    rval.add(part);
                }
                else {
                    // The resource ID is captured now, while the path, enabled and
                    // continue-on-fail values are read from the node on each call.
                    final String resId = ((ResourceReference)child.getUserObject()).getResourceID();
                    part.getChildren().add(new ExecutionInfo() {
                        EditableResource m_resource = null;

                        @Override
                        public String getResourcePath() {
                            return ((ResourceReference)child.getUserObject()).getLastKnownResourcePath();
                        }

                        @SuppressWarnings("deprecation") @Override
                        public boolean getContinueOnFail() {
                            return child.getContinueOnFail();
                        }

                        @SuppressWarnings("deprecation")
                        @Override
                        public boolean getEnabled() {
                            return child.getEnabled();
                        }

                        @Override
                        public synchronized EditableResource getResource() {
                            if (m_resource == null) {
                                m_resource = m_fetcher.fetch(resId);
                            }
                            return m_resource;
                        }

                        @Override
                        public ScenarioTreeNode getNode() {
                            return child;
                        }

                    });
                }
            }
            return rval;
        }
        else {
            return rval;
        }
    }

    @SuppressWarnings("deprecation")
    private void X_cascadedContinueOnFail(final ScenarioTreeNode scenario, final ScenarioTreeNode childScenario) {
        // Only a child whose continue-on-fail is false at flatten time gets the listener. From
        // then on, whenever that child's "continue" property changes to false, the parent
        // scenario's continue flag is set to false as well.
        if (!childScenario.getContinueOnFail()) {
            ((Scenario)childScenario.getUserObject()).addPropertyChangeListener("continue", new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (!((Boolean)evt.getNewValue())) {
                        ((Scenario)scenario.getUserObject()).setContinue(false);
                    }
                }
            });
        }

    }

}
