/*
 * Stand-in for the old WeChat SDK's command constants (com.tencent.mm.sdk is not served).
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
