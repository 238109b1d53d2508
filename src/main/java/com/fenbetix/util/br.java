package com.fenbetix.util;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The class-path resources beside this class. */
public final class br {
    private br() {
    }

    public static URL getResource(String name) {
        return br.class.getResource(name);
    }

    public static Reader getResourceAsReader(String name) {
        return new InputStreamReader(br.class.getResourceAsStream(name), StandardCharsets.ISO_8859_1);
    }
}
