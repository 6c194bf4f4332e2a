package com.peldafen.userpayment;

import java.util.List;

/**
 * An account as the script needs it: its id and the login types bound to it.
 */
public class UserInfoResult {
    long gameAccountId;
    List<String> loginTypes;
}
