package com.example.mbuild;

/**
 * Values that differ between build variants.
 */
public class BuildVariantPro {

    /**
     * Extension of the add-on file this variant bundles as the asset mmod.
     */
    public static String getFileType1() {
        return "mcaddon";
    }
}
