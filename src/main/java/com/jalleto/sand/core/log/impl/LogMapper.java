package com.jalleto.sand.core.log.impl;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.jalleto.sand.core.log.LogEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 访问日志
 */
@Mapper
public interface LogMapper extends BaseMapper<LogEntity> {

}
