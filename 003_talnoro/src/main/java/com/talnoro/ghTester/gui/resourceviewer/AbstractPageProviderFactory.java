/*
 * Base factory holding a name fixed at construction; subclasses implement newInstance to build
 * pages.
 */
package com.talnoro.ghTester.gui.resourceviewer;

public abstract class AbstractPageProviderFactory implements PageProviderFactory {

    private final String name;

    public AbstractPageProviderFactory(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

}
