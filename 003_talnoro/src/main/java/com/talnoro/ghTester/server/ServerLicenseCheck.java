/*
 * Decides once per process whether the server is licensed to run tests, and caches the answer in
 * static fields that all three synchronized methods share. The check needs the Docker run-tests
 * mode, an offline token and an ingress host. When all three are present, it builds automation
 * server settings, chooses the SSL trust, and asks the server for an access token. Success means
 * licensed, while an exception records a failure flag and message. The two accessors call
 * isServerLicensed first, so the flag and message are filled in before they are read.
 */
package com.talnoro.ghTester.server;

import com.talnoro.ghTester.project.automationserver.AutomationServerClients;
import com.talnoro.ghTester.project.automationserver.AutomationServerHttpsClient;
import com.talnoro.ghTester.project.core.AutomationServerSettings;
import com.talnoro.ghTester.project.core.ProjectServerSslSettings;
import com.talnoro.licence.ContainerUtils;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfiguration;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfigurations;

import java.util.logging.Logger;

public class ServerLicenseCheck {
    
    private final static Logger LOGGER = Logger.getLogger(ServerLicenseCheck.class.getName());
    
    /**
     * Null until the first check, and afterwards the cached result, so later calls return it
     * without contacting the server again, even when it is false after a failure.
     */
    private static Boolean licensed;
    private static boolean serverLicenseValidationFailed;
    private static String serverLicenseValidationError;
    
    public static synchronized boolean isServerLicensed() {
        
        if (licensed != null) {
            return licensed;
        }
        
        ServerExecutionHelper helper = ServerExecutionHelper.getInstance();
        
        // When a prerequisite is missing the result is false, but the failure flag and message are
        // left unset.
        if (!ContainerUtils.isDockerRunTests() 
                || helper.getOfflineToken() == null
                || helper.getIngressHost() == null) {
            licensed = false;
            return licensed;
        }
        
        AutomationServerHttpsClient client;
        try {
            AutomationServerSettings baseSettings = AutomationServerSettings.createNew();
            AutomationServerSettings settings = helper.resolveAutomationServerSettings(baseSettings);
            
            // Trust-all stays in place unless SSL settings exist and their trust mode is
            // TRUST_STORE.
            RTCPSSLConfiguration sslConfig = RTCPSSLConfigurations.createTrustAllConfiguration();
            if (settings.getSslSettings() != null) {
                if (settings.getSslSettings().getTrustMode() == ProjectServerSslSettings.TrustMode.TRUST_STORE) {
                    sslConfig = RTCPSSLConfigurations.create(settings.getSslSettings().getTrustStorePath(), 
                            settings.getSslSettings().getTrustStorePassword());
                }
            }
            client = AutomationServerClients.create(sslConfig, settings, helper.getOfflineToken());
            // An exception here or in the setup above goes to the catch block, which leaves
            // licensed false.
            client.checkGetAccessToken();
            licensed = true;
            return licensed;
            
        } catch (Exception e) {
            LOGGER.warning("Exception occurred checking access token: " + e);
            serverLicenseValidationFailed = true;
            serverLicenseValidationError = "Failed to get access token from server: " + e.toString();
        }
        
        licensed = false;
        return licensed;
    }
    
    public static synchronized boolean serverLicenseValidationFailed() {
        isServerLicensed();
        return serverLicenseValidationFailed;
    }
    
    public static synchronized String getServerLicenseValidationError() {
        isServerLicensed();
        return serverLicenseValidationError;
    }

}
