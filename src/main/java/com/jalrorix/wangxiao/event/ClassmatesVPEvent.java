/*
 * An empty class with no fields, so an instance carries only its type.
 */
package com.jalrorix.wangxiao.event;

public class ClassmatesVPEvent {
}
