package com.ai.ipu.count.example;

/**
 * The example's own class, counted by its assets/count-config.xml.
 */
public class Greeter {

    public String greet(String name) {
        return "hello " + name;
    }

    public String fail(String name) {
        throw new IllegalStateException("no greeting for " + name);
    }
}
