package com.ez08.module.zone.model;

import java.util.List;

/**
 * User card as the user-info request delivers it: the company and the departments.
 */
public class GroupUserInfoModel {

    public String company;

    public List<String> Userdepart;
}
