package com.ez08.module.zone.net;

/**
 * Retrofit interface kept for trial calls; it declares no calls.
 */
public interface TestApi {
}
