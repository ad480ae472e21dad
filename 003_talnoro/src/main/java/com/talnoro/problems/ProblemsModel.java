package com.talnoro.problems;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of problems, with listeners told how many there are after each change. The global
 * model collects the problems of the whole workbench, which its status bar counts.
 */
public class ProblemsModel {

	private static final ProblemsModel GLOBAL = new ProblemsModel();

	private final List<Problem> m_problems = new ArrayList<Problem>();
	private final List<ProblemsModelListener> m_listeners = new CopyOnWriteArrayList<ProblemsModelListener>();

	public static ProblemsModel getGlobalModel() {
		return GLOBAL;
	}

	public void addProblem(final Problem problem) {
		final int count;
		synchronized (m_problems) {
			m_problems.add(problem);
			count = m_problems.size();
		}
		fire(count);
	}

	public void removeProblem(final Problem problem) {
		final int count;
		synchronized (m_problems) {
			if (!m_problems.remove(problem)) {
				return;
			}
			count = m_problems.size();
		}
		fire(count);
	}

	public void removeAll() {
		synchronized (m_problems) {
			m_problems.clear();
		}
		fire(0);
	}

	/** @return a copy of the problems, in the order they were added */
	public List<Problem> getAllProblems() {
		synchronized (m_problems) {
			return new ArrayList<Problem>(m_problems);
		}
	}

	/** @return the problems of the level */
	public List<Problem> getProblemsOfLevel(final int level) {
		final List<Problem> result = new ArrayList<Problem>();
		for (final Problem problem : getAllProblems()) {
			if (problem.getLevel() == level) {
				result.add(problem);
			}
		}
		return result;
	}

	public int getCount() {
		synchronized (m_problems) {
			return m_problems.size();
		}
	}

	public void addProblemsModelListener(final ProblemsModelListener listener) {
		m_listeners.add(listener);
	}

	public void removeProblemsModelListener(final ProblemsModelListener listener) {
		m_listeners.remove(listener);
	}

	private void fire(final int count) {
		for (final ProblemsModelListener listener : m_listeners) {
			listener.numberOfProblemsModified(count);
		}
	}
}
