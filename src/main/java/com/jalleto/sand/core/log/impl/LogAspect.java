/*
 * Records an operation log entry after each call to a method marked with Log, whether it returns
 * or throws. Both advices share buildLogEntity, which fills the entry with the result text and an
 * operator, then hand it with the caller's address and port to ILogService.saveLog. The success
 * path formats the result from the return value, while the failure path uses the exception
 * message.
 */
package com.jalleto.sand.core.log.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalleto.sand.core.auth.IUser;
import com.jalleto.sand.core.auth.IUserService;
import com.jalleto.sand.core.helper.WebHelper;
import com.jalleto.sand.core.log.ILogService;
import com.jalleto.sand.core.log.Log;
import com.jalleto.sand.core.log.LogEntity;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>
 * LogAspect
 * </p>
 */

@Aspect
@Component
public class LogAspect {

    private Logger logger = LoggerFactory.getLogger(LogAspect.class);

    @Autowired
    private ILogService logService;

    @Autowired
    private IUserService userService;

    /**
     * Spring injects a proxy that resolves to the request bound to the current thread, so the
     * advice needs an active web request.
     */
    @Autowired
    private HttpServletRequest request;

    @AfterReturning(value = "@annotation(log)", returning = "returnValue")
    public void logAspect(JoinPoint point, Log log, Object returnValue) {
        ObjectMapper mapper = new ObjectMapper();

        // Kept when the method returns null or the value cannot be serialized.
        String result = "调用成功";
        if (returnValue != null) {
            // Strings are stored as they are; serializing them would wrap them in JSON quotes.
            if (returnValue instanceof String) {
                result = returnValue.toString();
            } else {
                try {
                    result = mapper.writeValueAsString(returnValue);
                } catch (JsonProcessingException e) {
                    result = "调用成功";
                }
            }
        }
        LogEntity logEntity = buildLogEntity(log, point, result);

        logger.debug("开始保存{}操作日志", log.value());
        // The success path takes the address from WebHelper, while the failure path below uses
        // getRemoteHost.
        logService.saveLog(WebHelper.getIpAddress(request) + ":" + request.getRemotePort(), logEntity);
    }

    @AfterThrowing(throwing = "ex", pointcut = "@annotation(log)")
    public void logAspect(JoinPoint point, Log log, Throwable ex) {
        // getMessage() can be null, in which case the content is null.
        LogEntity logEntity = buildLogEntity(log, point, ex.getMessage());

        logger.debug("开始保存{}操作日志", log.value());
        logService.saveLog(request.getRemoteHost() + ":" + request.getRemotePort(), logEntity);
    }

    private LogEntity buildLogEntity(Log log, JoinPoint point, String result) {
        IUser user = null;
        String name = "";
        // A first argument that is an IUser supplies the operator; otherwise the arguments are
        // rendered, e.g. [abc, 3], as a fallback name.
        if (point.getArgs().length > 0 && point.getArgs()[0] instanceof IUser) {
            user = (IUser)point.getArgs()[0];
        } else {
            name = Arrays.toString(point.getArgs());
        }

        // When no IUser argument is given, the current user is used, and the rendered arguments
        // apply only if that is also null.
        if (user == null) {
            user = userService.getCurrentUserObject();
        }

        LogEntity logEntity = new LogEntity();
        logEntity.setApplicationCode("");
        logEntity.setBusinessName(log.value());
        // A UUID with its dashes removed gives a 32-character hex id.
        logEntity.setId(UUID.randomUUID().toString().replaceAll("-", ""));
        logEntity.setOperationDate(new Date());
        logEntity.setOperator(user!= null ? user.getLoginName() : name);
        logEntity.setContent(result);

        return logEntity;
    }
}
