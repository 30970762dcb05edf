/*
 * Marker subtype of RefreshHeader with no members of its own, used as the header type by
 * HeaderCreator and RefreshMonitor.
 */
package com.zhuge;

public interface PassiveRefreshHeader extends RefreshHeader {

}
