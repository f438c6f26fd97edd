package com.ez08.module.zone.model;

/**
 * Posted after a node was deleted, so lists reload. Carries no data.
 */
public class DeleteNodeEvent {
}
