package com.ez08.module.auth.model;

/**
 * Company of a user record (User.field_company). User only holds and hands it on.
 */
public class UserCompany {
}
