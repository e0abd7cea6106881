package com.ai.ipu.count.util;

/**
 * IpuCount 常量
 */
public class IpuCountConstant {
    /** 配置文件编码 */
    public static final String UTF_8 = "UTF-8";
    /** 缓存文件的行分隔符, 一个字符 */
    public static final String LINE_SEPARATOR = "\n";
}
