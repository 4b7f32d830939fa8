/*
 * Reads an XML stream into a dom4j Document. A parse failure becomes an unchecked
 * ParameterException whose message carries the parser's reason. This method never closes the
 * stream itself.
 */
package com.jalleto.sand.core.xml;

import com.jalleto.sand.core.exception.exception.ParameterException;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * XML文档加载
 */
public class XMLParserFactory {
    /**
     * 读取XML输入流为文档
     *
     * @param inputStream
     * @return
     */
    public static Document loadXMLFile(InputStream inputStream) {
        try {
            return new SAXReader().read(inputStream);
        } catch (DocumentException e) {
            throw new ParameterException("配置文件解析失败：" + e.getMessage());
        }
    }
}
