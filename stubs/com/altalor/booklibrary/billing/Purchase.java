/*
 * Stand-in for the billing helper's purchase record (see IabHelper); the stand-in never makes one.
 */
package com.altalor.booklibrary.billing;

public class Purchase {
}
