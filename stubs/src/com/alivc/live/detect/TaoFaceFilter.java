/*
 * Stand-in for the Aliyun live-push SDK's face-detection filter (com.alivc.live.detect). The app
 * only declares a field of this type.
 */
package com.alivc.live.detect;

public class TaoFaceFilter {
}
