/*
 * Plain bean that fastjson fills from the shop's JSON array, matching keys such as product_id to
 * these setters.
 */
package org.cocos2dx.javascript.pay;

/**
 * One entry of the shop, as the server's get_shop_info sends it.
 */
public class RechargeData {
    private String product_id;
    private String sub_game_id;
    private String name;
    /**
     * Kept as text and shown as sent, after DataManager's symbol.
     */
    private String price;
    /**
     * 0 when the server sends no type.
     */
    private int type;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getSub_game_id() {
        return sub_game_id;
    }

    public void setSub_game_id(String sub_game_id) {
        this.sub_game_id = sub_game_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /** How the product is bought: 1 one-time, 2 subscription. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
