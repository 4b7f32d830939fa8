/*
 * Reads the system/default config group and the cache type, then applies them as active Spring
 * profiles and as static SandContext flags. It needs the ConfigContainer to be set on SandContext
 * already.
 */
package com.jalleto.sand.core.web.listener;

import com.jalleto.sand.core.web.SandContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfilePreListener implements SandPreStartListener {
    private static Logger logger = LoggerFactory.getLogger(ProfilePreListener.class);


    @Override
    public void init() {

        String authType = SandContext.getValueFromGroup("system", "default", "authType");
        logger.info("设置权限环境:{}",authType);
        // The auth type becomes both the static flag and a profile of the same name; for example,
        // token activates the profile token.
        SandContext.authType = authType;
        SandContext.getInstance().addActiveProfile(authType);



        String db =  SandContext.getValueFromGroup("system", "default", "db");
        // Only the exact string "true" turns on the db profile and useDB; otherwise useDB keeps
        // its current value.
        if ("true".equals(db)) {
            logger.info("设置数据库环境:{}",db);
            SandContext.useDB = true;
            SandContext.getInstance().addActiveProfile("db");
        }

        // The spring.cache.type value is used as a profile name as it is; for example, redis
        // activates the profile redis.
        String cacheType = SandContext.getInstance().getApplicationProperty("spring.cache.type");
        logger.info("设置缓存环境:{}",cacheType);
        SandContext.getInstance().addActiveProfile(cacheType);

        String auth = SandContext.getValueFromGroup("system", "default", "auth");

        if ("false".equals(auth)) {
            SandContext.isAuth = false;
        } else {
            SandContext.isAuth = true;
        }

        String log = SandContext.getValueFromGroup("system", "default", "log");
        // The log value is stored as read, replacing the default of file.
        SandContext.logType = log;

        if (SandContext.isRunOnJar) {
            logger.info("当前应用运行在内嵌的Tomcat容器内");
            SandContext.getInstance().addActiveProfile("runOnJar");
        }

    }
}
