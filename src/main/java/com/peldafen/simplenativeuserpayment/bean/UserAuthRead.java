package com.peldafen.simplenativeuserpayment.bean;

/**
 * Body of a session check; the token itself goes in the header.
 */
public class UserAuthRead {
}
