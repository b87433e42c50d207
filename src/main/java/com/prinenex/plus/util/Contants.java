/*
 * Holds the package name string and a fixed off debug flag.
 */
package com.prinenex.plus.util;

public class Contants {
    public static final String PACKAGE_NAME = "com.prinenex.insales";
    public static final boolean DEBUG = false;
}
