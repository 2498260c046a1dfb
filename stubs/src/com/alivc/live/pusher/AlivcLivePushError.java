/*
 * Stand-in for the Aliyun live-push SDK's AlivcLivePushError (com.alivc.live.pusher): an error
 * code with its message; ALIVC_COMMON_RETURN_SUCCESS means "no error".
 */
package com.alivc.live.pusher;

public class AlivcLivePushError {
    public static final AlivcLivePushError ALIVC_COMMON_RETURN_SUCCESS = new AlivcLivePushError(0, "success");

    private final int code;
    private final String msg;

    public AlivcLivePushError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "code:" + code + ", msg:" + msg;
    }
}
