/*
 * Holds one role's id, name, code and resource array as a plain mutable bean behind IRole, and
 * unset fields stay null. ShiroService turns the role code into a Shiro role name.
 */
package com.jalleto.sand.core.auth.impl;

import com.jalleto.sand.core.auth.IResource;
import com.jalleto.sand.core.auth.IRole;

import io.swagger.annotations.ApiModel;

@ApiModel
public class Role implements IRole {

	private static final long serialVersionUID = 3018523497206318432L;

	/** 角色编号 */
	private String id;

	/** 角色名称 */
	private String name;

	/** 角色代码 */
	private String code;

	/** 资源对象数组 */
	private IResource[] resources;

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getCode() {
		return this.code;
	}

	@Override
	public IResource[] getResources() {
		// Returns the stored array itself, not a copy, so callers share it with this object.
		return this.resources;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setResources(IResource[] resources) {
		this.resources = resources;
	}

}
