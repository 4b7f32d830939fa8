/*
 * Works out the type of an upload from its leading content bytes first and from its original
 * filename otherwise, and always returns a lower-case string.
 */
package com.jalleto.sand.core.helper;

import cn.hutool.core.io.FileTypeUtil;
import cn.hutool.core.io.FileUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件辅助类
 */
public class FileHelper {
    /**
     * 获取上传文件的类型（扩展名），先按文件内容判断，无法判断时按文件名判断
     *
     * @param file
     * @return 文件类型，多个类型以逗号分隔
     */
    public static String getFileType(MultipartFile file) {
        String type = null;
        // try-with-resources closes the upload stream even when detection fails.
        try (InputStream inputStream = file.getInputStream()) {
            // 内容为zip或ole格式时按文件名区分docx、xlsx等类型
            type = FileTypeUtil.getType(inputStream, file.getOriginalFilename());
        } catch (IOException e) {
            // 内容无法读取时按文件名判断
        }
        // Content that is not recognised leaves the type blank, so the extension is used instead;
        // for example "Notes.TXT" gives "txt".
        if (StringUtils.isBlank(type)) {
            type = FileUtil.extName(file.getOriginalFilename());
        }
        // defaultString turns a null type into "", so toLowerCase never throws here.
        return StringUtils.defaultString(type).toLowerCase();
    }
}
