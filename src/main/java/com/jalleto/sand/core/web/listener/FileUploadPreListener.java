/*
 * Copies the upload limits and the upload folder from the Http/FileUpload config group into Spring
 * properties; that group must be configured.
 */
package com.jalleto.sand.core.web.listener;

import com.jalleto.sand.core.config.ConfigContainer;
import com.jalleto.sand.core.config.Group;
import com.jalleto.sand.core.web.SandContext;

@ListenerOrder(1)
public class FileUploadPreListener implements SandPreStartListener {
    @Override
    public void init() {
        ConfigContainer configContainer = ConfigContainer.getInstance();

        Group group = configContainer.getGroup("Http", "FileUpload");

        // One MaxSize sets both limits, so with 10MB a request carries at most 10MB in total,
        // whether in one file or in several.
        SandContext.getInstance().addApplicationProperties("spring.servlet.multipart.max-file-size", group.getProperty("MaxSize"));
        SandContext.getInstance().addApplicationProperties("spring.servlet.multipart.max-request-size", group.getProperty("MaxSize"));
        SandContext.getInstance().addApplicationProperties("file.dir", group.getProperty("TempDir"));
    }
}
