/*
 * Empty final class with no fields or methods, so instances carry no state.
 */
package com.talredor.urlshortner.models;

public final class GoogleService {
}
