/*
 * Opens class-path resources relative to this class's package, as URLs or as readers.
 */
package com.fenbetix.util;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The class-path resources beside this class. */
public final class Resources {
    private Resources() {
    }

    public static URL getResource(String name) {
        return Resources.class.getResource(name);
    }

    public static Reader getResourceAsReader(String name) {
        // ISO-8859-1 matches MibLoader.load: one char per byte.
        return new InputStreamReader(Resources.class.getResourceAsStream(name), StandardCharsets.ISO_8859_1);
    }
}
