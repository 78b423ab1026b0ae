package com.renrifen.watchface.nodes;

/** The root node the Director runs; its space is the whole game area. */
public class Scene extends Node {
}
