/*
 * Holds one unchangeable set of Amazon EC2 connection settings: the access key id, the secret key
 * in encrypted form, and the idle time-to-live in minutes. It reports the shared Amazon type
 * descriptor and offers a static check for whether a host address is in the EC2 subnet.
 */
package com.talnoro.ghTester.cloud.amazon;

import com.talnoro.ghTester.cloud.api.CloudModel;
import com.talnoro.ghTester.cloud.api.CloudTypeDescriptor;

/**
 * A model for the Amazon specific connection details.
 */
public class AmazonModel implements CloudModel {
    public static final int DEFAULT_IDLE_TTL_MINUTES = 60;
    public static final String EC2_ZONE_SUBNET = "172.16.0";
	public static final String EC2_ZONE_DISPLAY_NAME = "Amazon EC2";
	public static final String LABEL_AMI_ID = "AMI ID";
	public static final String PROPERTY_AMI_ID = "amiId";
    
    private final String m_encryptedSecretKey;
    private final String m_keyId;
    /**
     * The serializer loads zero when the attribute is absent, and it leaves zero unsaved.
     */
    private final int m_idleTTLMinutes;

    public AmazonModel(String keyId, String encryptedSecretKey, int idleTTLMinutes) {
        m_keyId = keyId;
        m_encryptedSecretKey = encryptedSecretKey;
        m_idleTTLMinutes = idleTTLMinutes;
    }

    public String getEncryptedSecretKey() {
        return m_encryptedSecretKey;
    }

    @Override
    public CloudTypeDescriptor getTypeDescriptor() {
        return AmazonTypeDesciptor.getInstance();
    }

    public String getKeyId() {
        return m_keyId;
    }
    
    public int getIdleTTLMinutes() {
    	return m_idleTTLMinutes;
    }
    
	public static boolean isIPAddressEC2(String hostAddress) {

		if (hostAddress != null && hostAddress.startsWith(EC2_ZONE_SUBNET + ".")) {
			return true;
		}
		return false;
	}
   
    
}
