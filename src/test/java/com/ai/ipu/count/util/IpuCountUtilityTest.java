/*
 * Tests that every IpuCountUtility.error overload throws an IpuCountException, and that
 * getBottomException follows a cause chain to its end.
 */
package com.ai.ipu.count.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class IpuCountUtilityTest {

    @Test
    public void everyErrorOverloadThrowsAnIpuCountException() {
        IllegalStateException cause = new IllegalStateException("cause");
        // A plain exception is wrapped, so it comes back as the cause.
        assertSame(cause, assertThrows(IpuCountException.class, () -> IpuCountUtility.error(cause)).getCause());
        IpuCountException countException = new IpuCountException("own");
        // An IpuCountException passed in is thrown itself, not wrapped.
        assertSame(countException, assertThrows(IpuCountException.class, () -> IpuCountUtility.error(countException)));

        IpuCountException withMessage = assertThrows(IpuCountException.class, () -> IpuCountUtility.error("failed", cause));
        assertEquals("failed", withMessage.getMessage());
        assertSame(cause, withMessage.getCause());
        assertEquals("failed", assertThrows(IpuCountException.class, () -> IpuCountUtility.error("failed")).getMessage());

        // With two strings, the second becomes the error code rather than a cause.
        IpuCountException withCode = assertThrows(IpuCountException.class, () -> IpuCountUtility.error("failed", "E01"));
        assertEquals("failed", withCode.getMessage());
        assertEquals("E01", withCode.getCode());
    }

    @Test
    public void getBottomExceptionGivesTheRootCause() {
        Exception root = new Exception("root");
        // Two wrappers deep: the walk passes RuntimeException and IllegalStateException and stops
        // at root.
        assertSame(root, IpuCountUtility.getBottomException(new RuntimeException(new IllegalStateException(root))));
        // An exception without a cause is its own bottom, and null gives null.
        assertSame(root, IpuCountUtility.getBottomException(root));
        assertNull(IpuCountUtility.getBottomException(null));
    }
}
