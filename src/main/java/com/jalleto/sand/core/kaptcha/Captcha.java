/*
 * Carries a generated captcha to the client. The image travels as text, and the client sends the
 * key back so that the cached answer can be found.
 */
package com.jalleto.sand.core.kaptcha;

/**
 * 验证码图片及其键
 */
public class Captcha {
    /**
     * Base64编码的PNG图片
     */
    private String captcha;
    /**
     * 验证码的键，校验时用它取出缓存中的验证码
     */
    private String key;

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
