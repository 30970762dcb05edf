/*
 * Header contract plus a no-more-data setter that returns a boolean.
 */
package com.zhuge;

/**
 * 刷新尾巴
 */


public interface RefreshFooter extends RefreshHeader {

    boolean setNoMoreData(boolean noMoreData);

}
