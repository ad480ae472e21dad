/*
 * Keeps a selection flag for selectable model objects and stores it in a Config under the "import"
 * key. Subclasses give the constructor a Builder, which starts unselected or reads the saved flag
 * from a Config.
 */
package com.talnoro.sap.utils;

import com.talnoro.config.Config;

public abstract class BaseSelectable implements Selectable {
    private boolean selected;

    protected BaseSelectable(Builder<?> builder) {
        this.selected = builder.selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void saveState(Config config) {
        // The Config is cleared before the flag is written, so a subclass must call
        // super.saveState first and write its own keys after it, or those keys would be wiped.
        config.clear();
        config.set("import", selected);
    }

    /**
     * Self-typed builder: T is the concrete subclass builder, so setSelected returns that subclass
     * and calls to its own setters can follow.
     */
    protected static abstract class Builder<T extends Builder<T>> {
        private boolean selected;

        protected Builder(Config config) {
            this.selected = config.getBoolean("import", false);
        }

        protected Builder() {
        }

        @SuppressWarnings("unchecked")
        public T setSelected(boolean selected) {
            this.selected = selected;
            return (T) this;
        }
    }
}
