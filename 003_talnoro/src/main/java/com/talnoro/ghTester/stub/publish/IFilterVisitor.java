/*
 * Visitor over the publish-stub filter configuration. It has one visit overload for each filter
 * data kind (component, operation, folder, stub name and identifier) and one for the whole
 * configuration, so the overload is chosen by static type. getFilters returns the implementation's
 * list of filter strings.
 */
package com.talnoro.ghTester.stub.publish;

import com.talnoro.ghTester.stub.publish.PublishStubFilterConfigurationData.ComponentFilterData;
import com.talnoro.ghTester.stub.publish.PublishStubFilterConfigurationData.FolderFilterData;
import com.talnoro.ghTester.stub.publish.PublishStubFilterConfigurationData.IdentifierFilterData;
import com.talnoro.ghTester.stub.publish.PublishStubFilterConfigurationData.OperationFilterData;
import com.talnoro.ghTester.stub.publish.PublishStubFilterConfigurationData.StubNameFilterData;

import java.util.List;

public interface IFilterVisitor {

	public void visit(ComponentFilterData filterData);

	public void visit(OperationFilterData filterData);

	public void visit(FolderFilterData filterData);

	public void visit(StubNameFilterData filterData);

	public void visit(IdentifierFilterData filterData);

	public void visit(PublishStubFilterConfigurationData filterData);

	public List<String> getFilters();
}
