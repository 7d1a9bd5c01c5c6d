/*
 * Mapper whose statements come from GoodsMapper.xml; both methods take the map MybatisUtils
 * builds.
 */
package com.yn.bbc.server.common.example;

import java.util.List;
import java.util.Map;

/**
 * 示例mapper,参数map由MybatisUtils生成
 */
public interface GoodsMapper {

    List<Goods> select(Map<String, Object> parameterMap);

    int update(Map<String, Object> parameterMap);

}
