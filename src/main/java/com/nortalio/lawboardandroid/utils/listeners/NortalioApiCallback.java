/*
 * Groups the two callback shapes that API calls use, one for success with typed data and one for
 * failure with a message.
 */
package com.nortalio.lawboardandroid.utils.listeners;

/**
 * Api 请求的回调
 * @param <T> 回调返回的数据类型
 */
public class NortalioApiCallback<T>{

    public interface SuccessListener<T>{
        void onSuccess(T data);
    }

    public interface FailListener {
        void onFail(String errorMsg);
    }
}
