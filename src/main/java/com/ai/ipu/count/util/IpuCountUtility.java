package com.ai.ipu.count.util;

/**
 * IpuCount 工具类
 */
public class IpuCountUtility {

    /**
     * 抛出异常
     * 
     * @param e 异常信息
     */
    public static void error(Throwable e) {
        // Every error overload always throws, so code after a call is never reached. An
        // IpuCountException is rethrown unchanged so it is not wrapped twice.
        if (e instanceof IpuCountException) {
            throw (IpuCountException) e;
        } else {
            throw new IpuCountException(e);
        }
    }
    
    /**
     * 抛出异常
     * 
     * @param s 异常信息
     * @param e 异常信息
     */
    public static void error(String s, Throwable e) {
        throw new IpuCountException(s, e);
    }
    
    /**
     * 抛出异常
     * 
     * @param s 异常内容
     */
    public static void error(String s) {
        throw new IpuCountException(s);
    }
    
    /**
     * 抛出异常
     * @param s 异常内容
     * @param c code
     */
    public static void error(String s,String c) {
    	throw new IpuCountException(s,c);
    }
    

    /**
     * 获取最底层的异常
     * 
     * @param e 异常信息
     * @return 最底层的异常
     */
    public static Throwable getBottomException(Throwable e) {
        // A null argument gives a null result.
        if (e == null) {
            return null;
        }
        Throwable last = e;
        // This follows causes to the end of the chain. For A caused by B caused by C, it returns
        // C.
        while (last.getCause() != null) {
            last = last.getCause();
        }
        return last;
    }
}
