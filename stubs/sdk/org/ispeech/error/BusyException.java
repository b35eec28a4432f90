package org.ispeech.error;

/** Stand-in for the speech SDK's exception of this name (see org.ispeech.SpeechSynthesis). */
public class BusyException extends Exception {
}
