// Stand-in for the in-house utility OutValue: a mutable holder, so a callback can change a value its creator reads.
package com.russainUtil;

public class OutValue<T> {
    public T value;

    public OutValue(T value) {
        this.value = value;
    }
}
