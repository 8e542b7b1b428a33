package com.miletor.diagrafo;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
