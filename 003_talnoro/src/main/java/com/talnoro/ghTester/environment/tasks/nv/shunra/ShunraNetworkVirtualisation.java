/*
 * Provider entry point that maps action type strings to the start and stop emulation actions. It
 * reports a fixed ID, a localized name and an unmodifiable set of the two supported types.
 * getAction and getActionExecution both go through getActionForType, which builds a new action
 * object on every call; getActionExecution then asks that action for an execution bound to the
 * given Config. Any type other than the two constants fails with
 * UnknownNetworkVirtualisationProviderActionException.
 */
package com.talnoro.ghTester.environment.tasks.nv.shunra;

import com.talnoro.config.Config;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationProvider;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationProviderAction;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationProviderActionExecution;
import com.talnoro.ghTester.environment.tasks.nv.UnknownNetworkVirtualisationProviderActionException;
import com.talnoro.ghTester.nls.GHMessages;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Network virtualisation provider implementation for Shunra.
 */
public class ShunraNetworkVirtualisation implements NetworkVirtualisationProvider{

    private static final String NAME = GHMessages.ShunraNetworkVirtualisation_ShunraProviderName;
    private static final String ID = "shunra_nv";

    /**
     * Built once in the static block and wrapped as unmodifiable, so every caller of getActions
     * shares one instance and cannot change it. It must list the same TYPE constants that the
     * switch in getActionForType handles.
     */
    private static final Set<String> SUPPORTED_ACTIONS;

    static{
        Set<String> temp = new HashSet<String>();
        temp.add(ShunraStartEmulationAction.TYPE);
        temp.add(ShunraStopEmulationAction.TYPE);
        SUPPORTED_ACTIONS = Collections.unmodifiableSet(temp);
    }

    @Override
    public String getProviderId() {
        return ID;
    }

    @Override
    public String getProviderName() {
        return NAME;
    }

    @Override
    public Set<String> getActions() {
        return SUPPORTED_ACTIONS;
    }

    @Override
    public NetworkVirtualisationProviderAction getAction(
            String type) throws UnknownNetworkVirtualisationProviderActionException {
        return getActionForType(type);
    }

    @Override
    public NetworkVirtualisationProviderActionExecution getActionExecution(String type, Config config)
            throws UnknownNetworkVirtualisationProviderActionException {
        return getActionForType(type).createActionExecution(config);
    }

    /**
     * Null is rejected with IllegalArgumentException before the switch, because switching on a
     * null String would throw NullPointerException. Matching is exact and case-sensitive:
     * "start_emulation" gives a start action, but "Start_Emulation" falls to the default branch,
     * which formats the rejected type into the exception message.
     */
    private static NetworkVirtualisationProviderAction getActionForType(String type) throws UnknownNetworkVirtualisationProviderActionException {
        if (type == null){ throw new IllegalArgumentException("@type must be non null."); }

        NetworkVirtualisationProviderAction action;

        switch (type) {
            case ShunraStartEmulationAction.TYPE:
                action = new ShunraStartEmulationAction();
                break;
            case ShunraStopEmulationAction.TYPE:
                action = new ShunraStopEmulationAction();
                break;
            default:
                throw new UnknownNetworkVirtualisationProviderActionException(MessageFormat.format(GHMessages.ShunraNetworkVirtualisation_unknownActionError, type));
        }

        return action;
    }
}
