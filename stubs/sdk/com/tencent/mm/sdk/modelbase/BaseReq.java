// Stand-in for the WeChat SDK's BaseReq: the type of every request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here; the SDK's class carries a transaction string and abstract getType and checkArgs.
 */
public abstract class BaseReq {
}
