package com.talnoro.ghTester.run.ui.dependencies;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.run.dependencies.DependencyResolution;
import com.talnoro.ghTester.run.dependencies.MultiOperationReferenceContributor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;

/**
 * The choices that can satisfy one operation in the dependency table: the live system first, then
 * each stub that realises the operation, sorted by name.
 */
public class DependencyResolutionListModel extends DefaultComboBoxModel<DependencyResolutionListModel.DependencyResolutionListModelItem> {

	private static final long serialVersionUID = 1L;

	public DependencyResolutionListModel(Project project, MultiOperationReferenceContributor morc, String operationId) {
		final IApplicationModel model = project.getApplicationModel();
		final List<DependencyResolutionListModelItem> stubs = new ArrayList<DependencyResolutionListModelItem>();
		for (String stubId : morc.getStubsForOperation(operationId)) {
			stubs.add(new DependencyResolutionListModelItem(stubId, nameOf(model, stubId, stubId)));
		}
		stubs.sort(Comparator.comparing((DependencyResolutionListModelItem item) -> item.name, String.CASE_INSENSITIVE_ORDER));
		addElement(DependencyResolutionListModelItem.LIVE_SYSTEM);
		for (DependencyResolutionListModelItem stub : stubs) {
			addElement(stub);
		}
	}

	@Override
	public DependencyResolutionListModelItem getSelectedItem() {
		return (DependencyResolutionListModelItem) super.getSelectedItem();
	}

	/**
	 * @return the item for a resolution: LIVE_SYSTEM, AS_IS, or the resolution's stub, named as the
	 *         application model names it now (the resolution's saved name when the model no longer
	 *         holds it)
	 */
	public static DependencyResolutionListModelItem createStub(IApplicationModel model, DependencyResolution resolution) {
		if (resolution == null || resolution.isAsIs()) {
			return DependencyResolutionListModelItem.AS_IS;
		}
		if (resolution.isLiveSystem()) {
			return DependencyResolutionListModelItem.LIVE_SYSTEM;
		}
		return new DependencyResolutionListModelItem(resolution.getStubID(), nameOf(model, resolution.getStubID(), resolution.getStubName()));
	}

	private static String nameOf(IApplicationModel model, String stubId, String fallback) {
		final IApplicationItem item = model == null ? null : model.getItem(stubId);
		final String name = item != null ? item.getName() : fallback;
		return name != null ? name : stubId;
	}

	/**
	 * One choice: the stub's id (DependencyResolution.LIVE_SYSTEM_STUB_ID for the live system, null
	 * for "as is") and the name shown. Items with the same id are equal.
	 */
	public static final class DependencyResolutionListModelItem {

		public static final DependencyResolutionListModelItem LIVE_SYSTEM = new DependencyResolutionListModelItem(DependencyResolution.LIVE_SYSTEM_STUB_ID, GHMessages.DependencyTableModel_liveSystem);
		public static final DependencyResolutionListModelItem AS_IS = new DependencyResolutionListModelItem(null, GHMessages.DependencyResolutionListModel_asIs);

		public final String id;
		public final String name;

		public DependencyResolutionListModelItem(String id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof DependencyResolutionListModelItem && Objects.equals(id, ((DependencyResolutionListModelItem) obj).id);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(id);
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
