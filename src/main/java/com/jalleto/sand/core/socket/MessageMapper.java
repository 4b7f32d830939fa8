package com.jalleto.sand.core.socket;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * 待推送消息。MyBatis的Mapper扫描不识别@Profile，它只在db为true、有数据源时才扫描
 */
@Mapper
public interface MessageMapper extends BaseMapper<WorkMessage> {
}
