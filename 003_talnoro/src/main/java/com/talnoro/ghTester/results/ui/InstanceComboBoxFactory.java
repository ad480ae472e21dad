package com.talnoro.ghTester.results.ui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ExecutedScenarioDetails;
import com.talnoro.ghTester.results.model.ExecutedSuiteDetails;
import com.talnoro.lang.Provider;

import java.awt.event.ItemEvent;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * The combo box of a suite's runs (instances), newest first. Its items are the runs' execution
 * IDs; the model's value is the selected run. The runs are fetched from the project's results
 * database off the event thread; each change of the selected run fires "INSTANCE_PROPERTY" on the
 * combo box with the run as its new value.
 */
public final class InstanceComboBoxFactory {

	public static final String INSTANCE_PROPERTY = "INSTANCE_PROPERTY"; //$NON-NLS-1$

	/** Fetches a resource's runs. */
	public interface Fetcher {
		/** @return the ID of the resource whose runs are fetched, or null */
		String getResourceId();

		List<ExecutedScenarioDetails> fetch();
	}

	private InstanceComboBoxFactory() {
	}

	/**
	 * @param item read on each fetch
	 * @param errorHandler told of a database error (the runs are then empty)
	 */
	public static Fetcher createFetcher(final Project project, final Provider<IApplicationItem> item, final Consumer<SQLException> errorHandler) {
		return new Fetcher() {
			@Override
			public String getResourceId() {
				IApplicationItem i = item.get();
				return i == null ? null : i.getID();
			}

			@Override
			public List<ExecutedScenarioDetails> fetch() {
				return project.getResultReader().getExecutedSuiteDetailsOfApplicationModelItem(item.get(), project, errorHandler);
			}
		};
	}

	public static Fetcher createFetcher(Project project, final IApplicationItem item, Consumer<SQLException> errorHandler) {
		return createFetcher(project, () -> item, errorHandler);
	}

	public static Model createModel(Fetcher fetcher) {
		return new Model(fetcher);
	}

	public static Component createComponent(Model model, Project project) {
		return new Component(model);
	}

	/** The runs, by execution ID; the first (newest) is selected unless another is asked for. */
	public static class Model extends AbstractListModel<Object> implements ComboBoxModel<Object> {

		private static final long serialVersionUID = 1L;

		private final Fetcher fetcher;
		private final Map<Object, ExecutedScenarioDetails> runs = new LinkedHashMap<>();
		private List<Object> ids = new ArrayList<>();
		private Object selected;
		private final AtomicInteger generation = new AtomicInteger();

		Model(Fetcher fetcher) {
			this.fetcher = fetcher;
		}

		public void refresh() {
			refresh(null, null);
		}

		/** Fetches again, and then selects the run with that execution ID when it is still there. */
		public void refresh(Object executionId) {
			refresh(executionId, null);
		}

		/** Fetches again, and then counts down the latch kept under the resource's ID, if any. */
		public void refresh(Map<String, CountDownLatch> latches) {
			refresh(null, latches);
		}

		private void refresh(final Object executionId, final Map<String, CountDownLatch> latches) {
			final String resourceId = fetcher.getResourceId();
			final int gen = generation.incrementAndGet();
			Thread thread = new Thread(() -> {
				final List<ExecutedScenarioDetails> fetched = fetcher.fetch();
				SwingUtilities.invokeLater(() -> {
					if (gen == generation.get()) {
						setRuns(fetched, executionId);
					}
					CountDownLatch latch = latches == null || resourceId == null ? null : latches.get(resourceId);
					if (latch != null) {
						latch.countDown();
					}
				});
			}, "Fetch instances"); //$NON-NLS-1$
			thread.setDaemon(true);
			thread.start();
		}

		void setRuns(List<ExecutedScenarioDetails> fetched, Object executionId) {
			runs.clear();
			for (ExecutedScenarioDetails run : fetched) {
				runs.put(run.getExecutionId(), run);
			}
			ids = new ArrayList<>(runs.keySet());
			selected = executionId != null && runs.containsKey(executionId) ? executionId : ids.isEmpty() ? null : ids.get(0);
			// One change for the whole list, so the combo box reports the selection once.
			fireContentsChanged(this, -1, -1);
		}

		@Override
		public int getSize() {
			return ids.size();
		}

		@Override
		public Object getElementAt(int index) {
			return ids.get(index);
		}

		@Override
		public Object getSelectedItem() {
			return selected;
		}

		@Override
		public void setSelectedItem(Object item) {
			if (item == null ? selected != null : !item.equals(selected)) {
				selected = item;
				fireContentsChanged(this, -1, -1);
			}
		}

		/** @return the selected run, or null */
		public ExecutedScenarioDetails getValue() {
			Object selected = getSelectedItem();
			return selected == null ? null : runs.get(selected);
		}

		/** Selects the run, by its execution ID. */
		public void setValue(ExecutedScenarioDetails run) {
			setSelectedItem(run == null ? null : run.getExecutionId());
		}

		ExecutedScenarioDetails getRun(Object executionId) {
			return runs.get(executionId);
		}
	}

	/** Shows each run as its start time and label. */
	public static class Component extends JComboBox<Object> {

		private static final long serialVersionUID = 1L;

		private Object lastValue;

		Component(final Model model) {
			super(model);
			setRenderer(new DefaultListCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override
				public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					return super.getListCellRendererComponent(list, describe(model.getRun(value)), index, isSelected, cellHasFocus);
				}
			});
			addItemListener(e -> {
				if (e.getStateChange() == ItemEvent.SELECTED || (e.getStateChange() == ItemEvent.DESELECTED && model.getSelectedItem() == null)) {
					Object value = model.getValue();
					Object old = lastValue;
					lastValue = value;
					firePropertyChange(INSTANCE_PROPERTY, old, value);
				}
			});
		}

		static String describe(ExecutedScenarioDetails run) {
			if (run == null) {
				return " "; //$NON-NLS-1$
			}
			String when = run.getStartTime() == null ? "" : DateFormat.getDateTimeInstance().format(new Date(run.getStartTime())); //$NON-NLS-1$
			String label = run.getParent() instanceof ExecutedSuiteDetails ? ((ExecutedSuiteDetails) run.getParent()).getLabel() : null;
			return label == null || label.isEmpty() ? when : when + " - " + label; //$NON-NLS-1$
		}
	}
}
