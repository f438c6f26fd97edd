/*
 * An empty type with no fields or methods, so its instances differ only by class.
 */
package com.zs.app.entity;

public class HeTongEvent {
}
