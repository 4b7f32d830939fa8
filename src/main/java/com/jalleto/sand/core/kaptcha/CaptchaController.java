/*
 * Serves POST requests on /captcha by delegating to CaptchaService, which draws a new captcha
 * image, stores its code in a cache and returns the image with its lookup key.
 */
package com.jalleto.sand.core.kaptcha;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * <p>
 * CaptchaController
 * </p>
 */

@RestController
@ApiIgnore
@RequestMapping("/captcha")
public class CaptchaController {

    @Autowired
    private CaptchaService captchaService;

    /**
     * Accepts only POST; the returned Captcha (key plus base64 image) is written as the response
     * body.
     */
    @RequestMapping(method = RequestMethod.POST)
    public Captcha captcha() {
        return captchaService.captcha();
    }
}
