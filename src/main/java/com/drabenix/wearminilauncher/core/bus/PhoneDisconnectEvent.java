/*
 * Has no fields, so only its type carries meaning to whoever receives it.
 */
package com.drabenix.wearminilauncher.core.bus;

public class PhoneDisconnectEvent {
}
