/*
 * Runs MybatisUtils against the Example Spring context and its embedded H2 database, and checks
 * the goods ids the database actually returns rather than the generated map. Each test opens a
 * fresh context before it and closes it after, so updates in one test do not change the rows
 * another test sees. Small builders assemble Filters, QueryDTO and UpdateMapDTO, and ids turns a
 * query into a list of ids.
 */
package com.yn.bbc.server.common.utils;

import com.yn.bbc.server.common.api.dto.request.QueryDTO;
import com.yn.bbc.server.common.api.dto.request.UpdateMapDTO;
import com.yn.bbc.server.common.api.dto.request.condition.Filter;
import com.yn.bbc.server.common.api.dto.request.condition.Filters;
import com.yn.bbc.server.common.api.dto.request.condition.OrderBy;
import com.yn.bbc.server.common.example.Example;
import com.yn.bbc.server.common.example.Goods;
import com.yn.bbc.server.common.example.GoodsMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/**
 * 经示例的Spring上下文与内嵌H2,按数据库返回的行校验MybatisUtils
 */
public class MybatisUtilsTest {

    private AnnotationConfigApplicationContext context;

    private GoodsMapper goodsMapper;

    @Before
    public void openContext() {
        context = new AnnotationConfigApplicationContext(Example.class);
        goodsMapper = context.getBean(GoodsMapper.class);
    }

    @After
    public void closeContext() {
        context.close();
    }

    /**
     * Sets the connector explicitly; Arrays.asList keeps the filters in argument order.
     */
    private static Filters filters(Filters.Connector connector, Filter... filterArray) {
        Filters filters = new Filters();
        filters.setConnector(connector);
        filters.setFilterList(Arrays.asList(filterArray));
        return filters;
    }

    private static QueryDTO query(Filters filters, OrderBy... orderByArray) {
        QueryDTO queryDTO = new QueryDTO();
        queryDTO.setFilters(filters);
        queryDTO.setOrderByList(Arrays.asList(orderByArray));
        return queryDTO;
    }

    // 按id升序返回匹配行的id
    private List<Long> ids(Filter... filterArray) {
        // Joins the filters with AND and sorts by id with a null direction, which relies on the
        // database default being ascending so that expected lists can be written in id order.
        return ids(query(filters(Filters.Connector.AND, filterArray), new OrderBy("id", null)));
    }

    private List<Long> ids(QueryDTO queryDTO) {
        List<Long> ids = new ArrayList<>();
        // Runs the full path, from DTO to parameter map, map to select and rows to ids, so a
        // mistake in the map shows up as wrong rows.
        for (Goods goods : goodsMapper.select(MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(GoodsMapper.class, queryDTO))) {
            ids.add(goods.getId());
        }
        return ids;
    }

    @Test
    public void queryWithFiltersAndOrderByReturnsMatchingRowsInOrder() {
        QueryDTO queryDTO = query(filters(Filters.Connector.AND,
                new Filter("goodsName", Filter.Operator.like, "Apple"),
                new Filter("price", Filter.Operator.notEqual, 800),
                new Filter("color", Filter.Operator.equal, "red")),
                new OrderBy("unknown", OrderBy.Direction.ASC), new OrderBy("price", OrderBy.Direction.ASC));
        // The unknown sort key comes first and is expected to be skipped, so the rows are sorted
        // by price ascending; color is dropped as well. The name filter and the price-not-800
        // filter leave ids 1 and 2, and id 2 comes first, so its price is the lower one.
        assertEquals(Arrays.asList(2L, 1L), ids(queryDTO));
    }

