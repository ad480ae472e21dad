/*
 * Searches the workspace for files by name pattern and, optionally, by text inside them, feeding
 * matches through the base iterator's producer thread. The constructor stores the search options
 * and then starts the producer, which calls getResourceFilter to pick a name-only or a
 * name-plus-contents filter. Wildcard text is turned into a regular expression by two helpers
 * applied in order. First every regex metacharacter except ? and * is escaped, then ? becomes .
 * and * becomes .*.
 */
package com.talnoro.ghTester.search.repository;

import com.talnoro.scm.ResourceFilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;

public class DefaultRepositoryIterator extends AbstractRepositoryIterator {

    private final String            m_name;
    private final String            m_contains;
    private final boolean           m_matchCase;
    private final boolean           m_regExp;
    private ResourceFilter          m_resourceFilter;

    public DefaultRepositoryIterator(IWorkspace repository, IResource searchRoot, String name, String contains, boolean matchCase, boolean regExp) {
        super(repository, searchRoot);
        m_name = name;
        m_contains = contains;
        m_matchCase = matchCase;
        m_regExp = regExp;

        // Must stay last: starting the producer calls getResourceFilter, which reads the fields
        // set above.
        startProducerThread();
    }

    @Override
    protected ResourceFilter getResourceFilter() {
        if (m_resourceFilter == null) {
            // An empty contents string selects the name-only filter; a null one would throw here.
            if (m_contains.equals("")) {
                m_resourceFilter = new ResourceNameFilter();
            } else {
                m_resourceFilter = new ResourceContainsFilter();
            }
        }

        return m_resourceFilter;
    }

    private String X_replaceAllMetaData(String s) {
        String resultData = s;
        // Backslashes are escaped first so the backslashes added by the later replacements are not
        // doubled. The ? and * wildcards are left alone for X_replaceNonMetaData; for example
        // "a.b*" becomes "a\.b*" here and "a\.b.*" after it.
        resultData = resultData.replaceAll("[\\\\]", "\\\\\\\\");
        resultData = resultData.replaceAll("[\\(]", "\\\\(");
        resultData = resultData.replaceAll("[\\[]", "\\\\[");
        resultData = resultData.replaceAll("[\\{]", "\\\\{");
        resultData = resultData.replaceAll("[\\^]", "\\\\^");
        resultData = resultData.replaceAll("[\\$]", "\\\\\\$");
        resultData = resultData.replaceAll("[\\|]", "\\\\|");
        resultData = resultData.replaceAll("[\\)]", "\\\\)");
        resultData = resultData.replaceAll("[\\]]", "\\\\]");
        resultData = resultData.replaceAll("[\\}]", "\\\\}");
        resultData = resultData.replaceAll("[+]", "\\\\+");
        resultData = resultData.replaceAll("[\\.]", "\\\\.");

        return resultData;
    }

    private String X_replaceNonMetaData(String s) {
        String resultData = s;
        // Runs after escaping, so each ? matches one character and each * any run, as with
        // file-name wildcards.
        resultData = resultData.replaceAll("[\\?]", ".");
        resultData = resultData.replaceAll("[\\*]", ".*");

        return resultData;
    }

    /**
     * Filter accepting files whose name matches the search name and whose
     * contents contain the search text.
     */
    private class ResourceContainsFilter implements ResourceFilter {

        private final Pattern             m_pattern;
        private BufferedReader            m_bufferedReader;
        private final ResourceNameFilter  m_resourceNameFilter;

        public ResourceContainsFilter() {
            m_resourceNameFilter = new ResourceNameFilter();
            // Contents text always goes through wildcard conversion, whatever the
            // regular-expression option says.
            String pattern = X_replaceAllMetaData(m_contains);
            pattern = X_replaceNonMetaData(pattern);

            // Contents matching ignores case regardless of the match-case option.
            m_pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        }

        @Override
        public boolean accept(IResource resource) {
            // The name test runs first, so only files whose names match are opened and read.
            if (resource instanceof IFile && m_resourceNameFilter.accept(resource)) {
                return checkResource((IFile) resource);
            }

            return false;
        }

        private boolean checkResource(IFile resource) {
            // Any exception while reading counts as no match; the finally block closes the reader
            // on every path, including the early return on a hit.
            try {
                // Decodes with the platform default charset and tests one line at a time, so text
                // spanning a line break is not found.
                m_bufferedReader = new BufferedReader(new InputStreamReader(resource
                    .getContents()));
                String input;

                while ((input = m_bufferedReader.readLine()) != null) {
                    Matcher m = m_pattern.matcher(input);
                    if (m.find()) {
                        return true;
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (m_bufferedReader != null) {
                        m_bufferedReader.close();
                    }
                } catch (IOException e) {
                }
            }

            return false;
        }
    }

    /**
     * Filter accepting resources whose name matches the search name.
     */
    private class ResourceNameFilter implements ResourceFilter {

        private Pattern m_pattern;

        public ResourceNameFilter() {
            String pattern = m_name;
            // With the regular-expression option the name is compiled as given; otherwise it is
            // treated as a wildcard pattern.
            if (!m_regExp) {
                pattern = X_replaceAllMetaData(pattern);
                pattern = X_replaceNonMetaData(pattern);
            }

            if (m_matchCase) {
                m_pattern = Pattern.compile(pattern);
            } else {
                m_pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            }
        }

        @Override
        public boolean accept(IResource resource) {
            // find matches anywhere in the name, so the wildcard "*.java", compiled as ".*\.java",
            // also accepts "a.javax".
            return m_pattern.matcher(resource.getName()).find();
        }
    }
}
