/*
 * Records an error-level problem for one ID that several resources share, and renders those
 * resources for display. The constructor stores the ID with the first resource, and addResource
 * appends each further one to the same list. Both getReport and the anonymous source read that
 * list each time they are called, so resources added later still appear in both. getReport builds
 * markup with br and HR tags, while getSource gives a comma-separated list of names.
 */
package com.talnoro.ghTester.applicationmodel.impl;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IResource;

/**
 * Describes a problem in which the same ID was found in two or more resources.
 */
class DuplicatedResourceIDProblem implements Problem {

    private final String m_resourceID;
    /**
     * Kept in insertion order with no duplicate check, so adding one resource twice lists it
     * twice.
     */
    protected final List<IResource> m_resources = new ArrayList<>();

    public DuplicatedResourceIDProblem(String resourceID, IResource resource) {
      m_resourceID = resourceID;
      m_resources.add(resource);
    }

    public void addResource(IResource resource) {
      m_resources.add(resource);
    }

    public int getLevel() {
      return Problem.ERROR;
    }

    public String getProblemID() {
      return m_resourceID;
    }

    @Override
    public String getReport() {
      StringBuilder builder = new StringBuilder();

      String NEW_LINE = "<br>"; //$NON-NLS-1$
      String HORIZONTAL_LINE = "<HR>"; //$NON-NLS-1$

      // Say what has happened
      builder.append(GHMessages.DuplicatedResourceIDProblem_duplicateItem);

      builder.append(NEW_LINE);
      builder.append(NEW_LINE);
      
      for (IResource resource : m_resources) {

        String name = resource.getName();
        String fullPath = resource.getProjectRelativePath().toString();
                
        // The message pattern receives its arguments by position: 0 the rule, 1 the name, 2 a
        // break, 3 the project-relative path and 4 a break, giving one block per resource.
        String message = MessageFormat.format(
            GHMessages.DuplicatedResourceIDProblem_resourceName, 
            HORIZONTAL_LINE,
            name,
            NEW_LINE,
            fullPath,
            NEW_LINE);
        builder.append(message);
      }


      return builder.toString();
    }

    @Override
    public ProblemSource getSource() {
      
      return new ProblemSource() { 
        @Override
        public String toString() {
         StringBuilder builder = new StringBuilder();
         for (IResource resource : m_resources) {
           // A comma goes in only once some name text is already present, so one resource gives
           // just its name and two give a, b.
           if (!StringUtils.isBlank(builder.toString())) {
             builder.append(", "); //$NON-NLS-1$
           }
           builder.append(resource.getName());
         }
         
         return builder.toString();
        }
      };
    }

    public String getTypeDescription() {
      return "FATAL ERROR";

    }

    @Override
    public Throwable getCause() {
      return null;
    }
  }
