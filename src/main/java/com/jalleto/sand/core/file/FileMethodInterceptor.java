/*
 * Checks uploaded files against a configured allowlist before the request reaches its handler. The
 * list comes from the config group Http / FileUpload / Include as comma-separated types. Each file
 * in a multipart request is tested in turn, and the first one with no listed type stops the
 * request with FileNotSupportException. Requests that are not multipart pass unchecked, as do
 * requests that already carry a recorded error, and every request passes when the setting is
 * blank.
 */
package com.jalleto.sand.core.file;

import com.jalleto.sand.core.exception.exception.FileNotSupportException;
import com.jalleto.sand.core.helper.FileHelper;
import com.jalleto.sand.core.web.SandContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 文件请求方法拦截器
 * 在文件上传过程中
 */
public class FileMethodInterceptor implements HandlerInterceptor {
    /**
     * 请求之前拦截
     * 进行文件类型判断，通过了再交给下一个步骤处理（其它的业务拦截器）
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handle) {
        ErrorAttributes errorAttributes = SandContext.getBean(ErrorAttributes.class);
        ServletWebRequest requestAttributes = new ServletWebRequest(request);
        // Reads any error already recorded for this request; when one is present the whole file
        // check is skipped.
        Throwable throwable = errorAttributes.getError(requestAttributes);
        // Only multipart requests carry uploaded files, so other requests fall through to return
        // true.
        if(request != null && (request instanceof MultipartHttpServletRequest) && throwable == null){
            // 从配置文件中获取对于文件的支持情况
            String enable = SandContext.getValueFromGroup("Http", "FileUpload", "Include");
            // A missing or blank setting turns filtering off, so any file type is accepted.
            if (enable != null && enable.trim().length() > 0) {
                // Spaces around the commas are dropped, so "jpg, png" allows png.
                List<String> types = Arrays.asList(enable.trim().split("\\s*,\\s*"));
                // 从request中获取上传的文件信息
                MultipartHttpServletRequest multipartHttpServletRequest = (MultipartHttpServletRequest) request;
                Collection<MultipartFile> files = multipartHttpServletRequest.getFileMap().values();
                for (MultipartFile file : files) {
                    // The type string is split on commas, and the file passes if any part is
                    // listed; e.g. "jpeg,jpg" gives two candidates. List.contains makes the match
                    // exact and case-sensitive.
                    String[] type = FileHelper.getFileType(file).split(",");
                    boolean has = false;
                    for (int i = 0; i < type.length; i++) {
                        // 判断配置表中有没有该类型的文件
                        if (types.contains(type[i])) {
                            has = true;
                            break;
                        }
                    }
                    // The first file with no allowed type aborts the request, so later files are
                    // never examined.
                    if (!has) {
                        throw new FileNotSupportException(StringUtils.join(type) + "类型的文件不支持上传");
                    }
                }
            }
        }
        // Reached only when no file was rejected; returning true lets the rest of the interceptor
        // chain and the handler run.
        return true;
    }
}
