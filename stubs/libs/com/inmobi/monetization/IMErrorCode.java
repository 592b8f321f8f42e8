// Stand-in for the InMobi 4.x SDK: why a native ad request failed.
package com.inmobi.monetization;

public enum IMErrorCode {
    NO_FILL
}
