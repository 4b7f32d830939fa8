/*
 * Describes a role party, identified by a code, that grants access to an array of resources.
 */
package com.jalleto.sand.core.auth;

public interface IRole extends IParty {
	
	/**
	 * <p>描述: 获取该角色的代码</p>
	 *
	 * @return 角色代码
	 */
	public abstract String getCode();
	
	/**
	 * <p>描述: 获取该角色能访问的资源列表</p>
	 *
	 * @return 资源列表
	 */
	public abstract IResource[] getResources();
	
}
