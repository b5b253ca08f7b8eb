/*
 * Stand-in for the old WeChat SDK's request base class (com.tencent.mm.sdk is not served).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
