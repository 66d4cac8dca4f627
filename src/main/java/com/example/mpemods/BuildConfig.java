package com.example.mpemods;

/** 
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  
  public static final String APPLICATION_ID = "minecraft.mk.mods.k";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "k_thanos";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "2.2.7";
  // Fields from build type: release
  public static final boolean DEBUG = false;
}
