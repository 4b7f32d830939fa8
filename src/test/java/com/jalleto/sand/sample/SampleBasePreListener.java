package com.jalleto.sand.sample;

import com.jalleto.sand.core.web.listener.SandPreStartListener;

/**
 * An application's base class for its pre-start listeners: abstract, so the start cannot create it and goes on
 * with the listeners after it.
 */
public abstract class SampleBasePreListener implements SandPreStartListener {
}
