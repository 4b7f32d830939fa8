package com.jalleto.sand.core.xml;

import org.dom4j.Document;

/**
 * XML解析接口
 */
public interface XMLParser {
    /**
     * 解析XML文档
     *
     * @param document
     */
    void parserXml(Document document);
}
