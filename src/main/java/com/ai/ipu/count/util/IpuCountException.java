/*
 * Unchecked exception for library failures. Only the message-and-code constructor sets code, so
 * getCode returns null for every other constructor.
 */
package com.ai.ipu.count.util;

/**
 * IpuCount 异常
 */
public class IpuCountException extends RuntimeException {
    private String code;

    public IpuCountException(Throwable cause) {
        super(cause);
    }

    public IpuCountException(String message, Throwable cause) {
        super(message, cause);
    }

    public IpuCountException(String message) {
        super(message);
    }

    public IpuCountException(String message, String code) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
