/*
 * Orders resource ids by the names of the items they stand for in a project's application model.
 * Ids are looked up when compared. Ids with no item sort before all named ones. Named items are
 * compared by a Collator of the default locale at SECONDARY strength, which ignores case but still
 * tells accents apart, so "Order" and "order" compare equal.
 */
package com.talnoro.ghTester.stub.ui.v2.operationtable;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.project.core.Project;

import java.text.Collator;
import java.util.Comparator;

public class ResourceComparatorFactory {
	private static class ResourceNameComparator implements Comparator<String> {
		private final Collator collator;
		private final IApplicationModel appModel;

		private ResourceNameComparator(IApplicationModel appModel, int strength) {
			this.collator = Collator.getInstance();
			this.collator.setStrength(strength);
			this.appModel = appModel;
		}

		@Override
		public int compare(String o1, String o2) {
			IApplicationItem i1 = appModel.getItem(o1);
			IApplicationItem i2 = appModel.getItem(o2);

			// Same item, or no item for either id, counts as equal; two unknown ids therefore
			// compare as 0.
			if(i1 == i2) {
				return 0;
			} else if(i1 == null) {
				return -1;
			} else if(i2 == null) {
				return 1;
			} else {
				return collator.compare(i1.getName(), i2.getName());
			}
		}
	}

	/**
	 * Builds a new comparator bound to the model the project has at this call.
	 */
	public static Comparator<String> caseInsensitiveNameFromId(final Project project) {
		return new ResourceNameComparator(project.getApplicationModel(), Collator.SECONDARY);
	}
}
