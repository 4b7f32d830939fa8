package com.jalleto.sand.core.exception;

/**
 * 系统中的异常编码
 *
 */
public interface ExceptionCode {
    /**
     * 未认证
     */
    String NO_AUTHENTICATION = "2018020801";
    /**
     * 空对象
     */
    String NULL_OBJECT = "2018020804";
    /**
     * 错误的参数
     */
    String NOT_RIGHT_PARAMETER = "2018020805";
    /**
     * 未知异常
     */
    String UNKNOWN_EXCEPTION = "2018040906";
    /**
     * 找不到访问的地址，404
     */
    String NOT_FOUND = "2018040907";
    /**
     * 编码异常
     */
    String UN_SUPPORTED_ENCODING_EXCEPTION = "2019010408";
    /**
     * 未知请求参数错误，500
     */
    String _500_ = "2019010403";
    /**
     * 系统登录异常
     */
    String LOGIN_ERROR = "2019021609";
    /**
     * 文件操作异常
     */
    String FILE_ERROR = "2019080210";
    /**
     * SQL异常
     */
    String SQL_ERROR = "2019080211";
}
