/*
 * Plain Node subclass used as a grouping container; it adds no behaviour of its own.
 */
package com.renrifen.watchface.layers;

import com.renrifen.watchface.nodes.Node;

/** A container node; its position moves its local origin (no anchor offset). */
public class Layer extends Node {
    public Layer() {
    }
}
