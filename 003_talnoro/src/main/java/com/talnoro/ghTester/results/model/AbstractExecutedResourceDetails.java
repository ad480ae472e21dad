package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.utils.NumericSet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract base class for the various components that appear in the executions tree.
 */
public abstract class AbstractExecutedResourceDetails implements ExecutedResourceDetails {

	/**
	 * @param strVal
	 *            the string being manipulated
	 * @return the part of the string after the second-to-last "/", so that at most a single "/" remains
	 */
	private static String getStringWithOnlySingleSlash(String strVal) {
		// For "a/b/c", lastSlash is 3, the previous slash is at 1, and the result is "b/c". A
		// string like "/x" with its only slash at 0 is returned unchanged.
		int lastSlash = strVal.lastIndexOf('/');
		if (lastSlash > 0) {
			// find the slash before the last one
			strVal = strVal.substring(strVal.lastIndexOf('/', lastSlash - 1) + 1);
		}
		return strVal;
	}

	/**
	 * @param startTime The start time.
	 * @param endTime The end time.
	 * @return The result for a SE, SP or Scenario.
	 */
	protected static Result newResult(Long startTime, Long endTime) {
		return newResult(startTime, endTime, null, null, null, null);
	}

	/**
	 * @param startTime The start time.
	 * @param endTime The end time.
	 * @param totalIterations optional field; the total number of iterations executed.
	 * @param failedIterationNumbers optional field; a comma-separated list of integers
	 *            representing the iterations that failed.
	 * @param failedIterationsCount optional field; the number of failed iterations. Only
	 *            used when number of failed iterations > 0 but failedIterationNumbers
	 *            is not specified.
	 * @param status optional field; the status.
	 * @return The result for a SE, SP or Scenario.
	 */
	protected static Result newResult(Long startTime, Long endTime, Integer totalIterations, String failedIterationNumbers, Integer failedIterationsCount,
			JobState status) {
		int[] failedItersArray = null;
		// A non-blank list takes precedence over failedIterationsCount. With neither present the
		// array stays null.
		if (failedIterationNumbers != null && !failedIterationNumbers.trim().equals("")) { //$NON-NLS-1$
			try {
				NumericSet l = new NumericSet(failedIterationNumbers);
				failedItersArray = new int[l.size()];
				int i = 0;
				for (Number n : l) {
					failedItersArray[i++] = n.intValue();
				}

			} catch (IllegalArgumentException ex) {
				// On a parse failure the array stays null, as if no failures were given.
				ex.printStackTrace();
			}
		} else if (failedIterationsCount != null && failedIterationsCount > 0) {
			// Only the length is known here, so every element is left at 0.
			failedItersArray = new int[failedIterationsCount];
		}

		return new Result(startTime, endTime, totalIterations, failedItersArray, status);
	}

	private static interface TreeNodeChangeModel {

		void addPropertyChangeListener(PropertyChangeListener listener);

		void removePropertyChangeListener(PropertyChangeListener listener);

		void firePropertyChange(String propertyName, Object oldValue, Object newValue);
	}

	private final List<AbstractExecutedResourceDetails> m_children = new ArrayList<AbstractExecutedResourceDetails>();
	private final AbstractExecutedResourceDetails m_parent;
	private final Object m_executionId;
	private final String m_name;
	private final Result m_result;
	private final TreeNodeChangeModel m_chainOfResponsibility;
	private final String m_resourceId;
	private final String m_environment;

