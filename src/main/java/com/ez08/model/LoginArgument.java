package com.ez08.model;

/**
 * Event posted when the session has run out and the user must sign in again.
 */
public class LoginArgument {
}