    @Test
    public void operatorBranches() {
        // Each assertion covers one operator, and in, notIn and between accept either a List or an
        // Object array. The results show that id 3 costs 200, id 4 has no price, ids 2 and 3 lie
        // within 200..300, and ids 1 and 5 lie outside it.
        assertEquals(Arrays.asList(1L, 3L), ids(new Filter("id", Filter.Operator.in, Arrays.asList(1, 3))));
        assertEquals(Arrays.asList(2L, 4L, 5L), ids(new Filter("id", Filter.Operator.notIn, new Object[]{1, 3})));
        assertEquals(Arrays.asList(2L, 3L), ids(new Filter("price", Filter.Operator.between, new Object[]{200, 300})));
        assertEquals(Arrays.asList(1L, 5L), ids(new Filter("price", Filter.Operator.notBetween, Arrays.asList(200, 300))));
        assertEquals(Collections.singletonList(4L), ids(new Filter("price", Filter.Operator.isNull, null)));
        assertEquals(Arrays.asList(1L, 2L, 3L, 5L), ids(new Filter("price", Filter.Operator.isNotNull, null)));
        assertEquals(Collections.singletonList(3L), ids(new Filter("goodsName", Filter.Operator.equal, "Banana")));
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(new Filter("goodsName", Filter.Operator.notLike, "Or"),
                new Filter("goodsName", Filter.Operator.notLike, "Pie")));
        // OR connector: price 200 matches id 3 and the null price matches id 4.
        assertEquals(Arrays.asList(3L, 4L), ids(query(filters(Filters.Connector.OR,
                new Filter("price", Filter.Operator.equal, 200),
                new Filter("price", Filter.Operator.isNull, null)), new OrderBy("id", OrderBy.Direction.ASC))));
        // 同一属性的in与=各自绑定参数
        assertEquals(Arrays.asList(2L, 3L, 5L), ids(query(filters(Filters.Connector.OR,
                new Filter("price", Filter.Operator.in, Arrays.asList(200, 300)),
                new Filter("price", Filter.Operator.equal, 800)), new OrderBy("id", null))));
    }

    @Test
    public void queryErrorAndEdgePaths() {
        // Null filters with only an ordering is valid input; the same DTO with an unknown result
        // map name is expected to throw.
        QueryDTO queryDTO = query(null, new OrderBy("id", null));
        assertThrows(RuntimeException.class, () -> MybatisUtils.getSqlParameterMap(GoodsMapper.class, "NoSuchMap", queryDTO));
        // A null mapper class is expected to give a null map rather than an exception.
        assertNull(MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(null, queryDTO));
        // An empty QueryDTO, with no filters and no order list, is expected to return all five
        // rows.
        assertEquals(5, goodsMapper.select(MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(GoodsMapper.class, new QueryDTO())).size());
        // in的值不是集合或数组时不生成条件
        assertEquals(Arrays.asList(1L, 2L, 5L), ids(new Filter("goodsName", Filter.Operator.like, "Apple"),
                new Filter("id", Filter.Operator.in, 1)));
    }

    private static UpdateMapDTO update(Map<String, Object> propertyAndValues, Filters filters) {
        UpdateMapDTO updateMapDTO = new UpdateMapDTO();
        updateMapDTO.setPropertyAndValues(propertyAndValues);
        updateMapDTO.setFilters(filters);
        return updateMapDTO;
    }

    @Test
    public void updateChangesMatchedRowsOnly() {
        // Two known properties plus the unknown color, which is expected to be skipped without
        // failing the update.
        Map<String, Object> propertyAndValues = new HashMap<>();
        propertyAndValues.put("price", 450);
        propertyAndValues.put("goodsName", "Apple");
        propertyAndValues.put("color", "red");
        UpdateMapDTO updateMapDTO = update(propertyAndValues,
                filters(Filters.Connector.AND, new Filter("id", Filter.Operator.in, Arrays.asList(1, 2))));
        // Ids 1 and 2 match the in filter, so two rows change; id 3 keeps price 200.
        assertEquals(2, goodsMapper.update(MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(GoodsMapper.class, updateMapDTO)));
        assertEquals(Arrays.asList(1L, 2L), ids(new Filter("price", Filter.Operator.equal, 450),
                new Filter("goodsName", Filter.Operator.equal, "Apple")));
        assertEquals(Collections.singletonList(3L), ids(new Filter("price", Filter.Operator.equal, 200)));
        // 同一属性既更新又两次过滤时各自绑定参数
        updateMapDTO = update(Collections.<String, Object>singletonMap("price", 100), filters(Filters.Connector.OR,
                new Filter("price", Filter.Operator.equal, 450), new Filter("price", Filter.Operator.equal, 200)));
        // Ids 1 and 2 now cost 450 and id 3 costs 200, so the OR matches three rows, and all three
        // move to 100.
        assertEquals(3, goodsMapper.update(MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(GoodsMapper.class, updateMapDTO)));
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(new Filter("price", Filter.Operator.equal, 100)));
    }

    @Test
    public void updateErrorPaths() {
        Filters filters = filters(Filters.Connector.AND, new Filter("id", Filter.Operator.equal, 1));
        // A null update DTO is expected to throw; the cast types the null as an UpdateMapDTO.
        assertThrows(RuntimeException.class, () -> MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(GoodsMapper.class, (UpdateMapDTO) null));
        // An empty value map, and then a map holding only the unknown color, leave nothing to set,
        // and each is expected to throw.
        assertThrows(RuntimeException.class, () -> MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(GoodsMapper.class,
                update(Collections.<String, Object>emptyMap(), filters)));
        assertThrows(RuntimeException.class, () -> MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(GoodsMapper.class,
                update(Collections.<String, Object>singletonMap("color", "red"), filters)));
        // 无过滤条件或过滤属性均无效时不更新全表
        Map<String, Object> propertyAndValues = Collections.<String, Object>singletonMap("price", 1);
        // Here Filters itself is null; the next call has a filter list whose only property, color,
        // is unknown.
        assertThrows(RuntimeException.class, () -> MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(GoodsMapper.class,
                update(propertyAndValues, null)));
        assertThrows(RuntimeException.class, () -> MybatisUtils.getSqlParameterMapBasedOnDefaultResultMap(GoodsMapper.class,
                update(propertyAndValues, filters(Filters.Connector.AND, new Filter("color", Filter.Operator.equal, "red")))));
    }

}
