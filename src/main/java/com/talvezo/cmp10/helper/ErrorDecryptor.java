/*
 * Declares a helper class that has no fields or methods yet.
 */
package com.talvezo.cmp10.helper;

public class ErrorDecryptor {
}
