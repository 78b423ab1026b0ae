/*
 * Single-method callback that passes a node of type T to onClick.
 */
package com.renrifen.watchface.events;

public interface TouchEventListener<T> {
    void onClick(T node);
}
