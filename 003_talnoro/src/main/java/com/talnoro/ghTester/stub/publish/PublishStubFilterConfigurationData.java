/*
 * Holds a stub publish filter as a tree of plain nodes. The root keeps components and identifiers.
 * Components nest further components and hold operations and folders. Operations hold folders and
 * stub names, folders nest folders and stub names, and stub names and identifiers are leaves.
 * Every node's accept calls visitor.visit(this), so overload resolution on IFilterVisitor picks
 * the handler for that node type; accept never walks the children, so the visitor decides the
 * traversal and its order. Setters keep the collection reference they are given, getters return it
 * as is, and a child collection that was never set stays null.
 */
package com.talnoro.ghTester.stub.publish;

import java.util.Collection;

/**
 * Plain data holders describing a stub publish filter configuration.
 */
public class PublishStubFilterConfigurationData
{
	/**
	 * Root level
	 */
	private Collection<ComponentFilterData> components;
	/**
	 * Identifier leaves sit beside the components at root level, not inside any component; null
	 * until setIdentifiers is called.
	 */
	private Collection<IdentifierFilterData> identifiers;

	public void setComponents(Collection<ComponentFilterData> components)
	{
		this.components = components;
	}

	public Collection<ComponentFilterData> getComponents()
	{
		return components;
	}
	
	public Collection<IdentifierFilterData> getIdentifiers()
	{
		return identifiers;
	}

	public void setIdentifiers(Collection<IdentifierFilterData> identifiers)
	{
		this.identifiers = identifiers;
	}

	/**
	 * Dispatches only the root; to go deeper, the visitor has to read getComponents and
	 * getIdentifiers and call accept on each element.
	 */
	public void accept(IFilterVisitor visitor)
	{
		visitor.visit(this);
	}


	/*
	 * Components, which may contain nested components, operations and folders
	 */
	public static class ComponentFilterData
	{
		private String name;
		/**
		 * Uses the same node type as the parent, so a component tree can be nested to any depth.
		 */
		private Collection<ComponentFilterData> nestedComponents;
		private Collection<OperationFilterData> operations;
		private Collection<FolderFilterData> folders;

		public void setName(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public void setOperations(Collection<OperationFilterData> operations)
		{
			this.operations = operations;
		}

		public Collection<OperationFilterData> getOperations()
		{
			return operations;
		}

		public Collection<ComponentFilterData> getNestedComponents()
		{
			return nestedComponents;
		}

		public void setNestedComponents(Collection<ComponentFilterData> nestedComponents)
		{
			this.nestedComponents = nestedComponents;
		}

		public Collection<FolderFilterData> getFolders()
		{
			return folders;
		}

		public void setFolders(Collection<FolderFilterData> folders)
		{
			this.folders = folders;
		}

		/**
		 * Tests for null only, so an empty collection still returns true; code that relies on this
		 * must cope with iterating zero elements.
		 */
		public boolean hasNestedComponents()
		{
			if (nestedComponents != null)
			{
				return true;
			}
			return false;
		}

		/**
		 * Same null-only test as hasNestedComponents: an empty operations collection reports true.
		 */
		public boolean hasOperations()
		{
			if (operations != null)
			{
				return true;
			}
			return false;
		}

		/**
		 * Null-only test again; an empty folders collection counts as present.
		 */
		public boolean hasFolders()
		{
			if (folders != null)
			{
				return true;
			}
			return false;
		}

		public void accept(IFilterVisitor visitor)
		{
			visitor.visit(this);
		}
	}

	/**
	 * Operations carry folders and stub names but, unlike components and folders, no nested nodes
	 * of their own type.
	 */
	public static class OperationFilterData
	{
		private String name;
		private Collection<FolderFilterData> folders;
		private Collection<StubNameFilterData> stubNames;

		public void setName(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public void setFolders(Collection<FolderFilterData> folders)
		{
			this.folders = folders;
		}

		public Collection<FolderFilterData> getFolders()
		{
			return folders;
		}

		public boolean hasFolders()
		{
			if (folders != null)
			{
				return true;
			}
			return false;
		}

		public void setStubNames(Collection<StubNameFilterData> stubNames)
		{
			this.stubNames = stubNames;
		}

		public Collection<StubNameFilterData> getStubNames()
		{
			return stubNames;
		}

		/**
		 * An empty stub name collection reports true here, as with the other has methods.
		 */
		public boolean hasStubNames()
		{
			if (stubNames != null)
			{
				return true;
			}
			return false;
		}

		public void accept(IFilterVisitor visitor)
		{
			visitor.visit(this);
		}
	}

	/*
	 * Folders, which may contain nested folders and stub names
	 */
	public static class FolderFilterData
	{
		private String name;
		/**
		 * Folder nesting mirrors component nesting, with each level another FolderFilterData.
		 */
		private Collection<FolderFilterData> nestedFolders;
		private Collection<StubNameFilterData> stubNames;

		public void setName(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		/**
		 * Stores the argument into nestedFolders even though the parameter is named folders; this
		 * is the only setter for child folders.
		 */
		public void setNestedFolders(Collection<FolderFilterData> folders)
		{
			this.nestedFolders = folders;
		}

		public Collection<FolderFilterData> getNestedFolders()
		{
			return nestedFolders;
		}

		public boolean hasNestedFolders()
		{
			if (nestedFolders != null)
			{
				return true;
			}
			return false;
		}

		public void setStubNames(Collection<StubNameFilterData> stubNames)
		{
			this.stubNames = stubNames;
		}

		public Collection<StubNameFilterData> getStubNames()
		{
			return stubNames;
		}

		public boolean hasStubNames()
		{
			if (stubNames != null)
			{
				return true;
			}
			return false;
		}

		public void accept(IFilterVisitor visitor)
		{
			visitor.visit(this);
		}
	}


	/**
	 * Leaf stubNames
	 */
	public static class StubNameFilterData
	{
		private String name;

		public void setName(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public void accept(IFilterVisitor visitor)
		{
			visitor.visit(this);
		}
	}

	/**
	 * Leaf identifiers
	 */
	public static class IdentifierFilterData
	{
		/**
		 * A single string per identifier leaf; null until setValue is called.
		 */
		private String value;

		public void setValue(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}

		public void accept(IFilterVisitor visitor)
		{
			visitor.visit(this);
		}
	}
}
