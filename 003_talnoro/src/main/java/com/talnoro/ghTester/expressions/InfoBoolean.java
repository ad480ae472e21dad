/*
 * Pairs a boolean result with an ordered list of text notes that callers can append to, and prints
 * the result followed by each note on its own line.
 */
package com.talnoro.ghTester.expressions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * A class that holds a result as a boolean and associates information to that result.
 *
 *
 */
public class InfoBoolean {
    private boolean m_result;

    private final List<String> m_info;

    public InfoBoolean(boolean result) {
        setResult(result);
        m_info = new ArrayList<>();
    }

    public InfoBoolean(boolean result, String... info)  {
        this(result);
        m_info.addAll(Arrays.asList(info));
    }

    public void addInfo(String info) {
        m_info.add(info);
    }

    public List<String> getInfo() {
        // Returns the list held by this object, not a copy, so changes made through it show up
        // here.
        return m_info;
    }

    public boolean getResult() {
        return m_result;
    }

    public void setResult(boolean result) {
        m_result = result;
    }

    public String getInfoAsString() {
        StringBuilder sb = new StringBuilder();
        for (String s : m_info) {
            sb.append(s).append('\n');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // For a true result with notes "a" and "b" this gives "true\na\nb\n".
        return Boolean.toString(m_result) + "\n" + getInfoAsString();
    }
}
