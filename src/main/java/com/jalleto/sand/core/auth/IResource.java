/*
 * Describes a resource party identified by a code that groups the permissions defined on it.
 */
package com.jalleto.sand.core.auth;

public interface IResource extends IParty {
	
	/**
	 * <p>描述: 获取属于这个资源的所有权限列表</p>
	 *
	 * @return 权限列表
	 */
	public abstract IPermission[] getPermissions();
	
	/**
	 * <p>描述: 获取资源代码</p>
	 *
	 * @return 资源代码
	 */
	public abstract String getCode();
	
}
