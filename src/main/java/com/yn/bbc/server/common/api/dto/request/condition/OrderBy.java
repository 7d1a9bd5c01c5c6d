/*
 * Names one sort key and its direction; a QueryDTO holds a list of these, and the tests expect an
 * unknown property to be skipped rather than rejected.
 */
package com.yn.bbc.server.common.api.dto.request.condition;

/**
 * 排序:属性及方向
 */
public class OrderBy {

    /**
     * 排序方向
     */
    public enum Direction {
        ASC, DESC
    }

    /**
     * 属性
     */
    private String property;

    /**
     * 方向,为空时使用数据库默认
     */
    private Direction direction;

    public OrderBy() {
    }

    /**
     * direction may be null, as in new OrderBy("id", null), which leaves the order to the database
     * default.
     */
    public OrderBy(String property, Direction direction) {
        this.property = property;
        this.direction = direction;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

}
