/*
 * Finds application items whose backing files contain text matching the search criteria. Each
 * search overload builds a pattern from the criteria and runs the Eclipse text search engine over
 * either a whole project or an explicit file array. It collects the matched files in a fresh
 * SimpleSearchRequestor. handleResults then asks the store for the item behind each matched file.
 * The class holds only static methods and cannot be instantiated.
 */
package com.talnoro.ghTester.applicationmodel.impl;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationItemBackingStore;
import com.talnoro.ghTester.search.SearchResourceUtils;
import com.talnoro.ghTester.search.ui.SearchResourceProperties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.search.core.text.TextSearchEngine;

class IApplicationItemBackingStores {

  private IApplicationItemBackingStores() {
  }

  public static List<IApplicationItem> search(final IApplicationItemBackingStore store, final IProject project, final SearchResourceProperties searchCriteria, final IProgressMonitor monitor)
  throws OperationCanceledException {
    SimpleSearchRequestor requestor = new SimpleSearchRequestor();

    TextSearchEngine engine = TextSearchEngine.create();
    IStatus search = engine.search(new ProjectSearchScope(project), requestor, SearchResourceUtils.createPattern(searchCriteria),
        monitor);

    // A status that is null or not OK makes handleResults return an empty list rather than fail.
    return handleResults(store, requestor, search);
  }

  public static List<IApplicationItem> search(final IFile[] scope, final IApplicationItemBackingStore store, 
      final SearchResourceProperties searchCriteria, final IProgressMonitor monitor) throws OperationCanceledException {
    SimpleSearchRequestor requestor = new SimpleSearchRequestor();

    TextSearchEngine engine = TextSearchEngine.create();
    IStatus search = engine.search(scope, requestor, SearchResourceUtils.createPattern(searchCriteria), monitor);
    
    return handleResults(store, requestor, search);

  }

  private static List<IApplicationItem> handleResults(IApplicationItemBackingStore store, SimpleSearchRequestor requestor,
      IStatus search) {
    List<IApplicationItem> results = new ArrayList<IApplicationItem>();
    // Results are read only on an OK status. A file is looked up once for each match reported in
    // it, and files the store cannot map to an item are skipped.
    if(search != null && search.isOK()) {
      // check if we have a result
      for (IResource r : requestor.getResults()) {
        if (r instanceof IFile) {
          IApplicationItem appItem = store.getApplicationItemWithResource((IFile) r);
          if (appItem != null) {
            results.add(appItem);
          }
        }
      }
      return results;
    }
    
    return results;
  }
  
}
