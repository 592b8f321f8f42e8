package com.TeldeRia.sip;

/**
 * What the phone plays while a call is followed live: first the ringing, then the call itself.
 */
public interface AudioStrategy {

    void start();

    void end();
}
