package com.jalleto.sand.core.auth;

/**
 * <p>描述：获取用户相关操作接口</p>
 */
public interface IUserService {
	
	/**
	 * <p>说明: 通过用户的登录名获得用户对象</p>
	 *
	 * @param loginName 登录名
	 * @return 用户对象
	 */
	public abstract IUser getUserObjectByLoginName(String loginName);
	
	/**
	 * <p>说明: 通过检测用户在某一类资源的某一项权限，获取到这个用户对象</p>
	 *
	 * @param resourceClassName 资源名称
	 * @param permissionCode    资源的权限代码
	 * @return 用户对象
	 */
	public abstract IUser getUserObjectByPermission(String resourceClassName, String permissionCode);
	
	/**
	 * 描述：获取当前用户对象
	 *
	 * @return 用户对象
	 */
	public abstract IUser getCurrentUserObject();
	
	/**
	 * <p>说明: 修改用户的密码</p>
	 */
	public abstract void modifyPassword();
	
	
}
