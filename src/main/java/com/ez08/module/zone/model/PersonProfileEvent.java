package com.ez08.module.zone.model;

/**
 * Posted after the user's profile changed, so profile screens reload. Carries no data.
 */
public class PersonProfileEvent {
}
