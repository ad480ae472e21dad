/*
 * Prints each dummy's value joined to its data through a Number-bounded wildcard: for example 1
 * and 100 give "1100".
 */
package com.talnoro.ghTester.runtime.jobs;

public class GenericTest
{

    private static void showDI(DummyInterface<? extends Number> di)
    {
        System.out.println(di.getValue() + String.valueOf(di.getData()));
    }

    public static void main(final String[] args)
    {
        showDI(new DummyImpl1<Integer>(100));
        showDI(new DummyImpl2<Double>(333.3));
    }

}
