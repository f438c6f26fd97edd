package com.ez08.module.zone.view;

/**
 * Posted after a comment was sent or deleted, so comment lists reload. Carries no data.
 */
public class CommentEvent {
}
