/*
 * Checked parse error whose message reads "fileName:line: message".
 */
package com.fenbetix.util;

public class MibParseException extends Exception {
    public MibParseException(String fileName, int line, String message) {
        super(fileName + ":" + line + ": " + message);
    }
}
