/*
 * Runs searches on a SearchSource and steps through its numbered results. step decides whether to
 * search anew or move to another match. search runs performSearch directly, or in a SwingWorker
 * that reads counts off a queue, and both paths end in found. found tells the source whether
 * results now exist, then shows the first match through show, which selects it on the source and
 * notifies the callback. m_searched, m_count and m_current hold the search state across these
 * calls; setSearchSource and deactivate reset them.
 */
package com.talnoro.find;

import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

/**
 * The finder bar: a text to search for, the number of matches, and buttons to step through them.
 * Enter searches again, or moves to the next match where the text is unchanged.
 */
public class FinderPanel extends javax.swing.JPanel {

	private static final long serialVersionUID = 1L;

	private SearchSource m_source;
	private final FindCallBack m_callBack;
	private final JTextField m_text = new JTextField(20);
	private final JLabel m_status = new JLabel();
	private final JLabel m_description = new JLabel();
	/**
	 * Null means no search has been made for the current source, so the next step triggers a
	 * search.
	 */
	private String m_searched;
	/**
	 * The match count from the last completed search.
	 */
	private int m_count;
	/**
	 * The index of the match shown, or -1 before any is shown.
	 */
	private int m_current = -1;
	/**
	 * The worker for the running background search; stepping waits until it is done.
	 */
	private SwingWorker<Integer, Integer> m_worker;
	/** Searches again for the same text when the source's criteria change. */
	private final PropertyChangeListener m_criteriaListener = evt -> {
		// The listener only re-runs a search that has already been made.
		if (SearchSource.SEARCH_CRITERIA_CHANGED.equals(evt.getPropertyName()) && m_searched != null) {
			search(m_searched);
		}
	};

	public FinderPanel(final SearchSource source) {
		this(source, null, new JComponent[0]);
	}

	public FinderPanel(final SearchSource source, final FindCallBack callBack, final JComponent... rightComponents) {
		// Left-aligned layout, with 5px horizontal and 2px vertical gaps.
		super(new FlowLayout(FlowLayout.LEFT, 5, 2));
		m_callBack = callBack;
		final JButton previous = new JButton("Previous"); //$NON-NLS-1$
		final JButton next = new JButton("Next"); //$NON-NLS-1$
		add(m_description);
		add(new JLabel("Find:")); //$NON-NLS-1$
		add(m_text);
		add(previous);
		add(next);
		add(m_status);
		if (rightComponents != null) {
			for (final JComponent c : rightComponents) {
				add(c);
			}
		}
		// Pressing Enter in the text field acts like Next: it searches when the text changed,
		// otherwise it moves on.
		m_text.addActionListener(e -> next());
		next.addActionListener(e -> next());
		previous.addActionListener(e -> previous());
		setSearchSource(source);
	}

	public final void setSearchSource(final SearchSource source) {
		// Detaching the old source stops its worker and its search, deactivates it and removes the
		// listener, so that the old source's events stop re-running searches.
		if (m_source != null && m_source != source) {
			if (m_worker != null) {
				m_worker.cancel(true);
			}
			m_source.cancelSearch();
			m_source.deactivateSearch();
			m_source.removePropertyChangeListener(m_criteriaListener);
		}
		// Passing the same source again does not register the listener twice.
		if (source != null && m_source != source) {
			source.addPropertyChangeListener(m_criteriaListener);
		}
		m_source = source;
		// Forgets the last search, so the next step searches the new source.
		m_searched = null;
		m_description.setText(source == null || source.getShortDescription() == null ? "" : source.getShortDescription()); //$NON-NLS-1$
		m_status.setText(""); //$NON-NLS-1$
	}

	public SearchSource getSearchSource() {
		return m_source;
	}

	public JTextField getTextField() {
		return m_text;
	}

	/** Searches where the text changed, else shows the next match. */
	public void next() {
		step(1);
	}

	public void previous() {
		step(-1);
	}

