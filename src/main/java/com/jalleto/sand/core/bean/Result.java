/*
 * Wraps a response as a success flag, an error code, a message and a payload. The setters return
 * this, so a whole result can be built in one chained expression. success starts as TRUE, so only
 * a failure has to set it.
 */
package com.jalleto.sand.core.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一响应体
 *
 * @param <T> 数据类型
 */
public class Result<T> {
    /**
     * 是否成功
     */
    private Boolean success = Boolean.TRUE;
    /**
     * 错误码
     */
    private String code;
    /**
     * 提示信息
     */
    private String msg;
    /**
     * 数据
     */
    private T data;

    public Boolean getSuccess() {
        return success;
    }

    public Result<T> setSuccess(Boolean success) {
        this.success = success;
        return this;
    }

    public String getCode() {
        return code;
    }

    public Result<T> setCode(String code) {
        this.code = code;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public Result<T> setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public T getData() {
        return data;
    }

    public Result<T> setData(T data) {
        this.data = data;
        return this;
    }

    /**
     * 转换为视图模型
     *
     * @return
     */
    public Map<String, Object> toMap() {
        // Every key is written even when its value is null, so a fresh Result with data "x" gives
        // {success=true, code=null, msg=null, data=x}.
        Map<String, Object> map = new HashMap<>();
        map.put("success", success);
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        return map;
    }
}
