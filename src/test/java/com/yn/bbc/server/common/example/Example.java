/*
 * Wires Spring and MyBatis around an embedded H2 database and shows the whole path: build DTOs,
 * turn them into a parameter map with MybatisUtils keyed by GoodsMapper's default result map, then
 * hand that map to the mapper's select or update. Scanning the utils package lets Spring create
 * MybatisUtils, and mapper scanning registers GoodsMapper as a bean. MybatisUtilsTest reuses this
 * class as its configuration.
 */
package com.yn.bbc.server.common.example;

import com.yn.bbc.server.common.api.dto.request.QueryDTO;
import com.yn.bbc.server.common.api.dto.request.UpdateMapDTO;
import com.yn.bbc.server.common.api.dto.request.condition.Filter;
import com.yn.bbc.server.common.api.dto.request.condition.Filters;
import com.yn.bbc.server.common.api.dto.request.condition.OrderBy;
import com.yn.bbc.server.common.utils.LogUtils;
import com.yn.bbc.server.common.utils.MybatisUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

/**
 * 示例:Spring + MyBatis 运行于内嵌H2(代替商城数据库),由Spring创建MybatisUtils
 */
@Configuration
@ComponentScan("com.yn.bbc.server.common.utils")
@MapperScan("com.yn.bbc.server.common.example")
public class Example {

    @Bean
    public DataSource dataSource() {
        // generateUniqueName gives each context its own in-memory database, so every new context
        // starts again from the goods.sql script; MybatisUtilsTest relies on this, because
        // otherwise its updates would carry over into later tests.
        return new EmbeddedDatabaseBuilder().generateUniqueName(true).setType(EmbeddedDatabaseType.H2)
                .addScript("com/yn/bbc/server/common/example/goods.sql").build();
    }

    // mapperLocations加载XML,使MybatisUtils取工厂时resultMap已存在
    @Bean
    public SqlSessionFactory sqlSessionFactory(DataSource dataSource) throws Exception {
        SqlSessionFactoryBean factoryBean = new SqlSessionFactoryBean();
        factoryBean.setDataSource(dataSource);
        factoryBean.setMapperLocations(new ClassPathResource("com/yn/bbc/server/common/example/GoodsMapper.xml"));
        return factoryBean.getObject();
    }

    public static void main(String[] args) {
        // try-with-resources closes the context when main ends, even if a mapper call throws.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class)) {
            GoodsMapper goodsMapper = context.getBean(GoodsMapper.class);

            // 查询:名称含Apple、价格在100~600之间,未知属性color被跳过,按价格降序
            Filters filters = new Filters();
            filters.setFilterList(Arrays.asList(
                    new Filter("goodsName", Filter.Operator.like, "Apple"),
                    new Filter("price", Filter.Operator.between, Arrays.asList(100, 600)),
                    new Filter("color", Filter.Operator.equal, "red")));
            QueryDTO queryDTO = new QueryDTO();
            queryDTO.setFilters(filters);
            queryDTO.setOrderByList(Collections.singletonList(new OrderBy("price", OrderBy.Direction.DESC)));
            // The same utility call takes both QueryDTO and UpdateMapDTO; here it gets the query,
            // and the logged map is exactly what select receives.
            Map<String, Object> queryMap = MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(GoodsMapper.class, queryDTO);
            LogUtils.info("查询参数: " + queryMap);
            LogUtils.info("查询结果: " + goodsMapper.select(queryMap));

            // 更新:id在(1,2)中的商品价格改为450
            Filters updateFilters = new Filters();
            updateFilters.setFilterList(Collections.singletonList(new Filter("id", Filter.Operator.in, Arrays.asList(1, 2))));
            UpdateMapDTO updateMapDTO = new UpdateMapDTO();
            updateMapDTO.setPropertyAndValues(Collections.<String, Object>singletonMap("price", 450));
            updateMapDTO.setFilters(updateFilters);
            // Given an UpdateMapDTO, the call builds the update form; the tests expect it to throw
            // when the values or the filters are empty or all unknown, so this id filter is what
            // lets the update run.
            Map<String, Object> updateMap = MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(GoodsMapper.class, updateMapDTO);
            LogUtils.info("更新参数: " + updateMap);
            LogUtils.info("更新条数: " + goodsMapper.update(updateMap));
        }
    }

}
