/*
 * Holds one user's identity, credentials and authorization arrays as a plain serializable bean,
 * filled through its setters and read through the IUser getters. Each getter returns the stored
 * field itself, so the arrays handed to a setter are the same ones later returned, and any field
 * never set reads as null.
 */
package com.jalleto.sand.core.auth.impl;

import com.jalleto.sand.core.auth.IOrganization;
import com.jalleto.sand.core.auth.IResource;
import com.jalleto.sand.core.auth.IRole;
import com.jalleto.sand.core.auth.IUser;

import io.swagger.annotations.ApiModel;

/**
 * Marked as a Swagger model so API documentation can describe this type.
 */
@ApiModel
public class User implements IUser {

	/**
	 * Fixed so that serialized User objects, needed because IParty extends Serializable, stay
	 * readable after the class is recompiled.
	 */
	private static final long serialVersionUID = -5151585402592255761L;

	/** 用户代码 */
	private String id;

	/** 中文名 */
	private String realName;
	/** 登录名称 */
	private String loginName;

	/** 登录密码 */
	private String password;

	/** 授权对象数组 */
	private IRole[] roles;

	/** 资源对象数组 */
	private IResource[] resources;

	/** 机构对象数组 */
	private IOrganization[] organizations;

	/**
	 * <p>
	 * 描述: 获取用户的中文名称
	 * </p>
	 *
	 * @return 用户的中文名称
	 * @see IUser#getRealName()
	 */
	@Override
	public String getRealName() {
		return this.realName;
	}

	/**
	 * <p>
	 * 描述: 获取用户的登录名
	 * </p>
	 *
	 * @return 用户的登录名
	 * @see IUser#getLoginName()
	 */
	@Override
	public String getLoginName() {
		return this.loginName;
	}

	/**
	 * <p>
	 * 描述: 获取用户的密码
	 * </p>
	 *
	 * @return 用户的密码
	 * @see IUser#getPassword()
	 */
	@Override
	public String getPassword() {
		return this.password;
	}

	/**
	 * <p>
	 * 描述: 获得用户的所有授权
	 * </p>
	 *
	 * @return 用户的所有授权
	 * @see IUser#getRoles()
	 */
	@Override
	public IRole[] getRoles() {
		return this.roles;
	}

	/**
	 * <p>
	 * 描述: 获得用户所属的所有机构
	 * </p>
	 *
	 * @return 用户所属的所有机构
	 * @see IUser#getOrganizations()
	 */
	@Override
	public IOrganization[] getOrganizations() {
		return this.organizations;
	}

	/**
	 * <p>
	 * 描述: 获得用户所拥有的所有资源
	 * </p>
	 *
	 * @return 用户拥有的所有资源
	 * @see IUser#getResources()
	 */
	@Override
	public IResource[] getResources() {
		return this.resources;
	}

	/**
	 * <p>
	 * 描述: 获取用户代码
	 * </p>
	 *
	 * @return ID 全局编号
	 * @see com.jalleto.sand.core.auth.IParty#getId()
	 */
	@Override
	public String getId() {
		return this.id;
	}

	/**
	 * <p>
	 * 描述: 获取参与对象名称
	 * </p>
	 *
	 * @return 名称
	 * @see com.jalleto.sand.core.auth.IParty#getName()
	 */
	@Override
	public String getName() {
		// The party name is the login name, not the real name, so code going through IParty sees
		// the value used to log in.
		return this.loginName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Stores the caller's array reference as is; later changes to that array show through
	 * getRoles.
	 */
	public void setRoles(IRole[] roles) {
		this.roles = roles;
	}

	public void setResources(IResource[] resources) {
		this.resources = resources;
	}

	public void setOrganizations(IOrganization[] organizations) {
		this.organizations = organizations;
	}

}
