/*
 * Loads the XML framework configuration: config.xml first, then config-<profile>.xml for each
 * active profile. Each file is looked up on the file system, under spring.config.location when
 * that is set, before the classpath. Every stream is parsed by XMLConfigurationLoader and the
 * result is stored on SandContext, so the Environment must already be set there. refresh() repeats
 * the whole load with the profiles active at that moment.
 */
package com.jalleto.sand.core.web.listener;

import com.jalleto.sand.core.config.ConfigContainer;
import com.jalleto.sand.core.config.XMLConfigurationLoader;
import com.jalleto.sand.core.web.SandContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ListenerOrder(0)
public class ConfigPreListener implements SandPreStartListener, SandRefreshListener {
    protected Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * 属性文件名称
     */
    private String filePathPattern = "config{0}.xml";

    @Override
    public void init() {
        // 获取默认及激活的profile对应的配置文件
        InputStream[] files = getActiveFiles(SandContext.getInstance().getEnvironment().getActiveProfiles());
        // 收集配置信息
        collectConfigurationInformation(files);
    }

    /**
     * 获取激活的文件
     *
     * @param profiles
     * @return
     */
    private InputStream[] getActiveFiles(String[] profiles) {

        // An empty argument yields config.xml; below, the profile dev yields config-dev.xml.
        String path = MessageFormat.format(filePathPattern, "");

        InputStream inputStream = readConfigInputStream(path);
        logger.info("准备解析配置文件：{}", path);
        List<InputStream> files = new ArrayList<>();
        // The base file goes first, so the profile files follow it in active-profile order.
        files.add(inputStream);

        for (String profile : profiles) {
            path = MessageFormat.format(filePathPattern, "-" + profile);
            InputStream pInputStream = readConfigInputStream(path);
            // A profile file found neither on disk nor on the classpath is skipped.
            if (pInputStream != null) {
                files.add(pInputStream);
                logger.info("准备解析配置文件：{}", path);
            }
        }
        return files.toArray(new InputStream[files.size()]);
    }

    private InputStream readConfigInputStream(String path) {
        String root = SandContext.getInstance().getEnvironment().getProperty("spring.config.location");
        InputStream inputStream = null;
        // The root is joined by plain concatenation, so it needs a trailing separator: "/etc/app/"
        // gives /etc/app/config.xml, while "/etc/app" gives /etc/appconfig.xml. With no root, the
        // path is relative to the working directory.
        File file = new File(root != null ? root + path : path);
        // 优先读取文件系统中的配置文件
        if (file.exists()) {
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // 读取类路径中的配置文件
                inputStream = this.getClass().getClassLoader().getResourceAsStream(path);
            }
        } else {
            // 读取类路径中的配置文件
            inputStream = this.getClass().getClassLoader().getResourceAsStream(path);
        }
        // Null when the file exists in neither place.
        return inputStream;
    }

    /**
     * 收集配置信息，设置到SandContext上
     *
     * @param files
     */
    private void collectConfigurationInformation(InputStream[] files) {
        XMLConfigurationLoader xmlConfigurationLoader = new XMLConfigurationLoader();
        SandContext sandContext = SandContext.getInstance();
        for (InputStream inputStream : files) {
            ConfigContainer configContainer = xmlConfigurationLoader.createConfigContainer(inputStream);
            // Each stream's container replaces the previous one on SandContext, so the container
            // from the last stream is the one left set.
            sandContext.setConfigContainer(configContainer);
        }
    }

    @Override
    public void refresh() {
        init();
    }
}
