/*
 * Stand-in for the iSpeech cloud text-to-speech SDK (not served here): thrown when the API key is refused.
 */
package org.ispeech.error;

public class InvalidApiKeyException extends Exception {
}
