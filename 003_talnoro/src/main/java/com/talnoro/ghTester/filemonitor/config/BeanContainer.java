/*
 * Implemented by objects that expose one bean of a given Bean subtype.
 */
package com.talnoro.ghTester.filemonitor.config;

public interface BeanContainer<T extends Bean> {
  T getBean();
}
