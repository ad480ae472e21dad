/*
 * Resolves a reference by using the string itself as the item ID in the application model; an
 * unknown ID gives whatever getItem returns for it.
 */
package com.talnoro.ghTester.compilation;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;

public class GUIDResourceReferenceResolver implements ResourceReferenceResolver
{
	private final IApplicationModel m_appModel;

	public GUIDResourceReferenceResolver(IApplicationModel applicationModel)
	{
		m_appModel = applicationModel;
	}

	@Override
	public IApplicationItem resolveResourceReference(String reference)
	{
		return m_appModel.getItem(reference);
	}

}
