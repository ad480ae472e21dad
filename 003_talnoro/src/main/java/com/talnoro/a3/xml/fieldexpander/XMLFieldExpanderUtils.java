package com.talnoro.a3.xml.fieldexpander;

public final class XMLFieldExpanderUtils {
}
