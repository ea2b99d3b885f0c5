/*
 * Stand-in for the iSpeech cloud text-to-speech SDK (not served here): thrown when there is no network.
 */
package org.ispeech.error;

public class NoNetworkException extends Exception {
}
