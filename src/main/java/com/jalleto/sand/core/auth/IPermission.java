package com.jalleto.sand.core.auth;

import com.jalleto.sand.core.auth.impl.Resource;

/**
 * <p>描述：资源权限接口</p>
 */
public interface IPermission extends IParty {
	
	/**
	 * <p>描述: 获取权限代码</p>
	 *
	 * @return 权限代码
	 */
	public abstract String getCode();
	
	/**
	 * <p>描述: 获取权限所属的资源</p>
	 *
	 * @return 资源
	 */
	public abstract Resource getParent();
	
}
