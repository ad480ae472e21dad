package com.talnoro.ghTester.recordingstudio.model;

/**
 * Of the implementations in ResolverFactory, some throw IllegalArgumentException on failure and
 * others return null.
 */
public interface Resolver<T> {
    /**
     * Resolves a source in the project. This can be a {@link Recordable} or
     * {@link IMonitorDefinition}.
     *
     * @param id
     *            the source to resolve
     * @return The {@link Recordable} or {@link IMonitorDefinition}. If the
     *         id can not be resolved then a {@link RuntimeException} may be
     *         thrown however some implementations return null.
     */
    T resolve(String id);
}
