package com.cynonia;

import java.io.File;
import java.io.IOException;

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
}
