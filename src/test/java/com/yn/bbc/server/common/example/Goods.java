/*
 * Plain entity for one goods row, filled by GoodsMapper.select. price is an Integer, so a row with
 * no price stays null, which the isNull tests rely on.
 */
package com.yn.bbc.server.common.example;

/**
 * 示例实体:商品
 */
public class Goods {

    private Long id;

    private String goodsName;

    private Integer price;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "Goods{id=" + id + ", goodsName=" + goodsName + ", price=" + price + "}";
    }

}
