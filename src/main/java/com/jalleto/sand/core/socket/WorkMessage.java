/*
 * Maps one row of sand_work_message. The receiver names the target user, and one user may have
 * many rows; the tests insert two for the same receiver. With IdType.INPUT the id must be set
 * before the row is inserted.
 */
package com.jalleto.sand.core.socket;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * 待推送给用户的消息，表sand_work_message
 */
@TableName("sand_work_message")
public class WorkMessage {
	/**
	 * 编号
	 */
	@TableId(type = IdType.INPUT)
	private String id;

	/**
	 * 接收用户
	 */
	private String receiver;

	/**
	 * 消息内容（JSON）
	 */
	private String message;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
