/*
 * Implementations read the raw stream themselves and decide its format.
 */
package com.aldevex.http;

import java.io.InputStream;

/**
 * Turns the body of a server response into the value the caller asked for.
 */
public interface ResponseParser<T> {
    T parse(InputStream stream);
}
