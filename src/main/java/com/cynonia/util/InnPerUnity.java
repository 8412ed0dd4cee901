/*
 * Holds one shared EntityManagerFactory for the persistence unit INNCPU, created on first use and
 * rebuilt by getInstance once closeConnection or anything else has closed it.
 */
package com.cynonia.util;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public final class InnPerUnity {
    
    private static EntityManagerFactory MANAGER = null;

    public static EntityManagerFactory getInstance() {
        if (MANAGER != null && !MANAGER.isOpen()) {
            MANAGER = Persistence.createEntityManagerFactory("INNCPU");
        }
        if (MANAGER == null) {
            MANAGER = Persistence.createEntityManagerFactory("INNCPU");
        }
        return MANAGER;
    }

    public static void closeConnection() {
        if (MANAGER != null && MANAGER.isOpen()) {
            MANAGER.close();
        }
    }
}
