/*
 * An empty class with no fields or methods of its own.
 */
package com.SolsaLia;

public class AppDeepLinkModule {
}
