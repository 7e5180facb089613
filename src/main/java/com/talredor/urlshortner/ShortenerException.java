/*
 * Checked exception with no message or fields of its own.
 */
package com.talredor.urlshortner;

public final class ShortenerException extends Exception {
}
