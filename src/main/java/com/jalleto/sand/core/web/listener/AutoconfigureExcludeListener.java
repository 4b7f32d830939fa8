/*
 * Gathers auto-configuration class names that other listeners add to a shared static list. On init
 * it writes them as one comma-joined spring.autoconfigure.exclude property.
 */
package com.jalleto.sand.core.web.listener;

import com.jalleto.sand.core.web.SandContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@ListenerOrder(1000)
public class AutoconfigureExcludeListener implements SandPreStartListener {

    public static List<String> exclude = new ArrayList<>();

    @Override
    public void init() {
        // An empty list writes nothing, leaving any existing exclude setting as it is.
        if (exclude.size() > 0) {
            SandContext.getInstance().addApplicationProperties("spring.autoconfigure.exclude", StringUtils.join(exclude, ","));
        }
    }
}
