package com.talnoro.ghTester.ant;

/**
 * One nested &lt;test ref="..."/&gt; of a tests element: the reference of a test, suite or stub to run.
 */
public class Test {

    private String ref;

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }
}
