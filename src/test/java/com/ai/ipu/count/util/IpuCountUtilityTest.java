package com.ai.ipu.count.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class IpuCountUtilityTest {

    private static IpuCountException thrownBy(Runnable call) {
        try {
            call.run();
        } catch (IpuCountException e) {
            return e;
        }
        fail("no IpuCountException");
        return null;
    }

    @Test
    public void everyErrorOverloadThrowsAnIpuCountException() {
        IllegalStateException cause = new IllegalStateException("cause");
        assertSame(cause, thrownBy(() -> IpuCountUtility.error(cause)).getCause());
        IpuCountException countException = new IpuCountException("own");
        assertSame(countException, thrownBy(() -> IpuCountUtility.error(countException)));

        IpuCountException withMessage = thrownBy(() -> IpuCountUtility.error("failed", cause));
        assertEquals("failed", withMessage.getMessage());
        assertSame(cause, withMessage.getCause());
        assertEquals("failed", thrownBy(() -> IpuCountUtility.error("failed")).getMessage());

        IpuCountException withCode = thrownBy(() -> IpuCountUtility.error("failed", "E01"));
        assertEquals("failed", withCode.getMessage());
        assertEquals("E01", withCode.getCode());
    }

    @Test
    public void getBottomExceptionGivesTheRootCause() {
        Exception root = new Exception("root");
        assertSame(root, IpuCountUtility.getBottomException(new RuntimeException(new IllegalStateException(root))));
        assertSame(root, IpuCountUtility.getBottomException(root));
        assertNull(IpuCountUtility.getBottomException(null));
    }
}
