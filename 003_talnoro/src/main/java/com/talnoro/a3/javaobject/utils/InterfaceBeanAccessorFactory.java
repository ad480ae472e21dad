package com.talnoro.a3.javaobject.utils;

public class InterfaceBeanAccessorFactory {
}
