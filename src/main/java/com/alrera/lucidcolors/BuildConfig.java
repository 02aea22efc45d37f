package com.alrera.lucidcolors;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
