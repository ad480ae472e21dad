/*
 * Maps an item to another of the same type; the home screen uses it to turn relative URIs into
 * locations it can load.
 */
package com.talnoro.ghTester.homescreen.model;

public interface Resolver<T> {
    T resolve(T item);
}
