/*
 * Mutable holder of an iteration number that starts at zero; SystemIterationVariable keeps one,
 * reads and writes through it, and gets its decimal text from getSystemData.
 */
package com.talnoro.ghTester.project;

public class SystemIterationCount {
    
    private int m_iterationNumber;
    
    public String getSystemData() {
        return Integer.toString(m_iterationNumber);
    }
    
    public void setIterationNumber(int iterationNumber) {
        this.m_iterationNumber = iterationNumber;
    }
    
    public int getIterationNumber() {
        return m_iterationNumber;
    }

}
