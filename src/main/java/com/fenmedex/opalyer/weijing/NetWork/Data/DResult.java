/*
 * Holds the reply fields behind getters only; isSuccess compares status with 1, so any other
 * value, including the default 0, counts as failure.
 */
package com.fenmedex.opalyer.weijing.NetWork.Data;

/**
 * The server's reply envelope {"status":int,"msg":String,"data":...}; status 1 is success.
 */
public class DResult<T> {
    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return status == 1;
    }
}
