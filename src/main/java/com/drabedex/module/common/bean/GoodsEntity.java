package com.drabedex.module.common.bean;

/**
 * A goods item.
 */
public class GoodsEntity {
}
