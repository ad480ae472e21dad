package com.talnoro.ghTester.applicationmodel.impl;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.search.core.text.TextSearchScope;

/**
 * Specifies what appears in the search scope for searches using the
 * application model, limited to the current project.
 */
class ProjectSearchScope extends TextSearchScope  {
  private final IProject project;
  
  public ProjectSearchScope(IProject currentProject) {
    this.project = currentProject;
  }

  @Override
  public boolean contains(IResourceProxy proxy) {
    // Phantom and team-private members are never searched.
    if (proxy.isPhantom()) {
      return false;
    }
    if (proxy.isTeamPrivateMember()) {
      return false;
    }
    
    // Any project other than the given one is rejected, which also leaves out everything inside
    // it. Folders and files pass.
    if (proxy.getType() == IResource.PROJECT) {
      if (!proxy.requestResource().equals(this.project)) {
        return false;
      }
    }
    
    return true;
  }
}
