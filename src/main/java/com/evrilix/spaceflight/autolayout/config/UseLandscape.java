/*
 * Declares no members, so it serves only as a type that classes can implement.
 */
package com.evrilix.spaceflight.autolayout.config;

public interface UseLandscape {
}
