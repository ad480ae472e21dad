/*
 * Holds a worker thread count as text exactly as given, for the workerThreads element of a
 * start-stub request. validateValue checks the text separately, and equality and hashing both
 * follow the text.
 */
package com.talnoro.ghTester.ant.vie.stubs;

public class WorkerThreadCount {
    
    private String workerThreadCount;
    
    public WorkerThreadCount(final String workerThreadCount){
        this.workerThreadCount = workerThreadCount;
    }
    
    /**
     * True only when the text parses as an int greater than zero; null, non-numeric, out-of-range,
     * zero or negative text all give false, so "4" is valid and "0" or "4.5" is not.
     */
    public boolean validateValue(){
        try {
            final int value = Integer.parseInt(this.workerThreadCount);
            if (value > 0 ) {
                return true;
            }
        } catch (Exception e) {
            //Consume exception
        }
        
        return false;
    }
    
    public String getCount() {
        return this.workerThreadCount;
    }

    public void setCount(final String workerThreadCount) {
        this.workerThreadCount = workerThreadCount;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.workerThreadCount == null) ? 0 : this.workerThreadCount.hashCode());
        return result;
    }

    /**
     * Equal when both hold the same text or both hold null, which matches hashCode, where null
     * counts as 0.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof WorkerThreadCount)) {
            return false;
        }
        WorkerThreadCount otherWorkerThreadCount = (WorkerThreadCount) other;
        if (otherWorkerThreadCount.workerThreadCount!= null) {
            if (!otherWorkerThreadCount.workerThreadCount .equals(this.workerThreadCount)) {
                return false;
            }
        } else {
            if (this.workerThreadCount != null) {
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        return this.workerThreadCount;
    }
    
}
