package com.jalleto.sand.core.auth;

/**
 * <p>描述：用户操作接口</p>
 */
public interface IUser extends IParty {
	
	/**
	 * <p>描述: 获取用户的中文名称</p>
	 *
	 * @return 用户的中文名称
	 */
	public abstract String getRealName();
	
	/**
	 * <p>描述: 获取用户的登录名</p>
	 *
	 * @return 用户的登录名
	 */
	public abstract String getLoginName();
	
	/**
	 * <p>描述: 获取用户的密码</p>
	 *
	 * @return 用户的密码
	 */
	public abstract String getPassword();
	
	/**
	 * <p>描述: 获得用户的所有授权</p>
	 *
	 * @return 用户的所有授权
	 */
	public abstract IRole[] getRoles();
	
	/**
	 * <p>描述: 获得用户所属的所有机构</p>
	 *
	 * @return 用户所属的所有机构
	 */
	public abstract IOrganization[] getOrganizations();
	
	/**
	 * <p>描述: 获得用户所拥有的所有资源</p>
	 *
	 * @return 用户拥有的所有资源
	 */
	public abstract IResource[] getResources();
	
}
