/*
 * Client contract for an emulation server: read version details, start an emulation from a profile
 * path, stop one by emulation ID; failures surface as GHException.
 */
package com.talnoro.ghTester.environment.tasks.nv.shunra;

import com.talnoro.utils.throwable.GHException;

import java.util.Map;

/**
 * Interface for Shunra NV connections.
 */
interface ShunraNV {
    Map<String, String> getVersionInfo() throws GHException;

    String startEmulation(String profilePath) throws GHException;

    String stopEmulation(String emulationId) throws GHException;
}
