package com.ez08.module.zone.model;

/**
 * Posted after a like was set or removed, so like lists reload. Carries no data.
 */
public class PariseEvent {
}
