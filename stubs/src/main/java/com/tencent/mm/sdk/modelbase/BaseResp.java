/*
 * Stand-in for the old WeChat SDK's response base class (com.tencent.mm.sdk is not served).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
