/*
 * Unchecked exception with no message or fields, recognised only by its type.
 */
package com.lanmeto.music2gather.exception;

public class NoWeChatInstalledException extends RuntimeException {
}
