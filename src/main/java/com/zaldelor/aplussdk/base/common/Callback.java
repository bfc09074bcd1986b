/*
 * A generic single-method callback that hands one value of type T to its receiver.
 */
package com.zaldelor.aplussdk.base.common;

public interface Callback<T> {
    void callback(T t);
}
