/*
 * Empty class: declares no fields or methods and holds no state.
 */
package com.SolsaLia;

public class MixPanelHelper {}
