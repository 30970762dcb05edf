/*
 * Joins the content-initialized and content-changed callbacks into one listener type.
 */
package com.zhuge;

public interface ContentLifecycleListener extends ContentInitListener, ContentChangeListener {


}
