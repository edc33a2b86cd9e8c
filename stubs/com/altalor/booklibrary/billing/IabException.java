/*
 * Stand-in for the billing helper's exception (see IabHelper); the stand-in never throws it.
 */
package com.altalor.booklibrary.billing;

public class IabException extends Exception {
}
