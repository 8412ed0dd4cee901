/*
 * Checks that a licence path that does not exist yields eight defaults without throwing: an empty
 * string, an empty list, nulls and zeros.
 */
package com.cynonia.util.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class GetInitFileInformationTest {

    @Test
    void missingLicenceFileGivesEmptyDefaults() throws Exception {
        ArrayList info = GetInitFileInformation.getLicenseInformation("target/no-such-dir/inn_act");
        assertEquals(Arrays.asList("", new ArrayList<>(), 0, null, null, 0, 0, 0), info);
    }
}
