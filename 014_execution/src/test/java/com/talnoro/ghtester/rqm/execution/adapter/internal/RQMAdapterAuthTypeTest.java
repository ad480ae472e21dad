package com.talnoro.ghtester.rqm.execution.adapter.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghtester.rqm.common.RQMConnection.AuthType;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

/**
 * The authentication type of an adapter comes from the attributes of its {@code <rqm>} element in the agent
 * configuration: {@code authType} wins, {@code kerberos="true"} alone means Kerberos, anything else BASIC.
 */
class RQMAdapterAuthTypeTest {

    private static AuthType authTypeOf(String authType, String kerberos) {
        final Element rqm = new Element("rqm").setAttribute("enabled", "true");
        if (authType != null) {
            rqm.setAttribute("authType", authType);
        }
        if (kerberos != null) {
            rqm.setAttribute("kerberos", kerberos);
        }
        final RQMAdapter adapter = new RQMAdapter();
        adapter.init(rqm);
        return adapter.getAuthType();
    }

    @Test
    void authTypeIsChosenFromTheRqmElement() {
        assertEquals(AuthType.BASIC, authTypeOf(null, null));
        assertEquals(AuthType.KERBEROS, authTypeOf(null, "true"));
        assertEquals(AuthType.SSLCERT, authTypeOf("sslcert", "true"));
        assertEquals(AuthType.BASIC, authTypeOf("password", "true"));
    }
}
