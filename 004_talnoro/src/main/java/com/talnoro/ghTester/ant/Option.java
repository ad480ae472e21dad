package com.talnoro.ghTester.ant;

/**
 * One nested &lt;option name="-x" value="v"/&gt; of an additionalOptions element: a command-line
 * option passed on as it is. The value may be absent, for a bare flag.
 */
public class Option {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
