package com.talnoro.ghTester.gui.resourceselector;

/**
 * A target selection for a ResourceSelectorDialog.
 */
public abstract class ResourceSelectionTarget {

    /**
     * @return the description for this target.
     */
    public abstract String getDescription();

    /**
     * @return the file extension.
     */
    public abstract String getFileExtension();

    /**
     * @return the path to the icon.
     */
    public abstract String getIcon();

    /**
     * @return the resource display types.
     */
    public abstract String getDisplayTypes();
}
