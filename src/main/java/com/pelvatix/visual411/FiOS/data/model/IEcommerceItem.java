/*
 * Gives a common getter for a model's ecommerce map; Deal implements it.
 */
package com.pelvatix.visual411.FiOS.data.model;

import java.util.Map;

public interface IEcommerceItem {

    Map<String, Double> getEcommerce();

}
