/*
 * String literals shared across the code, including boolean words and a charset name.
 */
package com.jalleto.sand.core;

/**
 * 字面量
 *
 */
public interface MagicValue {
    String TRUE = "true";
    String FALSE = "false";
    String FILE = "file";
    String TABLE = "table";
    String PASSWORD_PRE = "{SAND}";
    String UTF_8 = "utf-8";
}
