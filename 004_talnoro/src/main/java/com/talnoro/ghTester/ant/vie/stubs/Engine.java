/*
 * Mutable description of an execution engine: whether it is dedicated and which JVM options it
 * carries. It has a factory for the default of non-dedicated with no options, and its equality
 * covers both settings.
 */
package com.talnoro.ghTester.ant.vie.stubs;

import java.util.LinkedList;
import java.util.List;

public class Engine {
    private boolean dedicated;
    private List<String> jvmOptions;
    
    public Engine(boolean dedicated, List<String> jvmOptions) {
        this.dedicated = dedicated;
        this.jvmOptions = jvmOptions;
    }
    
    /**
     * Each call returns a new Engine with its own empty list, so changing one default's options
     * does not affect another.
     */
    public static Engine standardEngine() {
        return new Engine(false, new LinkedList<String>());
    }

    public boolean isDedicated() {
        return dedicated;
    }

    /**
     * Returns the stored list itself, so edits made by the caller change this engine's equals and
     * hashCode results; list order counts in equality.
     */
    public List<String> getJvmOptions() {
        return jvmOptions;
    }

    public void setDedicated(boolean dedicated) {
        this.dedicated = dedicated;
    }

    public void setJvmOptions(List<String> jvmOptions) {
        this.jvmOptions = jvmOptions;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses. standardEngine() hashes to
        // 31+1237=1268, then 31*1268+1=39309, since an empty list hashes to 1.
        result = prime * result + (dedicated ? 1231 : 1237);
        result = prime * result + ((jvmOptions == null) ? 0 : jvmOptions.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Engine other = (Engine) obj;
        if (dedicated != other.dedicated)
            return false;
        if (jvmOptions == null) {
            if (other.jvmOptions != null)
                return false;
        } else if (!jvmOptions.equals(other.jvmOptions))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Engine [dedicated=" + dedicated + ", jvmOptions=" + jvmOptions + "]";
    }
}
