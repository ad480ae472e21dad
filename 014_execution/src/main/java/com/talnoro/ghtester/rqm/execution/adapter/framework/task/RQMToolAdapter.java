package com.talnoro.ghtester.rqm.execution.adapter.framework.task;

import com.talnoro.ghtester.rqm.common.AbstractRQMResource;
import com.talnoro.ghtester.rqm.common.RQMConnection;
import com.talnoro.ghtester.rqm.common.RQMResource;
import com.talnoro.ghtester.rqm.common.RQMResourceState;
import com.talnoro.ghtester.rqm.common.util.XomUtils;
import com.talnoro.ghtester.rqm.execution.adapter.framework.AdapterCapability;
import com.talnoro.ghtester.rqm.execution.adapter.framework.AdapterDescriptor;
import com.talnoro.ghtester.rqm.execution.adapter.framework.AdapterState;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;

/**
 * Describes this adapter to the server as a tooladapter XML document. The document is built once,
 * in the constructor, and writeData writes it out.
 */
public class RQMToolAdapter extends AbstractRQMResource {

    /** XML document for this adapter */
    private Document document;

    /** Details of the adapter to create a tool adapter for / from */
    private final AdapterDescriptor adapterDescriptor;
    /** Details of the RQM server */
    private final RQMConnection connectionDetails;


    /**
     * Create a new Tool Adapter
     *
     * @param feedUrl the path of the resource
     * @param adapterDescriptor collation of the details of the adapter that we want to describe
     * @param conDetails details of the RQM server connection
     * @throws UnknownHostException
     * @throws SocketException
     */
    public RQMToolAdapter(String feedUrl,
                          AdapterDescriptor adapterDescriptor,
                          RQMConnection conDetails) throws UnknownHostException, SocketException {
        super(feedUrl, RQMResourceState.NEW);
        this.adapterDescriptor = adapterDescriptor;
        this.connectionDetails = conDetails;
        // The document is built only after both fields are set, because createAdapterXML reads
        // them. The host lookups inside it make construction fail with UnknownHostException or
        // SocketException.
        createAdapterXML();
    }


    /**
     * Create the adapter XML
     *
     * @throws SocketException
     * @throws UnknownHostException
     */
    private void createAdapterXML() throws UnknownHostException, SocketException {
        Element root = new Element("tooladapter", RQMResource.QUALITY_MANAGER.getUri());
        document = new Document(root);

        root.appendChild(XomUtils.createSimpleChild("identifier", RQMResource.DUBLIN_CORE.getUri(), adapterDescriptor.getId()));
        root.appendChild(XomUtils.createSimpleChild("title", RQMResource.DUBLIN_CORE.getUri(), adapterDescriptor.getName()));
        root.appendChild(XomUtils.createSimpleChild("description", RQMResource.DUBLIN_CORE.getUri(), adapterDescriptor.getDescription()));

        // use the authenticated user name, or the local user name when there isn't one
        root.appendChild(XomUtils.createSimpleChild("creator", RQMResource.DUBLIN_CORE.getUri(),
                         connectionDetails.getAuthType() == RQMConnection.AuthType.BASIC ? connectionDetails.getUser() : System.getProperty("user.name")));

        root.appendChild(XomUtils.createSimpleChild("type", RQMResource.QMADAPTER_NAMESPACE.getUri(), adapterDescriptor.getType()));

        // milliseconds between polls
        long ms = TimeUnit.MILLISECONDS.convert(adapterDescriptor.getPollingPeriod(), adapterDescriptor.getPollingTimeUnit());
        // TimeUnit converts the polling period to milliseconds. For example, 5 SECONDS gives
        // "5000" and 1500 MICROSECONDS truncates to "1". An overflowing value saturates at
        // Long.MAX_VALUE.
        root.appendChild(XomUtils.createSimpleChild("pollinginterval", RQMResource.QMADAPTER_NAMESPACE.getUri(), String.valueOf(ms)));

        // The state is always AVAILABLE and the only capability is EXECUTE, whatever the
        // descriptor holds.
        root.appendChild(XomUtils.createSimpleChild("state", RQMResource.QMADAPTER_NAMESPACE.getUri(), AdapterState.AVAILABLE.name()));
        root.appendChild(XomUtils.createSimpleChild("capability", RQMResource.QMADAPTER_NAMESPACE.getUri(), AdapterCapability.EXECUTE.name()));

        // One local-host lookup feeds hostname, ipaddress, macaddress and fqdn. It throws
        // UnknownHostException if the local name cannot be resolved.
        InetAddress address = InetAddress.getLocalHost();

        root.appendChild(XomUtils.createSimpleChild("hostname", RQMResource.QMADAPTER_NAMESPACE.getUri(), address.getHostName()));
        root.appendChild(XomUtils.createSimpleChild("ipaddress", RQMResource.QMADAPTER_NAMESPACE.getUri(), address.getHostAddress()));
        // This is an empty string when no interface holds the address or the interface has no
        // hardware address.
        root.appendChild(XomUtils.createSimpleChild("macaddress", RQMResource.QMADAPTER_NAMESPACE.getUri(), getMacAddress(address)));
        // getCanonicalHostName may do a reverse lookup and falls back to the textual IP address.
        root.appendChild(XomUtils.createSimpleChild("fqdn", RQMResource.QMADAPTER_NAMESPACE.getUri(), address.getCanonicalHostName()));
    }


    /**
     * Get the mac address of the network interface bound to the given address.
     *
     * @param address IP address that we want the Mac address for - it MUST be the local host
     * @return The mac address, or an empty string if none is found
     * @throws SocketException
     */
    private String getMacAddress(InetAddress address) throws SocketException {

        // find interface with associated ip address
        NetworkInterface ni = NetworkInterface.getByInetAddress(address);

        // get the mac address (as an array of bytes
        if (ni != null) {
            // This is null when the interface has no hardware address, for example a loopback
            // interface, or when access is denied.
            byte[] macAddress = ni.getHardwareAddress();

            if (macAddress != null) {
                // transition it into human readable of hex with - characters
                StringBuilder hexValue = new StringBuilder();
                for (int i = 0; i < macAddress.length; i++) {
                    // Masking with 0xFF stops a negative byte from sign-extending, so (byte)0xFF
                    // gives "ff" rather than "ffffffff".
                    String hex = Integer.toHexString(0xFF & macAddress[i]);

                    // bytes are 8 bit - need 2 hex characters to be used
                    if (hex.length() == 1) {
                        // Pads to two digits, so 0x0A gives "0a". The bytes {0x00, 0x1A, 0xFF}
                        // give "00-1a-ff", in lower case.
                        hexValue.append('0');
                    }
                    hexValue.append(hex);
                    // hyphen separator if not last
                    if (i != macAddress.length - 1) {
                        hexValue.append("-");
                    }
                }
                return hexValue.toString();
            }
        }

        return "";
    }

	/**
	 * Serializes the document as it stands. The stream is not closed here; that is left to the
	 * caller.
	 */
	public void writeData(OutputStream baos) throws IOException {
        Serializer serialiser = new Serializer(baos);
        serialiser.write(document);
	}

}
