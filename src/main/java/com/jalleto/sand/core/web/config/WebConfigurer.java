package com.jalleto.sand.core.web.config;

import com.jalleto.sand.core.config.Group;
import com.jalleto.sand.core.config.Module;
import com.jalleto.sand.core.file.FileMethodInterceptor;
import com.jalleto.sand.core.web.SandContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebConfigurer implements WebMvcConfigurer {

    @Override
    public void addCorsMappings(CorsRegistry registry) {
        Module module = SandContext.getModule("Cors");
        if (module!=null && module.getGroups().size() != 0) {
            for (Group group : module.getGroups().values()) {
                // A missing group property takes the default given in the call, and each value is
                // split on commas only, so "a, b" yields "a" and " b" with the space kept.
                registry.addMapping(group.getProperty("Mapping", "/**")).allowedHeaders(group.getProperty("Headers", "*").split(","))
                        .allowedMethods(group.getProperty("Methods", "POST,GET").split(",")).allowedOrigins(group.getProperty("Origins", "*").split(","))
                        .exposedHeaders(group.getProperty("Expose", "Authorization,response-hash").split(","));
            }
        } else {
            // This default mapping also allows OPTIONS and HEAD, which a group without a Methods
            // value does not get, since that default is POST,GET.
            registry.addMapping("/**").allowedHeaders("*").allowedMethods("POST,GET,OPTIONS,HEAD".split(",")).allowedOrigins("*").exposedHeaders("Authorization,response-hash".split(","));
        }
    }

    /**
     * TempDir here is the same value that FileUploadPreListener copies into the file.dir property.
     */
    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // "file:/" + the folder without its leading slash, ending in one: "/data/up" and "data/up/"
        // both give file:/data/up/.
        registry.addResourceHandler("/file/**").
                addResourceLocations("file:/" + StringUtils.removeStart(StringUtils.appendIfMissing(SandContext.getValueFromGroup("Http", "FileUpload", "TempDir"), "/"), "/"));
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new FileMethodInterceptor()).addPathPatterns("/**");
    }
}
