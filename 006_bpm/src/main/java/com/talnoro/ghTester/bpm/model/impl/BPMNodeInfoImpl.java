/*
 * Holds the five strings that describe a BPM server login, each read and written through its own
 * getter and setter with no checks.
 */
package com.talnoro.ghTester.bpm.model.impl;

import com.talnoro.ghTester.bpm.model.BPMNodeInfo;

/**
 * An implementation class for the <code>BPMNodeInfo</code> interface: the computer, node and port of a BPM
 * server, and the user and password that log in to it.
 */
public class BPMNodeInfoImpl implements BPMNodeInfo {
    /**
     * Any field may be null; the constructor and setters store what they are given, and the port
     * stays a string and is never parsed.
     */
    private String m_computerName;
    private String m_node;
    private String m_port;
    private String m_username;
    private String m_password;

    public BPMNodeInfoImpl(String computerName, String node, String port, String username, String password) {
        m_computerName = computerName;
        m_node = node;
        m_port = port;
        m_username = username;
        m_password = password;
    }

    @Override
    public String getComputerName() {
        return m_computerName;
    }

    @Override
    public String getNode() {
        return m_node;
    }

    @Override
    public String getPassword() {
        // Returns the password exactly as it was set, with no decoding.
        return m_password;
    }

    @Override
    public String getPort() {
        return m_port;
    }

    @Override
    public String getUsername() {
        return m_username;
    }

    @Override
    public void setComputerName(String computerName) {
        m_computerName = computerName;
    }

    @Override
    public void setNode(String node) {
        m_node = node;
    }

    @Override
    public void setPassword(String password) {
        m_password = password;
    }

    @Override
    public void setUsername(String username) {
        m_username = username;
    }

    @Override
    public void setPort(String serverPort) {
        // The parameter name differs, but this writes the same port field that the constructor and
        // getPort use.
        m_port = serverPort;
    }
}
