/*
 * Stand-in for the Aliyun live-push SDK's AlivcLivePushStatsInfo (com.alivc.live.pusher): the
 * push statistics snapshot. The app only declares a field of this type.
 */
package com.alivc.live.pusher;

public class AlivcLivePushStatsInfo {
}
