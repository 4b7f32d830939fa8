package com.jalleto.sand.core.auth;

import java.io.Serializable;

/**
 * <p>描述: 定义了所有参与对象的基本接口</p>
 */
public interface IParty extends Serializable {
	
	/**
	 * <p>描述: 获取参与对象全局编号</p>
	 *
	 * @return ID 全局编号
	 */
	public abstract String getId();
	
	/**
	 * <p>描述: 获取参与对象名称</p>
	 *
	 * @return 名称
	 */
	public abstract String getName();
	
}
