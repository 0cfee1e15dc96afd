/*
 * Tests under Robolectric that Session's logo reads as empty before any is set, and that a set
 * logo is kept across Session instances.
 */
package com.miravex.infocamp.Libraries;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void keepsTheLogoAndReadsEmptyBeforeOne() {
        assertEquals("", new Session(RuntimeEnvironment.getApplication()).getlogo());
        // A throwaway instance writes the logo, so the next check passes only if the logo outlives
        // that instance.
        new Session(RuntimeEnvironment.getApplication()).setlogo("https://northfield.campus-portal.example/logo.png");
        assertEquals("https://northfield.campus-portal.example/logo.png", new Session(RuntimeEnvironment.getApplication()).getlogo());
    }
}
