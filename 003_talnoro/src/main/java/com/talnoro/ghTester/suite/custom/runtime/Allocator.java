/*
 * Places copies of application items into a target folder tree: makeClone copies an item with its
 * content, and makeEmpty adds a new item of the same type without content. Instruction holds the
 * parent id, folder name and resource name. makeCloner builds an Allocator that first creates one
 * grouping folder under that parent, then puts each copy under target folders that mirror the
 * source's parent chain. All calls on one allocator share one map from source folder id to target
 * folder id, so a folder is created once and reused later. Model failures are rethrown unchecked.
 */
package com.talnoro.ghTester.suite.custom.runtime;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public interface Allocator
{
	static class Instruction
	{
		/////////////////////////////////////////////////////////////////////////////
		// Static Helpers
		/////////////////////////////////////////////////////////////////////////////
		
		private static String createFolderId(IApplicationModel model, Map<String, String> targets, String target, List<IApplicationItem> path)
		{
			try
			{
				for (IApplicationItem p : path)
				{
					target = model.addItem(target, p.getName(), "grouping_resource").getID();
					targets.put(p.getID(), target);
				}
				return target;
			}
			catch (ApplicationModelException e)
			{
				throw new RuntimeException(e);			
			}
		}
		
		/**
		 * Walks up from the resource's parent until it finds an ancestor that already has a
		 * target, collecting unmapped ancestors top-first. For example, if C maps to base and the
		 * resource sits in C/D, then path is [D], D is created under base, and its id is returned.
		 */
		private static String getFolderId(IApplicationModel model, String targetBaseContainer, Map<String, String> targets, IApplicationItem resource)
		{
			IApplicationItem folder = resource.getParent();	
			LinkedList<IApplicationItem> path = new LinkedList<IApplicationItem>();
			while (folder != null)
			{
				String source = folder.getID();
				String target = targets.get(source);
				if (target != null)
				{
					return createFolderId(model, targets, target, path);						
				}
				else
				{
					path.addFirst(folder);
				}
				folder = folder.getParent();
			}
			// When no ancestor is mapped, the direct parent maps to the base container. The
			// resource must have a parent.
			targets.put(resource.getParent().getID(), targetBaseContainer);
			return targetBaseContainer;
		}
		
		public static Allocator makeCloner(final Instruction info, final IApplicationModel model, final IApplicationItem baseItem)
		{
			try
			{
				return new Allocator()
				{
					Map<String, String> folders = new HashMap<String, String>();
					IApplicationItem targetBaseContainer;
					{
						// Runs when the anonymous allocator is built, so the base folder exists
						// once makeCloner returns; this is why makeCloner catches the model
						// exception.
						targetBaseContainer = model.addItem(info.getParentResourceId(), info.getFolderName(), "grouping_resource");
					}
					
					private String getName(IApplicationItem source)
					{
						// Only the item whose id matches baseItem is renamed to the instruction's
						// resource name.
						return ObjectUtils.equals(baseItem.getID(), source.getID()) ? info.getResourceName() :  source.getName();
					}
	
					@Override
					public IApplicationItem makeClone(IApplicationItem source)
					{
						try
						{
							return model.cloneItem(Instruction.getFolderId(model, targetBaseContainer.getID(), folders, source), getName(source), source);
						}
						catch (ApplicationModelException e)
						{
							throw new RuntimeException(e);
						}
					}
	
					@Override
					public IApplicationItem makeEmpty(IApplicationItem source)
					{
						try
						{
							return model.addItem(Instruction.getFolderId(model, targetBaseContainer.getID(), folders, source), getName(source), source.getType());
						}
						catch (ApplicationModelException e)
						{
							throw new RuntimeException(e);
						}
					}
					
				};
			}
			catch (ApplicationModelException e)
			{
				throw new RuntimeException(e);
			}
		}
	
		/////////////////////////////////////////////////////////////////////////////
		// Member variables
		/////////////////////////////////////////////////////////////////////////////
		
		private final String parentId;
		private final String folder;
		private final String name;
	
		/////////////////////////////////////////////////////////////////////////////
		// Constructor
		/////////////////////////////////////////////////////////////////////////////
		
		public Instruction(String parentId, String folder, String name)
		{
			this.parentId = parentId;
			this.folder = folder;
			this.name = name;
		}
		
		/////////////////////////////////////////////////////////////////////////////
		// Public methods
		/////////////////////////////////////////////////////////////////////////////
		
		public String getFolderName()
		{
			return folder;
		}
	
		public String getParentResourceId()
		{
			return parentId;
		}
	
		public String getResourceName()
		{
			return name;
		}
	}

	IApplicationItem makeClone(IApplicationItem source);	
	IApplicationItem makeEmpty(IApplicationItem source);
}
