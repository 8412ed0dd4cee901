package com.cynonia.util;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Holds one shared EntityManagerFactory for the "HIKVISION" unit, the twin of InnPerUnity.
 * getInstance() rebuilds it if it was never created or has been closed.
 */
public final class HikUnity {
    
    private static EntityManagerFactory MANAGER = null;

    public static EntityManagerFactory getInstance() {
        if (MANAGER == null || !MANAGER.isOpen()) {
            MANAGER = Persistence.createEntityManagerFactory("HIKVISION");
        }
        return MANAGER;
    }

    public static void closeConnection() {
        if (MANAGER != null && MANAGER.isOpen()) {
            MANAGER.close();
        }
    }
}
