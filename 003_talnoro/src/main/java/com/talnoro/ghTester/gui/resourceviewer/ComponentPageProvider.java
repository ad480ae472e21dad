/*
 * Page provider returning the component given at construction, inheriting its name and no-op
 * applyChanges from AbstractPageProvider.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import javax.swing.JComponent;

public class ComponentPageProvider extends AbstractPageProvider {

    private final JComponent component;

    public ComponentPageProvider(String name, JComponent component) {
        super(name);
        this.component = component;
    }


    @Override
    public JComponent getComponent() {
        return component;
    }
}
