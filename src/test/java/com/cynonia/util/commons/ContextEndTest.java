/*
 * Checks that ending the web context with SessionListener.contextDestroyed stops the panel thread
 * and closes both shared EntityManagerFactory instances. Because it closes shared state, it is
 * meant to run after the other classes.
 */
package com.cynonia.util.commons;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cynonia.TestServer;
import com.cynonia.util.HikUnity;
import com.cynonia.util.InnPerUnity;
import com.cynonia.util.servlets.PanelServlet;

import javax.persistence.EntityManagerFactory;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Runs after every other test class: the end of the context closes what the others share. */
@Order(Integer.MAX_VALUE)
class ContextEndTest {

    @Test
    void contextEndStopsThePanelAndClosesBothUnits() throws Exception {
        // Starting the server makes sure the panel thread is running and both units are open
        // before the context ends.
        TestServer.start();
        // The factories are held before the call so the isOpen checks test the same instances that
        // contextDestroyed is expected to close.
        EntityManagerFactory inncpu = InnPerUnity.getInstance();
        EntityManagerFactory hikvision = HikUnity.getInstance();
        assertNotNull(PanelServlet.panelThread);
        // A null event is passed; in this test the listener does not read it.
        new SessionListener().contextDestroyed(null);
        assertNull(PanelServlet.panelThread);
        assertFalse(inncpu.isOpen());
        assertFalse(hikvision.isOpen());
    }
}
