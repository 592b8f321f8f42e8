package com.TeldeRia.entities;

import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.ListenObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.SendPrankObject;

import java.io.Serializable;
import java.util.UUID;

/**
 * One prank call sent from this device. It is created before the call is sent, so the key is a
 * local id, not the server's prankcall_id. The send state arrives later as a SendPrankObject and
 * the recording's details as a ListenObject. Two calls are equal when their keys are.
 */
public class PrankCall implements Serializable {

    private final String key;
    private final boolean record;
    private SendPrankObject sendPrankObject;
    private ListenObject listenObject;
    private boolean videoShown;

    public PrankCall(boolean record) {
        this.key = UUID.randomUUID().toString();
        this.record = record;
    }

    public String getKey() {
        return key;
    }

    public boolean isRecord() {
        return record;
    }

    public SendPrankObject getSendPrankObject() {
        return sendPrankObject;
    }

    public void setSendPrankObject(SendPrankObject sendPrankObject) {
        this.sendPrankObject = sendPrankObject;
    }

    public ListenObject getListenObject() {
        return listenObject;
    }

    public void setListenObject(ListenObject listenObject) {
        this.listenObject = listenObject;
    }

    public boolean isVideoShown() {
        return videoShown;
    }

    public void setVideoShown(boolean videoShown) {
        this.videoShown = videoShown;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PrankCall && key.equals(((PrankCall) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
