/*
 * Filters resources by matching only their name, not their full path, against include and exclude
 * wildcard patterns given to a ComplexWildcardPathProcessor.
 */
package com.talnoro.scm;

import com.talnoro.swing.filechooser.IWildcardPathProcessor;
import com.talnoro.utils.ComplexWildcardPathProcessor;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

public class WildcardResourceFilter implements ResourceFilter {

    private boolean m_matchDirectories = true;
    private final IWildcardPathProcessor m_processor;
    
    public WildcardResourceFilter(String inclPath, String exclPath,
            boolean matchDirectories) {
        m_matchDirectories = matchDirectories;
        m_processor = new ComplexWildcardPathProcessor(inclPath, exclPath);
    }

    @Override
    public boolean accept(IResource resource) {
        // When matchDirectories is false, any container is rejected before the patterns are
        // checked. Files always reach the processor.
        if (resource instanceof IContainer && !m_matchDirectories) {
            return false;
        }
        
        return m_processor.accept(resource.getName());
    }

}
