/*
 * Maps one row of sand_log. MyBatis-Plus maps the camel-case fields to snake_case columns, which
 * matches the columns business_name and operation_date that the tests read. With IdType.INPUT the
 * framework does not create the id, so setId must be called before the row is inserted. No field
 * is checked, and any field left unset is stored as null.
 */
package com.jalleto.sand.core.log;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

/**
 * 操作日志，表sand_log
 */
@TableName("sand_log")
public class LogEntity {
    /**
     * 编号，32位无连字符的UUID
     */
    @TableId(type = IdType.INPUT)
    private String id;
    /**
     * 应用代码
     */
    private String applicationCode;
    /**
     * 业务名称
     */
    private String businessName;
    /**
     * 操作时间
     */
    private Date operationDate;
    /**
     * 操作人
     */
    private String operator;
    /**
     * 操作结果
     */
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplicationCode() {
        return applicationCode;
    }

    public void setApplicationCode(String applicationCode) {
        this.applicationCode = applicationCode;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public Date getOperationDate() {
        return operationDate;
    }

    /**
     * Stores the Date reference it is given; the caller supplies the time of the operation.
     */
    public void setOperationDate(Date operationDate) {
        this.operationDate = operationDate;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
