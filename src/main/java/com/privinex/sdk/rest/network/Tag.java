/*
 * Declares an empty marker interface with no methods.
 */
package com.privinex.sdk.rest.network;

public interface Tag { }