	private void step(final int direction) {
		if (m_source == null) {
			return;
		}
		final String target = m_text.getText();
		// Any change in the text, including a first search, starts a new search instead of
		// stepping.
		if (!target.equals(m_searched)) {
			search(target);
			return;
		}
		// Stepping happens only while no background search is running and there are matches.
		if (m_count > 0 && (m_worker == null || m_worker.isDone())) {
			// Wraps around in both directions: with 3 matches, stepping back from 0 gives (0 - 1 +
			// 3) % 3 = 2.
			m_current = (m_current + direction + m_count) % m_count;
			show(m_current);
		}
	}

	private void search(final String target) {
		m_searched = target;
		m_current = -1;
		// Old results are cleared before the new search, whichever thread runs it.
		m_source.clearResults();
		if (!m_source.isPerformSearchOnBackgroundThread()) {
			found(m_source.performSearch(target));
			return;
		}
		// A search still running is cancelled both on the source and in the worker before the new
		// one starts.
		if (m_worker != null) {
			m_source.cancelSearch();
			m_worker.cancel(true);
		}
		// Captured so that the worker keeps using this source even if setSearchSource replaces
		// m_source.
		final SearchSource source = m_source;
		m_status.setText("Searching..."); //$NON-NLS-1$
		m_worker = new SwingWorker<Integer, Integer>() {
			@Override
			protected Integer doInBackground() throws Exception {
				final BlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
				final BlockingQueue<Integer> progress = new LinkedBlockingQueue<Integer>();
				source.performSearch(target, results, progress);
				int count = 0;
				// The 100 ms poll timeout lets the loop notice cancellation even when the queue is
				// quiet.
				while (!isCancelled()) {
					final Integer value = results.poll(100, TimeUnit.MILLISECONDS);
					if (value == null) {
						continue;
					}
					// The finishing marker ends the loop, and the last count received is returned.
					if (SearchPhase.of(value) == SearchPhase.SEARCH_FINISHING) {
						break;
					}
					// Values that are not markers are running totals, so each one replaces the
					// count; SEARCH_STARTING is skipped.
					if (SearchPhase.of(value) == null) {
						count = value;
						publish(count);
					}
				}
				return count;
			}

			@Override
			protected void process(final List<Integer> counts) {
				// Only the newest count in each published batch is shown.
				m_status.setText(counts.get(counts.size() - 1) + " found..."); //$NON-NLS-1$
			}

			@Override
			protected void done() {
				// A cancelled worker leaves the status to whichever search replaced it.
				if (!isCancelled()) {
					try {
						found(get());
					} catch (final Exception e) {
						m_status.setText(String.valueOf(e.getMessage()));
					}
				}
			}
		};
		m_worker.execute();
	}

	private void found(final int count) {
		// This fires before m_count is updated, so the event carries the old and new states: for
		// example, 0 then 4 gives false to true.
		m_source.propertyChange(new PropertyChangeEvent(this, SearchSource.ENABLED_STATE_CHANGED, m_count > 0, count > 0));
		m_count = count;
		// With no matches, m_current stays -1 and nothing is selected.
		if (count == 0) {
			m_status.setText("No matches"); //$NON-NLS-1$
			return;
		}
		m_current = 0;
		show(0);
	}

	private void show(final int index) {
		// The status is 1-based: index 1 of 5 shows "2 of 5".
		m_status.setText((index + 1) + " of " + m_count); //$NON-NLS-1$
		m_source.selectSearchResult(index);
		if (m_callBack != null) {
			m_callBack.onFound();
		}
	}

	/** Stops any search and lets the source drop its state. */
	public void deactivate() {
		// This is the same cleanup that setSearchSource does, except that the listener stays
		// attached.
		if (m_worker != null) {
			m_worker.cancel(true);
		}
		if (m_source != null) {
			m_source.cancelSearch();
			m_source.deactivateSearch();
		}
		// The callback hears of a stop only if a search had been made.
		if (m_callBack != null && m_searched != null) {
			m_callBack.onStopSearch();
		}
		// Cleared so that the next step starts a fresh search.
		m_searched = null;
	}
}
