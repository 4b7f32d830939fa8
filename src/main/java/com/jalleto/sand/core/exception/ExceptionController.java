/*
 * Serves the container's error path and turns an uncaught failure into a Result built by
 * IExceptionService. Requests that ask for HTML get the error view with the Result's map as model,
 * while other requests get the Result as the response body. Both handlers read the failure through
 * ErrorAttributes and the status from the servlet error attribute, and both rewrite a 404 into a
 * not-found message.
 */
package com.jalleto.sand.core.exception;

import com.jalleto.sand.core.bean.Result;
import com.jalleto.sand.core.exception.exception.NotFoundException;
import com.jalleto.sand.core.exception.exception.PermissionException;
import com.jalleto.sand.core.exception.exception.SandException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 当系统里面出现了没有捕获到的异常时，由此类进行捕获处理，通过error请求跳转到对应的页面
 *
 */
@Controller
@RequestMapping("error")
@ApiIgnore
@EnableConfigurationProperties({ServerProperties.class})
public class ExceptionController implements ErrorController {
    // Used both as the mapped request path and as the view name.
    public static final String DEFAULT_ERROR_PATH = "error";

    /**
     * 错误属性，用于取得请求中的异常
     */
    @Autowired
    private ErrorAttributes errorAttributes;

    @Autowired
    private IExceptionService exceptionService;
    /**
     * 获取到错误信息的通道
     *
     * @return
     */
    public String getErrorPath() {
        return DEFAULT_ERROR_PATH;
    }

    /**
     * 页面异常捕获处理
     *
     * @param request
     * @param response
     * @param attr
     * @return
     */
    @RequestMapping(produces = {"text/html"})
    public ModelAndView errorPage(HttpServletRequest request, HttpServletResponse response, RedirectAttributes attr) {
        Throwable throwable = getError(request);
        HttpStatus httpStatus = getStatus(request);
        // A 404 replaces whatever error was recorded, so the page shows the not-found message.
        if (httpStatus == HttpStatus.NOT_FOUND) {
            throwable = new NotFoundException("没有找到你要请求的服务");
        }
        Result result = this.exceptionService.getModel(throwable);
        // Permission failures keep the original status code, since the response status is not
        // reset on this path.
        if (throwable instanceof PermissionException) {
            return new ModelAndView(DEFAULT_ERROR_PATH, result.toMap());
        }
        // 未认证时带上提示信息返回错误页面
        if (httpStatus == HttpStatus.UNAUTHORIZED) {
            // The message goes into flash attributes rather than the model, and the view is
            // returned with no model.
            attr.addFlashAttribute("message", "没有访问权限");
            return new ModelAndView(DEFAULT_ERROR_PATH);
        }else if (httpStatus == HttpStatus.FORBIDDEN) {
            return new ModelAndView(DEFAULT_ERROR_PATH, result.toMap());
        }
        // Other failures are rendered with status 200, so the page content carries the error
        // instead of the status code.
        response.setStatus(HttpStatus.OK.value());
        return new ModelAndView(DEFAULT_ERROR_PATH, result.toMap());
    }

    /**
     * ajax异常捕获处理
     *
     * @param request
     * @return
     */
    @RequestMapping
    @ResponseBody
    public Result errorAjax(HttpServletRequest request, HttpServletResponse response) {
        Throwable throwable = getError(request);
        HttpStatus httpStatus = getStatus(request);
        // A PermissionException wrapped once by another exception is unwrapped so that getModel
        // sees the permission failure itself.
        if(throwable != null&&throwable.getCause() instanceof PermissionException){
            throwable = throwable.getCause();
        }
        Result result = exceptionService.getModel(throwable);
        // Only a 401 with no recorded exception gets the generic unauthenticated code; one with an
        // exception keeps the code getModel chose.
        if (httpStatus == HttpStatus.UNAUTHORIZED && throwable == null) {
            result.setCode(ExceptionCode.NO_AUTHENTICATION);
            result.setMsg("没有访问权限");
            result.setSuccess(Boolean.FALSE);
        }
        if (httpStatus == HttpStatus.NOT_FOUND) {
            result.setCode(ExceptionCode.NOT_FOUND);
            result.setMsg("没有找到你要请求的服务");
            result.setSuccess(Boolean.FALSE);
        }
        // Always answers 200, so clients read the failure from the Result's success flag and code.
        response.setStatus(HttpStatus.OK.value());
        return result;
    }

    /**
     * 获取到当前的异常
     *
     * @param request
     * @return
     */
    private Throwable getError(HttpServletRequest request) {
        ServletWebRequest requestAttributes = new ServletWebRequest(request);
        Throwable throwable = this.errorAttributes.getError(requestAttributes);
        // Walks down the causes to the first SandException, else to the innermost cause, so a
        // SandException wrapped by the container is still classified by its own code.
        while (throwable != null && !(throwable instanceof SandException)) {
            Throwable cause = throwable.getCause();
            // Stopping at the last non-null cause keeps a non-Sand root failure instead of
            // returning null.
            if (cause == null) {
                break;
            }
            throwable = cause;
        }
        return throwable;
    }

    /**
     * 获取http状态异常码
     *
     * @param request
     * @return
     */
    public HttpStatus getStatus(HttpServletRequest request) {
        // The servlet container stores the original status under this standard request attribute;
        // when it is absent, 500 is assumed.
        Integer statusCode = (Integer) request.getAttribute("javax.servlet.error.status_code");
        if (statusCode == null) {
            return HttpStatus.INTERNAL_SERVER_ERROR;
        }
        try {
            // valueOf throws for codes with no HttpStatus constant, such as 299, and those also
            // fall back to 500.
            return HttpStatus.valueOf(statusCode);
        } catch (Exception ex) {
            return HttpStatus.INTERNAL_SERVER_ERROR;
        }
    }
}
