/*
 * Keeps a split button's reference-set menu in step with the charted datasets and passes the
 * user's choice to a ReferenceSetController. As an Observer it rebuilds one menu item per cached
 * query when datasets are added or removed, and it mirrors reference changes made elsewhere. As an
 * ActionListener it applies a picked menu item, or steps to the next reference when the action
 * comes from anything else. Which boxes are checked, together with referenceTimeSeries, is the
 * shared state every path rewrites. The menu appears only once setButton has supplied a button.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.eclipse.swt.widgets.SplitButton;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.actions.ChartingEvent;
import com.talnoro.ghTester.plotting.data.ChartingQuery;
import com.talnoro.ghTester.plotting.data.ReferenceSetController;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.util.QueryNameAndAxis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;

public class ReferenceSetListener implements ActionListener, Observer {

	private SplitButton button;
	private final ChartManager chartManager;
	/**
	 * Items compare by label text, so two queries that yield the same label keep only one item.
	 * The hash set's iteration order sets both the menu order and the cycle order.
	 */
	private final Set<ReferenceSetMenuItem> menuItemList;
	/**
	 * Carries a null time series, so choosing it stores null as the reference and turns offset
	 * mode on.
	 */
	private final ReferenceSetMenuItem defaultReference;
	private final SimpleDateFormat smallFormat;
	/**
	 * Series of the checked item, or null when the default item is checked; refreshButton uses it
	 * to restore the checkmark after the items are rebuilt.
	 */
	private SelectedTimeSeries referenceTimeSeries;
	private final ReferenceSetController referenceSetController;

	public ReferenceSetListener(final ChartManager chartManager, final ReferenceSetController referenceSetController, final SimpleDateFormat dateFromat) {
		this.chartManager = chartManager;
		this.smallFormat = dateFromat;
		this.menuItemList = new HashSet<>();
		this.referenceSetController = referenceSetController;
		defaultReference = new ReferenceSetMenuItem(GHMessages.ReferenceSetListener_offset, null);
		defaultReference.addActionListener(this);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// A menu item selects itself directly; any other source, such as the main part of the
		// split button, steps through the references.
		if (e.getSource() instanceof ReferenceSetMenuItem) {
			final ReferenceSetMenuItem source = (ReferenceSetMenuItem) e.getSource();

			if (source.equals(defaultReference)) {
				referenceSetController.setOffsetReferenceSet(true);
			} else {
				referenceSetController.setOffsetReferenceSet(false);
			}
			setSelectedItem(source);
		} else {
			cycle();
		}
	}

	/**
	 * Order is default, then each item in set order, then back to default; with items A and B,
	 * default goes to A, A to B, and B back to default. With one item, a checked item goes to
	 * default. If several items exist but no box is checked, nothing changes.
	 */
	private void cycle() {
		
		//No Reference list
		if (menuItemList.size() <= 0) {
			return;
		}
		
		//Swith to first reference
		if (defaultReference.isSelected()) {
			if (menuItemList.size() >= 1) {
				referenceSetController.setOffsetReferenceSet(false);
				setSelectedItem(menuItemList.iterator().next());
			}
			return;
		}
		
		//Find the next one in the list
		if (menuItemList.size() > 1) {
			
			int selectedIndex = -1;
			ReferenceSetMenuItem current;

			// The array snapshot gives index access, so the item after the checked one can be
			// picked.
			final Object [] tmpSet = menuItemList.toArray();
			for (int i = 0; i < tmpSet.length; i++) {
				current = (ReferenceSetMenuItem)tmpSet[i];
				if (current.isSelected()) {
					selectedIndex = i;
					if (i < tmpSet.length -1) {
						referenceSetController.setOffsetReferenceSet(false);
						setSelectedItem((ReferenceSetMenuItem)tmpSet[selectedIndex + 1]);
						return;
					} else {
						referenceSetController.setOffsetReferenceSet(true);
						setSelectedItem(defaultReference);
						return;
					}
				}
			}
			
		//Only one reference and it is selected, switch back to the default reference
		} else {
			referenceSetController.setOffsetReferenceSet(true);
			setSelectedItem(defaultReference);
		}
	}

	/**
	 * Labels read "display path - start time". When no series matches the query's test instance,
	 * the label starts with " - " and the item carries a null series.
	 */
	private void dataSetsModified() {
		menuItemList.clear();
		for ( final QueryNameAndAxis queryNameAndAxis : chartManager.getQueryCache().keySet() ) {
			final ChartingQuery chartQuery = chartManager.getQueryCache().get(queryNameAndAxis);

			String text = "";
			final String name = findResourceName(chartQuery.getTestInstanceId());
			if (name != null) {
				text += name;
			}

			text += " - " + smallFormat.format(new Date(chartQuery.getTestStartTime())); //$NON-NLS-1$
			final SelectedTimeSeries series = getSelectedTimeSeriesByInstanceId(chartQuery.getTestInstanceId());

			final ReferenceSetMenuItem menuItem = new ReferenceSetMenuItem(text, series);
			menuItemList.add(menuItem);
			menuItem.addActionListener(this);
		}
		// Runs after the rebuild so the button shows the new items and the current reference keeps
		// its checkmark.
		refreshButton();
	}

	private String findResourceName(final long testInstanceId) {
		final SelectedTimeSeries timeSeries = chartManager.getTimeSeriesController().findTimeSeriesByTestInstanceId(testInstanceId);
		if (timeSeries != null) {
			return timeSeries.getDisplayPath();
		}
		return null;
	}
	
	private SelectedTimeSeries getSelectedTimeSeriesByInstanceId(final long testInstanceId) {
		return chartManager.getTimeSeriesController().findTimeSeriesByTestInstanceId(testInstanceId);
	}

	/**
	 * The default item always comes first. This method only sets checkmarks, so freshly built
	 * items, which start unchecked, are checked only if they match referenceTimeSeries.
	 */
	private void refreshButton() {
		if (button == null) {
			return;
		}

		button.removeAll();
		button.add(defaultReference);
		for (final ReferenceSetMenuItem menuItem : menuItemList) {
			button.add(menuItem);
			final SelectedTimeSeries menuItemTimeSeries = menuItem.getTimeSeries();
			if (referenceTimeSeries != null && menuItemTimeSeries != null && menuItem.getTimeSeries().equals(referenceTimeSeries)) {
				menuItem.setSelected(true);
			}
		}
		
		if (referenceTimeSeries == null) {
			defaultReference.setSelected(true);
		}
	}

	public void setButton(final SplitButton button) {
		this.button = button;
		refreshButton();
	}

	/**
	 * Mirrors a reference chosen elsewhere: it updates the checkmarks and the stored series but,
	 * unlike setSelectedItem, does not call the controller. A series with no matching item leaves
	 * every box unchecked.
	 */
	public void setReferenceSeries(final SelectedTimeSeries timeSeries) {
		unSelectAllItems();
		
		referenceTimeSeries = timeSeries;
		if (timeSeries == null) {
			defaultReference.setSelected(true);
			return;		
		}
		
		for (final ReferenceSetMenuItem menuItem : menuItemList) {
			final SelectedTimeSeries menuItimeSeries = menuItem.getTimeSeries();
			if (menuItimeSeries != null && menuItimeSeries.equals(timeSeries)) {
				menuItem.setSelected(true);
			}
		}
	}

	/**
	 * Afterwards exactly one box is checked. The item's series, null for the default, goes to the
	 * controller; callers set the offset flag before calling.
	 */
	private void setSelectedItem(final ReferenceSetMenuItem item) {
		unSelectAllItems();
		referenceTimeSeries = item.getTimeSeries();
		referenceSetController.setSelectedSet(item.getTimeSeries());
		if (referenceTimeSeries == null) {
			defaultReference.setSelected(true);
		} else {
			item.setSelected(true);
		}
	}

	private void unSelectAllItems() {
		for (final ReferenceSetMenuItem menuItem : menuItemList) {
			menuItem.setSelected(false);
		}
		defaultReference.setSelected(false);
	}

	@Override
	public void update(final Observable o, final Object arg) {
		// Any other argument is ignored.
		if ( arg instanceof ChartingEvent<?> ) {
			final ChartingEvent<?> event = (ChartingEvent<?>) arg;

			switch ( event.getEventType() ) {
			case DATASET_ADDED:
			case DATASET_REMOVED:
				dataSetsModified();
				break;
				
			case REFERENCE_SET_CHANGED:
				// A null user object checks the default item.
				final SelectedTimeSeries refSereis = (SelectedTimeSeries) event.getUserObject();				
				setReferenceSeries(refSereis);
				break;

			default:
				break;
			}
		}		
	}

	/**
	 * A check menu item bound to one series. Equality and hash use the label text only, so items
	 * with the same label are equal even when their series differ.
	 */
	private static class ReferenceSetMenuItem extends JCheckBoxMenuItem {

		private final SelectedTimeSeries timeSeries;

		public ReferenceSetMenuItem(final String text, final SelectedTimeSeries timeSeries) {
			super(text);
			this.timeSeries = timeSeries;
		}

		@Override
		public boolean equals(final Object rhs) {
			if (rhs instanceof ReferenceSetMenuItem) {
				final ReferenceSetMenuItem rhsMenuItem = (ReferenceSetMenuItem) rhs;
				return getText().equals(rhsMenuItem.getText());
			}
			return false;
		}


		public SelectedTimeSeries getTimeSeries() {
			return timeSeries;
		}

		@Override
		public int hashCode() {
			return getText().hashCode();
		}
		
	}

}
