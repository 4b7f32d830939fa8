/*
 * Reads an XML stream with dom4j and copies it into the shared ConfigContainer. Each module
 * element under the application root becomes a Module, each of its group children a Group, and
 * each configValue child a string property keyed by its key attribute. Modules are added to the
 * singleton rather than to a new container, so a repeated load merges into it and overwrites
 * entries by module name.
 */
package com.jalleto.sand.core.config;

import com.jalleto.sand.core.xml.XMLParser;
import com.jalleto.sand.core.xml.XMLParserFactory;

import java.io.InputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加载配置文件
 *
 */
public class XMLConfigurationLoader implements XMLParser {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 传入配置文件inputstream，把所涉及到的配置信息缓存转换到内存中，此时可以直接得到全部的配置
     *
     * @param inputStream
     * @return
     */
    public ConfigContainer createConfigContainer(InputStream inputStream) {
        Document document = XMLParserFactory.loadXMLFile(inputStream);
        this.parserXml(document);
        // The returned container is the same singleton the parse has just filled.
        return ConfigContainer.getInstance();
    }

    @Override
    public void parserXml(Document document) {
        Element rootElement = document.getRootElement();
        this.setModules(rootElement);
        this.logger.info("配置文件解析完成");
    }

    /**
     * 获取到跟节点下的所有模块节点，解析每个模块节点下的每个组节点，然后将每个组节点下的内容转换成key-value的形式，存储到组容器中，
     * 一个模块对应一个组容器，对于一个项目来讲，这是唯一的
     *
     * @param element
     */
    private void setModules(Element element) {
        ConfigContainer configContainer = ConfigContainer.getInstance();

        // The absolute path matches only module elements directly under an application root
        // element.
        List<Node> moduleNodes = element.selectNodes("/application/module");
        for (Node moduleNode : moduleNodes) {
            Element e = (Element) moduleNode;
            Module module = new Module();
            // A module or group with no name attribute makes attribute return null and ends the
            // load with a NullPointerException.
            module.setName(e.attribute("name").getStringValue());

            List<Node> groupNodes = e.selectNodes("./group");
            for (Node groupNode : groupNodes) {
                e = (Element) groupNode;
                Group group = new Group();
                group.setName(e.attribute("name").getStringValue());

                List<Node> configValueNodes = e.selectNodes("./configValue");
                for (Node configValueNode : configValueNodes) {
                    e = (Element) configValueNode;
                    // The element text is stored as a String, so the typed getProperty calls
                    // succeed only with String as the target type.
                    group.addProperty(e.attribute("key").getValue(), e.getStringValue());
                }
                module.addGroups(group);
            }
            configContainer.addModule(module);
        }
    }
}
