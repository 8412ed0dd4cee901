/*
 * Checks that both persistence units, the main one and the Hikvision one, start against the test
 * database with their seed rows, and that every named native query declared on their entities
 * runs. run walks each factory's metamodel, runs each query in its own transaction with all
 * parameters bound to "1", rolls it back and collects failures instead of stopping at the first
 * one.
 */
package com.cynonia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynonia.TestDatabase;
import com.cynonia.inncontrol.beans.HkParametro;
import com.cynonia.inncontrol.beans.Parametro;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Parameter;
import javax.persistence.Query;
import javax.persistence.metamodel.EntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PersistenceUnitsTest {

    @BeforeAll
    static void database() {
        // Sets up the test database once so both units can open against it.
        TestDatabase.init();
    }

    @Test
    void bothUnitsStartWithTheirRows() {
        EntityManager em = InnPerUnity.getInstance().createEntityManager();
        EntityManager emHk = HikUnity.getInstance().createEntityManager();
        try {
            Parametro init = (Parametro) em.createNamedQuery("Parametro.findByNombre")
                    .setParameter("nombre", "INIT_CONFIG").getSingleResult();
            // The stored text is "False", capitalized, and the check is exact.
            assertEquals("False", init.getValor());
            HkParametro facePath = (HkParametro) emHk.createNamedQuery("HkParametro.findByName")
                    .setParameter("nombre", "FACE_PATH").getSingleResult();
            assertEquals("data", facePath.getValor());
        } finally {
            em.close();
            emHk.close();
        }
    }

    @Test
    void everyNamedNativeQueryRuns() {
        List<String> failures = new ArrayList<>();
        // Sums the successful runs across both units. ran > 10 guards against a metamodel scan
        // that finds few or no queries and would let the test pass with nothing checked.
        int ran = run(InnPerUnity.getInstance(), failures) + run(HikUnity.getInstance(), failures);
        assertTrue(ran > 10);
        assertEquals(new ArrayList<>(), failures);
    }

    private static int run(EntityManagerFactory factory, List<String> failures) {
        int ran = 0;
        for (EntityType<?> type : factory.getMetamodel().getEntities()) {
            // getAnnotationsByType also returns annotations repeated on one entity, so each query
            // declared there is run.
            for (NamedNativeQuery named : type.getJavaType().getAnnotationsByType(NamedNativeQuery.class)) {
                EntityManager em = factory.createEntityManager();
                // A fresh manager and transaction for each query, always rolled back, so update
                // and delete statements leave no rows changed and one failure does not affect the
                // next query.
                em.getTransaction().begin();
                try {
                    Query query = em.createNamedQuery(named.name());
                    for (Parameter<?> parameter : query.getParameters()) {
                        if (parameter.getName() != null) {
                            // Each parameter, named or positional, gets the string "1"; the query
                            // only needs to execute, not return anything in particular.
                            query.setParameter(parameter.getName(), "1");
                        } else {
                            query.setParameter(parameter.getPosition(), "1");
                        }
                    }
                    // The SQL text decides the call: anything that does not start with "select"
                    // after trimming and lowercasing goes to executeUpdate.
                    if (named.query().trim().toLowerCase().startsWith("select")) {
                        query.getResultList();
                    } else {
                        query.executeUpdate();
                    }
                    ran++;
                } catch (RuntimeException ex) {
                    // Records the name, the message and the cause's message, so the final
                    // comparison to an empty list shows every failing query at once.
                    failures.add(named.name() + ": " + ex.getMessage() + " / " + (ex.getCause() != null ? ex.getCause().getMessage() : ""));
                } finally {
                    em.getTransaction().rollback();
                    em.close();
                }
            }
        }
        return ran;
    }
}
