/*
 * Stand-in for Tapjoy's action request (com.tapjoy), handed to purchase and reward requests; the
 * stand-in makes none.
 */
package com.tapjoy;

public interface TJActionRequest {
}
