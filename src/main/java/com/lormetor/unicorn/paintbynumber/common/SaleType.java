/*
 * Integer codes compared with ImgInfo.saleType to choose a template's unlock path.
 */
package com.lormetor.unicorn.paintbynumber.common;

public class SaleType {
    public static int SALE_FREE = 0;
    public static int SALE_VIDEO = 1;
    public static int SALE_PREMIUM = 2;
}
