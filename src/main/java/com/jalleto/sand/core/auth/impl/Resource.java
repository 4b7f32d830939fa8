/*
 * Holds one resource's id, name, code and permission array as a plain mutable bean behind
 * IResource, and any field that is never set stays null. ShiroService reads the permission codes
 * from this bean and skips a null array.
 */
package com.jalleto.sand.core.auth.impl;

import com.jalleto.sand.core.auth.IPermission;
import com.jalleto.sand.core.auth.IResource;

import io.swagger.annotations.ApiModel;

@ApiModel
public class Resource implements IResource {

	private static final long serialVersionUID = -2315709120547162683L;

	/** 资源编号 */
	private String id;

	/** 资源名称 */
	private String name;

	/** 资源代码 */
	private String code;

	/** 权限对象数组 */
	private IPermission[] permissions;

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
	public IPermission[] getPermissions() {
		// Returns the stored array itself, not a copy, so a caller that changes an element changes
		// this object too.
		return this.permissions;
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

	public void setPermissions(IPermission[] permissions) {
		this.permissions = permissions;
	}

}
