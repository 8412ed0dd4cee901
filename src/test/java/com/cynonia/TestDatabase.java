package com.cynonia;

import com.cynonia.util.InnPerUnity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

import org.apache.commons.io.FileUtils;

/**
 * Points H2 at a fresh folder under target/ once per test run, before either unit opens, so every
 * run starts from the schema and rows that the db/*.sql scripts give.
 */
public final class TestDatabase {

    public static final File DIR = new File("target/test-db");

    static {
        try {
            FileUtils.deleteDirectory(DIR);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        System.setProperty("h2.baseDir", DIR.getAbsolutePath());
    }

    private TestDatabase() {
    }

    public static void init() {
        // loading the class is enough
    }

    /** Runs one native statement on the unit, with positional parameters. */
    public static void exec(EntityManagerFactory unit, String sql, Object... params) {
        EntityManager em = unit.createEntityManager();
        try {
            em.getTransaction().begin();
            bind(em.createNativeQuery(sql), params).executeUpdate();
            em.getTransaction().commit();
        } finally {
            em.close();
        }
    }

    /** The first column of the first row of a native query on INNCPU, or null. */
    public static Object value(String sql, Object... params) {
        return value(InnPerUnity.getInstance(), sql, params);
    }

    /** The first column of the first row of a native query on the unit, or null. */
    public static Object value(EntityManagerFactory unit, String sql, Object... params) {
        EntityManager em = unit.createEntityManager();
        try {
            List<?> rows = bind(em.createNativeQuery(sql), params).getResultList();
            Object row = rows.isEmpty() ? null : rows.get(0);
            return row instanceof Object[] ? ((Object[]) row)[0] : row;
        } finally {
            em.close();
        }
    }

    public static void exec(String sql, Object... params) {
        exec(InnPerUnity.getInstance(), sql, params);
    }

    private static Query bind(Query query, Object... params) {
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        return query;
    }
}
