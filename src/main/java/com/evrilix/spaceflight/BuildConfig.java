package com.evrilix.spaceflight;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
