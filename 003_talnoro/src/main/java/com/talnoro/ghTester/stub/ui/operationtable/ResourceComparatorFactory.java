/*
 * Builds comparators that sort resource ids by the names of their application items, using a
 * locale Collator.
 */
package com.talnoro.ghTester.stub.ui.operationtable;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.project.core.Project;

import java.text.Collator;
import java.util.Comparator;

public class ResourceComparatorFactory {

	private static class ResourceNameComparator implements Comparator<String> {

		private final Collator collator;
		private final IApplicationModel appModel;

		/**
		 * Collator.getInstance uses the default locale, and the strength chosen decides which
		 * differences between names count.
		 */
		private ResourceNameComparator(IApplicationModel appModel, int strength) {
			collator = Collator.getInstance();
			collator.setStrength(strength);
			this.appModel = appModel;
		}

		@Override
		public int compare(String o1, String o2) {
			IApplicationItem i1 = appModel.getItem(o1);
			IApplicationItem i2 = appModel.getItem(o2);

			// Ids with no item sort first. Two unresolved ids compare equal through the identity
			// check. For example, with ids a and b where only b resolves, compare(a, b) is -1.
			if (i1 == i2) {
				return 0;
			} else if (i1 == null) {
				return -1;
			} else if (i2 == null) {
				return 1;
			}

			return collator.compare(i1.getName(), i2.getName());
		}
	}

	public static Comparator<String> caseInsensitiveNameFromId(final Project project) {
		// SECONDARY strength ignores case but keeps accent differences, so "Alpha" and "alpha"
		// compare equal.
		return new ResourceNameComparator(project.getApplicationModel(), Collator.SECONDARY);
	}

}
