package com.talnoro.ghTester.stub.publish;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The context of a complex stub to allow for context dependent stub filtering
 */
public class StubHierarchyNodeContext
{
    final static String PATH_SEPARATOR = "/";  //$NON-NLS-1$

    /**
     * Both deques are ArrayDeques, so adding a null entry throws NullPointerException.
     */
    private final Deque<String> componentList;
    private String operation;
    private String stubName;
    private final Deque<String> folderList;
    
    /**
     * Each path is cached; every change to its deque must clear the matching flag, or stale paths
     * are returned.
     */
    private boolean componentPathConstructed = false;
    private boolean folderPathConstructed = false;
    private String constructedComponentPath;
    private String constructedFolderPath;
    
    public StubHierarchyNodeContext()
    {
        componentList = new ArrayDeque<>();
        folderList = new ArrayDeque<>();
    }

    /**
     * Add an additional containing component to the context
     *
     * @param component string to add
     */
    public void addContainingComponent(String component)
    {
        componentList.add(component);
        componentPathConstructed = false;
    }

    /**
     * Pop the last component from the context.
     */
    public void popContainingComponent()
    {
        // removeLast throws NoSuchElementException when nothing is left, so each pop must pair
        // with an earlier add.
        componentList.removeLast();
        componentPathConstructed = false;
    }
    
    /**
     * Add an additional folder to the context
     * @param folderEntry the folder name to add at this level of the directory structure
     */
    public void addFolderEntry(String folderEntry)
    {
        folderList.add(folderEntry);
        folderPathConstructed = false;
    }
    
    /**
     * Pop the last folder from the context.
     */
    public void popFolderEntry()
    {
        // Same pairing rule as for components: popping an empty folder list throws.
        folderList.removeLast();
        folderPathConstructed = false;
    }
    
    public String getComponentsPath()
    {
    	if (!componentPathConstructed)
    	{
    		constructedComponentPath = getPathValue(componentList);
    		componentPathConstructed = true;
    	}
    	
    	return constructedComponentPath;
    }


	public String getOperation() {
		return operation;
	}


	public void setOperation(String operation) {
		this.operation = operation;
	}


	public String getStubName() {
		return stubName;
	}


	public void setStubName(String stubName) {
		this.stubName = stubName;
	}


	/**
	 * @return the full path of folders at this level of the directory tree, starting with / and ending with /,
	 *         or an empty string when there are no folders
	 */
	public String getFolderPath() {
		if (!folderPathConstructed)
		{
			constructedFolderPath = getPathValue(folderList);
			folderPathConstructed = true;
		}
		
		return constructedFolderPath;
	}
	
	/**
	 * Example: entries "a" then "b" give "/a/b/"; no entries give "". The trailing separator is
	 * added only when there was at least one entry.
	 */
	private String getPathValue(Deque<? extends String> pathEntries) {
		StringBuilder sb = new StringBuilder();
		for (String pathEntry : pathEntries) {
			sb.append(PATH_SEPARATOR);
			sb.append(pathEntry);
		}
		
		String result = sb.toString();
		if (!result.isEmpty()) {
			result = result + PATH_SEPARATOR;
		}
		return result;
	}


	public void resetOperation() {
		this.setOperation(null);
	}


	public void resetStubName() {
		this.setStubName(null);
	}


	public void resetContainingComponents() {
		this.componentList.clear();
		componentPathConstructed = false;
	}


	public void resetFolderPath() {
		this.folderList.clear();
		folderPathConstructed = false;
	}

}
