package com.sybevex.usersinglebike.event;

/**
 * 事件类，其他事件要继承这个类
 */

public class Event {
}
