package com.ez08.module.zone.model;

/**
 * Reply of the follow-state request: state tells whether the user is followed, rid names the
 * follow relation (needed to unfollow) when state is true.
 */
public class FollowStateModel {

    public boolean state;

    public String rid;
}
