/*
 * Collects the file of every match the text search engine reports, in report order, so that
 * callers can read them afterwards through getResults.
 */
package com.talnoro.ghTester.applicationmodel.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.search.core.text.TextSearchMatchAccess;
import org.eclipse.search.core.text.TextSearchRequestor;

class SimpleSearchRequestor extends TextSearchRequestor {

  private final List<IResource> m_results = new ArrayList<IResource>();
  
  public List<IResource> getResults() {
    return m_results;
  }

  @Override
  public void beginReporting() {
    // Clearing here drops files from any earlier run before a new run reports.
    m_results.clear();
  }

  @Override
  public void endReporting() {
  }

  @Override
  public boolean acceptPatternMatch(TextSearchMatchAccess matchAccess) throws CoreException {
    // Returning true asks the engine to keep reporting further matches.
    m_results.add(matchAccess.getFile());
    return true;
  }

}
