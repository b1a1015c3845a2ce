package com.synevia.prod.model;

/**
 * Element type of a tracker's "userIdNameUsers" list (ResultList).
 */
public class UserIdNameUser {
}
