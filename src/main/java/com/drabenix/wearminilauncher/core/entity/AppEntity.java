/*
 * Makes the common AppEntity available under the core package, adding no fields or methods.
 */
package com.drabenix.wearminilauncher.core.entity;

public class AppEntity extends com.drabenix.wearminilauncher.common.entity.AppEntity {
}
