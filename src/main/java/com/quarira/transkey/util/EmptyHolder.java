/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.quarira.transkey.util;

class EmptyHolder {}
