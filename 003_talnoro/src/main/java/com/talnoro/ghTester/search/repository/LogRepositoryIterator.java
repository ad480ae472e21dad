/*
 * Finds log files for saved test runs and feeds them through the base iterator's producer thread.
 * Only files whose parent folder name starts with "." and ends with ".trp" are considered. Their
 * file name, split on "_", must give five parts. The filter then checks, in order, an iteration
 * count, a pass or fail outcome and a time window, and each check is skipped when its constructor
 * value is -1.
 */
package com.talnoro.ghTester.search.repository;

import com.talnoro.scm.ResourceFilter;
import com.talnoro.utils.GeneralUtils;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;

public class LogRepositoryIterator extends AbstractRepositoryIterator {

    private final int               m_iterations;
    private final int               m_passed;
    private final long              m_startTime;
    private final long              m_endTime;
    private ResourceFilter          m_resourceFilter;

    public LogRepositoryIterator(IWorkspace repository, IResource searchRoot, int iterations, int executionTime, int passed, long startTime, long endTime) {
        super(repository, searchRoot);
        m_iterations = iterations;

        // 1 PASS
        // 0 FAIL
        // -1 All, don't search for pass / failed
        m_passed = passed;
        m_startTime = startTime;
        m_endTime = endTime;
        // Last, because the producer calls getResourceFilter and the filter reads the fields set
        // above.
        startProducerThread();
    }

    @Override
    protected ResourceFilter getResourceFilter() {
        if (m_resourceFilter == null) {
            m_resourceFilter = new LogFilter();
        }

        return m_resourceFilter;
    }

    private class LogFilter implements ResourceFilter {

        public String                 PROFILE_DIR_PREFIX  = ".";
        public String                 PROFILE_DIR_SUFFIX  = ".trp";

        @Override
        public boolean accept(IResource resource) {
            // A resource with no parent, or whose parent folder name lacks the prefix and suffix
            // below, is rejected.
            IResource parent = resource.getParent();
            if (parent != null) {
                String parentName = parent.getName();
                if (parentName.startsWith(PROFILE_DIR_PREFIX) && parentName.endsWith(PROFILE_DIR_SUFFIX)) {
                    String details = resource.getName();
                    List<String> list = GeneralUtils.splitString(details, "_");
                    // The parts used are: 0, a number compared with the time window; 2, text such
                    // as "5iterations"; 3 and 4, the passed and failed values.
                    if (list.size() == 5) {
                        try {
                            try {
                                String iterations = list.get(2);
                                // With m_iterations at 5, part 2 must be exactly "5iterations";
                                // any other text rejects the file.
                                if (m_iterations != -1) {
                                    if (!(m_iterations + "iterations").equals(iterations)) {
                                        return false;
                                    }
                                }
                            } catch (Exception e) {
                                // ignore
                            }

                            try {
                                String passed = list.get(3);
                                String failed = list.get(4);
                                if (m_passed != -1) {
                                    int resourcePassed = 0;
                                    // A log counts as passed only when part 3 starts with neither
                                    // "0" nor "-1" and part 4 starts with "0". For example, passed
                                    // "3" and failed "0" give 1, while passed "3" and failed "2"
                                    // give 0. m_passed must then equal that value.
                                    if (!passed.startsWith("0") && !passed.startsWith("-1") && failed.startsWith("0")) {
                                        resourcePassed = 1;
                                    }

                                    if (m_passed != resourcePassed) {
                                        return false;
                                    }
                                }
                            } catch (Exception e) {
                                // ignore
                            }

                            // A part 0 that is not a number throws and is caught by the outer
                            // handler, rejecting the file.
                            long date = new Long(list.get(0));
                            // Both bounds are inclusive, and a bound of -1 leaves that side open.
                            // With start 100 and end -1, date 100 passes and 99 fails; with both
                            // -1, every date passes.
                            if (m_startTime != -1 && m_endTime != -1) {
                                if (m_startTime <= date && m_endTime >= date) {
                                    return true;
                                }
                                
                                return false;
                            } else if (m_startTime != -1 && m_endTime == -1) {
                                if (m_startTime <= date) {
                                    return true;
                                }

                                return false;                                
                            } else if (m_startTime == -1 && m_endTime != -1) {
                                if (m_endTime >= date) {
                                    return true;
                                }

                                return false;
                            }
                            
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    }
                }
            }

            return false;
        }
    }
}
