/*
 * Stand-in for PropertiesHelper of the maker's basic library, which is not served here.
 * Written from its caller in this project: Properties loaded from a stream.
 */
package com.ai.ipu.basic.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesHelper extends Properties {

    /** A null stream (no such resource) leaves the properties empty. */
    public PropertiesHelper(InputStream in) throws IOException {
        if (in != null) {
            try {
                load(in);
            } finally {
                in.close();
            }
        }
    }
}
