/*
 * Describes an organization party with a code, linked upward to one parent and downward to an
 * array of child organizations.
 */
package com.jalleto.sand.core.auth;

public interface IOrganization extends IParty {
	
	/**
	 * <p>描述: 获取机构代码</p>
	 *
	 * @return 机构代码
	 */
	public abstract String getCode();
	
	/**
	 * <p>描述: 获取该机构所属的上级机构</p>
	 *
	 * @return 上级机构
	 */
	public abstract IOrganization getParent();
	
	/**
	 * <p>描述: 获取该机构拥有的下级机构</p>
	 *
	 * @return 下级机构
	 */
	public abstract IOrganization[] getChildren();
	
}
