/*
 * Event with no data; only its type carries meaning.
 */
package com.jalrorix.commonlib.event;

public class ExitEvent {
}
