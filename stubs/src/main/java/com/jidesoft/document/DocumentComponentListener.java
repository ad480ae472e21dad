/*
 * Stand-in for JIDE Docking Framework's DocumentComponentListener (commercial, not served by any
 * registry). The program only keeps these listeners in a registry; it calls no method on them.
 */
package com.jidesoft.document;

import java.util.EventListener;

public interface DocumentComponentListener extends EventListener {
}
