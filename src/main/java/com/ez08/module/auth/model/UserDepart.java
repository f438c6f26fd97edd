package com.ez08.module.auth.model;

/**
 * Department of a user record (User.field_userdepart). User only holds and hands it on.
 */
public class UserDepart {
}
