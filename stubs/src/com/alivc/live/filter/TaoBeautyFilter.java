/*
 * Stand-in for the Aliyun live-push SDK's beauty filter (com.alivc.live.filter). The app only
 * declares a field of this type.
 */
package com.alivc.live.filter;

public class TaoBeautyFilter {
}
