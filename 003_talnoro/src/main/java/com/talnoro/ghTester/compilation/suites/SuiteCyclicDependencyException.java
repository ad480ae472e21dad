package com.talnoro.ghTester.compilation.suites;

import com.talnoro.ghTester.gui.TestSuiteResource;

/**
 * Unchecked exception reporting a cycle between test suites; it keeps the suite that holds the
 * reference and the suite referred to, so a caller can name both.
 */
public class SuiteCyclicDependencyException extends RuntimeException {

    private final TestSuiteResource m_referer;
    private final TestSuiteResource m_reference;

    public SuiteCyclicDependencyException(TestSuiteResource referer, TestSuiteResource reference) {
        super("Cyclic dependency detected");
        m_referer = referer;
        m_reference = reference;
    }

    public TestSuiteResource getReferer() {
        return m_referer;
    }

    public TestSuiteResource getReference() {
        return m_reference;
    }

}
