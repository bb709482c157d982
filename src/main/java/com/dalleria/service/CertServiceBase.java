/*
 * Declares an empty abstract class with no members to inherit.
 */
package com.dalleria.service;

public abstract class CertServiceBase {
}