	AbstractExecutedResourceDetails(AbstractExecutedResourceDetails parent, Object executionId, Result executionResult, String resourceId, String name, String environment) {
		// Only an ExecutedSuiteDetails may have a null execution id. The check runs before the
		// node is attached to its parent.
		if (executionId == null && !(this instanceof ExecutedSuiteDetails)) {
			throw new NullPointerException("executionId can not be null"); //$NON-NLS-1$
		}

		m_parent = parent;
		m_resourceId = resourceId;
		if (parent != null) {
			// Each node registers itself with its parent, so the tree is built purely by
			// constructing children.
			parent.m_children.add(this);
		}

		if (parent != null) {
			// Non-root nodes forward events up the chain. They refuse listeners, so listeners may
			// only be registered at the root.
			m_chainOfResponsibility = new TreeNodeChangeModel() {

				@Override
				public void addPropertyChangeListener(PropertyChangeListener l) {
					throw new RuntimeException("TreeModelListeners may only be added to tree roots"); //$NON-NLS-1$
				}

				@Override
				public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
					getParent().firePropertyChange(propertyName, oldValue, newValue);
				}

				@Override
				public void removePropertyChangeListener(PropertyChangeListener l) {
					throw new RuntimeException("TreeModelListeners may only be removed from tree roots"); //$NON-NLS-1$
				}
			};

		} else {
			m_chainOfResponsibility = new TreeNodeChangeModel() {

				PropertyChangeSupport support;
				{
					// The source of every event is the root node, even when a descendant fired it.
					support = new PropertyChangeSupport(AbstractExecutedResourceDetails.this);
				}

				@Override
				public void addPropertyChangeListener(PropertyChangeListener l) {
					support.addPropertyChangeListener(l);
				}

				@Override
				public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
					support.firePropertyChange(propertyName, oldValue, newValue);
				}

				@Override
				public void removePropertyChangeListener(PropertyChangeListener l) {
					support.removePropertyChangeListener(l);
				}
			};
		}

		m_executionId = executionId;
		m_result = executionResult;
		m_name = name;
		m_environment = environment;
	}

	@Override
	public List<AbstractExecutedResourceDetails> getChildren() {
		// Callers get a read-only view that still reflects children added later.
		return Collections.unmodifiableList(m_children);
	}

	@Override
	public String getDisplayLabel() {
		return getStringWithOnlySingleSlash(m_name != null ? m_name : ""); //$NON-NLS-1$;
	}

	protected String getName() {
		return m_name;
	}

	protected Object getExecutionId() {
		return m_executionId;
	}

	@Override
	public Result getResult() {
		return m_result;
	}

	@Override
	public AbstractExecutedResourceDetails getParent() {
		return m_parent;
	}

	/**
	 * @return the resourceID
	 */
	public String getResourceID() {
		return m_resourceId;
	}

	@Override
	public String getEnvironmentDisplayName() {
		return m_environment;
	}

	@Override
	public URI getURI() {
		try {
			return new URI(getUriScheme() + ":" + getExecutionId()); //$NON-NLS-1$
		} catch (URISyntaxException e) {
			// An id that makes an invalid URI yields null rather than an exception.
			return null;
		}
	}

	@Override
	public String toString() {
		return getUriScheme() + ":" + getExecutionId(); //$NON-NLS-1$
	}

	@Override
	public ExecutedScenarioDetails getExecutedScenarioDetails() {
		// This walks up through the ancestors and returns null when none is a scenario.
		return (this instanceof ExecutedScenarioDetails) ? (ExecutedScenarioDetails) this : (getParent() != null ? getParent().getExecutedScenarioDetails() : null);
	}

	protected abstract String getUriScheme();

	protected void addPropertyChangeListener(PropertyChangeListener l) {
		m_chainOfResponsibility.addPropertyChangeListener(l);
	}

	protected void removePropertyChangeListener(PropertyChangeListener l) {
		m_chainOfResponsibility.removePropertyChangeListener(l);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		m_chainOfResponsibility.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * @return the suite details at the root of the tree, or null if the root is not a suite
	 */
	public static ExecutedSuiteDetails getRootSuiteDetails(ExecutedResourceDetails ext) {
		ExecutedResourceDetails selected = ext;
		// Walks to the root. The result is null when that root is not a suite.
		while (selected.getParent() != null) {
			selected = selected.getParent();
		}
		ExecutedSuiteDetails rsd = null;
		if (selected instanceof ExecutedSuiteDetails) {
			rsd = (ExecutedSuiteDetails) selected;
		}
		return rsd;
	}
}
