/*
 * Has no fields or methods, so any JSON object maps to it and nothing from it is kept.
 */
package com.SolsaLia.models;

public class Empty {

}
