package com.talnoro.ghTester.applicationmodel;

import java.util.LinkedList;
import java.util.List;

/**
 * Utility methods to convert {@link IApplicationItem} into path and vice versa.
 */
public class ApplicationModelPathUtils {
    
    /** System-independent separator. */
    public static final String APPLICATION_ITEM_PATH_SEPARATOR = "/";

    /**
     * Returns the name of the {@link IApplicationItem} with the specified ID in the application model.
     * 
     * @param id the ID of the item in question
     * @return the name of the matching item, or null if no match was found
     */
    public static final String getNameForID(String id, IApplicationModel model) {
        IApplicationItem item = model.getItem(id);
        if (item == null) {
        	return null;
        }
        
        return item.getName();
    }

    /**
     * Returns the application path of the {@link IApplicationItem} with the specified ID in the application model.
     * 
     * @param id the ID of the item in question
     * @return the path of the matching item, or null if no match was found
     */
    public static final String getPathForID(String id, IApplicationModel model) {
        IApplicationItem item = model.getItem(id);
        if (item == null) {
        	return null;
        }
        
        return getPathForItem(item, model);
    }

    /**
     * Returns the application displayed path of the {@link IApplicationItem} with the specified ID in the application model.
     * 
     * @param id the ID of the item in question
     * @return the path of the matching item, or null if no match was found
     */
    public static final String getDisplayPathForID(String id, IApplicationModel model) {
        IApplicationItem item = model.getItem(id);
        if (item == null) {
        	return null;
        }
        
        return getDisplayPathForItem(item);
    }

	public static final String getDisplayPathForItem(IApplicationItem item) {
		// Start index 2 skips the two topmost levels. For tree path [A, B, C, D] the display path
		// is "C/D", while getPathForItem (start 1) gives "B/C/D" using backing-store names.
		return X_constructPath(item, 2, createDisplayNameProvider());
	}

    private static String X_constructPath(IApplicationItem item, int start, NameProvider naming) {
        IApplicationItem[] path = X_getTreePath(item);
        StringBuilder sb = new StringBuilder();
        // Only ancestors from index start onward are joined, and the item itself is appended last
        // with no trailing separator. If the item is shallower than start, only its own name is
        // returned.
        for(int i = start; i < path.length - 1; i++) {
            sb.append(naming.getName(path[i])).append(APPLICATION_ITEM_PATH_SEPARATOR);
        }
        sb.append(naming.getName(item));
        return sb.toString();
    }

    private static NameProvider createDisplayNameProvider() {
		return new NameProvider() {
		    @Override
            public String getName(IApplicationItem item) {
		        return (item == null) ? null : item.getName();
		    }
		};
	}  
    
	public static final String getPathForItem(IApplicationItem item, final IApplicationModel model) {
		return X_constructPath(item, 1, createPhysicalNameProvider(model));
	}

	private static NameProvider createPhysicalNameProvider(final IApplicationModel model) {
		return new NameProvider() {
			@Override
		    public String getName(IApplicationItem item) {
		        // Each named item needs a parent, because the backing-store name depends on the
		        // parent's type as well as the item's type and name.
		        return model.getBackingStore().getBackingStoreName(item.getParent().getType(), item.getType(), item.getName());
		    }
		};
	}

	private static interface NameProvider {
	    public String getName(IApplicationItem item);
	}
	
    /**
     * Returns the ID of the {@link IApplicationItem} with the specified path in the application model.
     * 
     * @param path the path of the item, relative to the application root
     * 
     * @return the ID of the matching item, or null if no match was found
     */
    public static final String getIDForPath(String path, IApplicationModel model) {
    	// Have to start from the application root.
        IApplicationItem parent = model.getItem(ApplicationModelManager.getInstance().getApplicationRoot().getRootID());
        // Tokens are matched against display names, case-sensitively. String.split drops trailing
        // empty tokens, so "/" yields no tokens and resolves to the application root itself.
        String[] tokens = path.split(APPLICATION_ITEM_PATH_SEPARATOR);
        IApplicationItem item = X_getApplicationItemForPathItems(tokens, parent);
        if(item != null) {
        	return item.getID();
        }
        return null;
    }
    
	private static IApplicationItem X_getApplicationItemForPathItems(String[] names, IApplicationItem parent) {
	    // One level per token: the first child with an equal name is taken, and the walk returns
	    // null at the first token with no match.
	    for(String name : names) {
	        boolean found = false;
	        for(IApplicationItem child : parent.getChildren()) {
	            if(child.getName().equals(name)) {
	                parent = child;
	                found = true;
	                break;
	            }
	        }
	        if(!found) {
	            return null;
	        }
	    }
	    return parent;
	}
	
    private static IApplicationItem[] X_getTreePath(IApplicationItem item) {
        List<IApplicationItem> path = new LinkedList<IApplicationItem>();
        while(item != null) {
            // Inserting at the front gives a root-first array, [root, ..., item].
            path.add(0, item);
            item = item.getParent();
        }
        
        return path.toArray(new IApplicationItem[path.size()]);
    }
}
