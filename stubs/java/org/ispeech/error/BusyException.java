/*
 * Stand-in for the iSpeech cloud text-to-speech SDK (not served here): thrown when the speech service is busy.
 */
package org.ispeech.error;

public class BusyException extends Exception {
}
