// Stand-in for the Adjust SDK: the install attribution (never received without the Adjust server).
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
}
