package com.talnoro.ghTester.applicationmodel;

import com.talnoro.ghTester.HierarchyNode;

import java.util.Set;

/**
 * It seems a little weird that interested parties really care about application
 * model items (variously called resources or ResourceItems) in any more detail
 * than type, display name and ID. In the locations where it is absolutely
 * critical to know the <em>ResourceItem</em> implementation the cast should
 * occur with a check; this will make the exceptional instances easy to spot. It
 * is also noted that several properties specified in this interface do not
 * relate to internal <em>ResourceItem</em> data but rely on implementation
 * detail of the model that built it. Consequently interested parties *are*
 * permitted to use this interface to access information in this manner.
 */
public interface IApplicationItem extends HierarchyNode<IApplicationItem> {

    /**
     *
     * @return The location of this item. Will not return null.
     */
    String getDisplayPath();

    /**
     * Narrows the children to a Set, so an item's children hold no duplicates and promise no
     * order.
     */
    @Override
    Set<IApplicationItem> getChildren();

    /**
     * Fetches the unique identifier for the underlying application model item.
     *
     * @return The ID.
     */
    String getID();
}
