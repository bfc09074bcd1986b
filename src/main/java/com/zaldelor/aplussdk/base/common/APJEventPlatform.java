/*
 * Names the analytics services an event can be sent to.
 */
package com.zaldelor.aplussdk.base.common;

public enum APJEventPlatform {
    SegmentEvent,
    AppsflyerEvent,
    FirebaseEvent,
    ThinkingDataEvent,
    SingularEvent
}
