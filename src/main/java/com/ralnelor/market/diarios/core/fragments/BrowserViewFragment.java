/*
 * Declares an empty class with no fields or methods.
 */
package com.ralnelor.market.diarios.core.fragments;

public class BrowserViewFragment {
}
