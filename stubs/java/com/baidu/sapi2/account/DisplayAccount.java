/*
 * Stand-in for the Baidu account SDK (sapi2): an account shown in the sign-in page's list of
 * earlier accounts. The caller only passes it through, so it holds nothing.
 */
package com.baidu.sapi2.account;

public class DisplayAccount {
}
