/*
 * Holds tree view state as path strings in three lists: expanded, collapsed and selected. The add
 * methods for expanded and collapsed paths skip a path that is already present and keep insertion
 * order. Adding a path to one of these lists does not remove it from the other, so a path can be
 * in both. The getters return the live lists, so callers see later changes.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import java.util.ArrayList;
import java.util.List;

public class MessageModelStateModel {
    private final List<String> m_expansionPaths = new ArrayList<>();
    private final List<String> m_collapsedPaths = new ArrayList<>();
    private final List<String> m_selectionPaths = new ArrayList<>();

    public MessageModelStateModel() {
    }

    public void addExpansionPath(String path) {
        if (!this.m_expansionPaths.contains(path)) {
            this.m_expansionPaths.add(path);
        }
    }

    public void removeExpansionPath(String path) {
        this.m_expansionPaths.remove(path);
    }

    public Iterable<String> getExpansionPaths() {
        return this.m_expansionPaths;
    }

    public void addCollapsedPath(String path) {
        if (!this.m_collapsedPaths.contains(path)) {
            this.m_collapsedPaths.add(path);
        }
    }

    public void removeCollapsedPath(String path) {
        this.m_collapsedPaths.remove(path);
    }

    public Iterable<String> getCollapsedPaths() {
        return this.m_collapsedPaths;
    }

    /**
     * Clears first, so an empty list leaves no selection; duplicates in the argument are kept.
     */
    public void setSelectedPaths(List<String> selectionPathPaths) {
        this.m_selectionPaths.clear();
        this.m_selectionPaths.addAll(selectionPathPaths);
    }

    public Iterable<String> getSelectionPaths() {
        return this.m_selectionPaths;
    }
}
