/*
 * Callback given a position and a type code, both boxed Integers.
 */
package com.SolsaLia.components;

public interface OnLongClickListener {
    void onLongClick(Integer position, Integer type);
}
