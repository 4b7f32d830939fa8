package com.jalleto.sand.core.socket;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.context.annotation.Profile;

@Mapper
@Profile("db")
public interface MessageMapper extends BaseMapper<WorkMessage> {
}
