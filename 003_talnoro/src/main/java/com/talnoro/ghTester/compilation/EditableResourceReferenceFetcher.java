package com.talnoro.ghTester.compilation;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

/**
 * Provides a mechanism to fetch resources using a proxy reference string as a lookup.
 * Java function implementations can use this to obtain a Java instance of the
 * editable resource they depend on. 
 */
public class EditableResourceReferenceFetcher
{
	/**
	 * Resolution and fetching are kept separate, so either strategy can be swapped without
	 * touching the other.
	 */
	private final ResourceReferenceResolver m_referenceResolver;
	private final EditableResourceFetcher m_resourceFetcher;

	/**
	 * Private; instances are made only through the getFetcher factories.
	 */
	private EditableResourceReferenceFetcher(ResourceReferenceResolver referenceResolver, EditableResourceFetcher fetcher)
	{
		m_referenceResolver = referenceResolver;
		m_resourceFetcher = fetcher;
	}

	public static EditableResourceReferenceFetcher getFetcher(ResourceReferenceResolver referenceResolver, EditableResourceFetcher fetcher)
	{
		return new EditableResourceReferenceFetcher(referenceResolver, fetcher);
	}
	
	/**
	 * Use this to get a fetcher that resolves resources by the registry ID.
	 * 
	 * {@link #getFetcher(ResourceReferenceResolver, EditableResourceFetcher)} can be used with a different resolver.
	 * 
	 * @param project
	 * 
	 * @param fetcher
	 * 			- normally one of:
	 * 			<ul>
	 * 			<li><code>com.talnoro.ghTester.compilation.ProjectEditableResourceFetcher</code>
	 * 			<li><code>com.talnoro.ghTester.compilation.RuntimeEditableResourceFetcher</code>
	 * 			</ul>
	 */
	public static EditableResourceReferenceFetcher getFetcher(Project project, EditableResourceFetcher fetcher)
	{
		// Here the reference string is used directly as the application model's item ID.
		return getFetcher(new GUIDResourceReferenceResolver(project.getApplicationModel()), fetcher);
	}
	
	/**
	 * Fetches the editable resource that is pointed to by <code>reference</code>. Typically used by  
	 * Java function implementations to obtain the Java runtime instance of the editable resource 
	 * they depend upon.
	 *        	 			
	 * @param reference A reference string, resolved by this fetcher's {@link ResourceReferenceResolver}.
	 * 
	 * @return The editable resource, or <code>null</code> if the reference could not be resolved.
	 */
	public EditableResource fetchEditableResource( String reference)
	{
		EditableResource ret = null;
		// Two steps: the reference becomes an application item, and then the fetcher turns that
		// item into a resource.
		IApplicationItem item = m_referenceResolver.resolveResourceReference(reference);
		// When the reference does not resolve, the fetcher is never called and null is returned.
		// The fetcher itself may still return null for a resolved item.
		if(item != null)
		{
			ret = m_resourceFetcher.fetch(item);
		}
		return ret;
	}

}
