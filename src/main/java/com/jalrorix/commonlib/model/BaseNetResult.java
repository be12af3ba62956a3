/*
 * Fields are public and named after the reply's JSON keys.
 */
package com.jalrorix.commonlib.model;

/**
 * 服务器的通用应答：{"retcode": "SUCC", "description": "..."}
 */
public class BaseNetResult {
    public String retcode;
    public String description;
}
