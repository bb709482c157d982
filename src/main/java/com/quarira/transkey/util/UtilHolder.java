/*
 * Holds the one SecureRandomUtil, built when this class first initializes.
 */
package com.quarira.transkey.util;

class UtilHolder {
    public static final SecureRandomUtil instance = new SecureRandomUtil(); 

    private UtilHolder() {}
}
