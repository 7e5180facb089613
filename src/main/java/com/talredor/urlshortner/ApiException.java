/*
 * Checked exception that carries only a caller-supplied message.
 */
package com.talredor.urlshortner;

public final class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
