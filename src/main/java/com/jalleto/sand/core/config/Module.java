/*
 * Named holder for one module's groups, keyed by group name; the loader fills it and
 * ConfigContainer reads from it.
 */
package com.jalleto.sand.core.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个模块的配置信息
 *
 */
public class Module {
    public Module() {
    }

    public Module(String name) {
        this();
        this.name = name;
    }

    /**
     * Left out of JSON because the name already serves as this module's key in the container's
     * map.
     */
    @JsonIgnore
    private String name;
    private ConcurrentHashMap<String, Group> groups = new ConcurrentHashMap<>();

    /**
     * 根据指定组的key获取组配置容器
     *
     * @param name
     * @return
     */
    public Group getGroups(String name) {
        if (containsGroup(name)) {
            return this.groups.get(name);
        }
        // Returns null for an unknown group; ConfigContainer.getValueFromGroup turns that into an
        // empty Group.
        return null;
    }

    /**
     * 对此容器添加组配置信息
     *
     * @param group
     */
    public void addGroups(Group group) {
        // A repeated group name overwrites the earlier group, and a null name makes the
        // ConcurrentHashMap throw.
        this.groups.put(group.getName(), group);
    }

    /**
     * 判断是否存在指定组的key
     *
     * @param key
     * @return
     */
    public boolean containsGroup(String key) {
        return this.groups.containsKey(key);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ConcurrentHashMap<String, Group> getGroups() {
        return groups;
    }
}
