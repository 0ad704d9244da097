/*
 * Holds one mutable static flag, DEBUG_VERSION, which starts out false.
 */
package ir.solreza.rightel.util;

public class BuildVars {

    public static boolean DEBUG_VERSION = false;
}
