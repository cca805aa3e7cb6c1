// Stand-in for the vivo Push SDK (not served): the error of PushClient.initialize.
package com.vivo.push.util;

public class VivoPushException extends Exception {
}
