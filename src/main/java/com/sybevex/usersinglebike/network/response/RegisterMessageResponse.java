package com.sybevex.usersinglebike.network.response;

/**
 * 注册的时候返回的相关信息
 */
public class RegisterMessageResponse extends Response {
}
