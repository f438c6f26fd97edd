package com.ez08.module.auth.model;

/**
 * Picture of a user record (User.picture). User only holds and hands it on.
 */
public class Picture {
}
