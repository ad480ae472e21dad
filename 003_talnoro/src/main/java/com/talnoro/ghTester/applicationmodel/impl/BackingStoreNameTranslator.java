/*
 * Declares a package-private pair of methods that translate names between backing store form and
 * application item form, each taking a type.
 */
package com.talnoro.ghTester.applicationmodel.impl;

interface BackingStoreNameTranslator
{
	String getBackingStoreName(String baseBackingStoreName, String applicationItemName, String type);
	String getApplicationItemName(String backingStoreName, String applicationItemName, String type);
}
