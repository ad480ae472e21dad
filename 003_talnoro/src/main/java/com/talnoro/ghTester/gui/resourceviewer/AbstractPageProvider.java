/*
 * Holds a page name fixed at construction; subclasses supply the page component.
 */
package com.talnoro.ghTester.gui.resourceviewer;

public abstract  class AbstractPageProvider implements PageProvider {

    private final String name;

    public AbstractPageProvider(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Does nothing by default; subclasses override it when a page must commit edits.
     */
    @Override
    public void applyChanges() {
    }
}
