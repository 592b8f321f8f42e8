// Stand-in for the Tapjoy SDK: a purchase or reward action asked for by placement content (the stand-in never makes one).
package com.tapjoy;

public interface TJActionRequest {
}
