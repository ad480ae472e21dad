/*
 * Declares the three raw HTTP exchanges with the emulation server, so ShunraNVRestServer can be
 * given any transport that returns status, headers and body.
 */
package com.talnoro.ghTester.environment.tasks.nv.shunra;

import com.talnoro.ghTester.environment.tasks.nv.shunra.ShunraWebConnectorImpl.Response;

import java.io.IOException;

import org.apache.hc.core5.http.ParseException;

interface ShunraWebConnector {

	Response getVersionInfo() throws IOException, ParseException;

	Response startEmulation(String profileData) throws IOException, ParseException;

	Response stopEmulation(String emulationId) throws IOException, ParseException;

}
