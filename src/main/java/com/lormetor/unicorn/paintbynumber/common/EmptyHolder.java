/*
 * Class with no members, holding no state or behavior.
 */
package com.lormetor.unicorn.paintbynumber.common;

public class EmptyHolder {
}
