/*
 * Checks how DriverMatcher.getHostname reads the host from two JDBC URL forms. In the first, the
 * host follows the double slash and ends at the first colon or semicolon. In the second, the slot
 * after the slash is empty and the host comes from the serverName property, with the brackets
 * taken off an IPv6 literal.
 */
package com.talnoro.ghTester.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.talnoro.ghTester.gui.DatabaseConnectionPoolPhysicalHostTranslator.DriverMatcher;

class DatabaseConnectionPoolPhysicalHostTranslatorTest {

	@Test
	void iSeriesHostStopsAtPortOrProperties() {
		assertEquals("dbhost", DriverMatcher.getHostname("jdbc:as400://dbhost;prompt=false;naming=system"));
		assertEquals("dbhost", DriverMatcher.getHostname("jdbc:as400://dbhost:446/LIB"));
	}

	@Test
	void sqlServerHostComesFromServerNameProperty() {
		assertEquals("fe80::de2:af61:943b:4242", DriverMatcher.getHostname("jdbc:sqlserver://;serverName=[fe80::de2:af61:943b:4242];databaseName=Northwind"));
		assertEquals("dbhost.example", DriverMatcher.getHostname("jdbc:sqlserver://;serverName=dbhost.example;databaseName=Northwind"));
	}
}
