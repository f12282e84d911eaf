/*
 * Serializable product record exposing six fields both directly and through get/set pairs. Each
 * setter writes the same public field its getter returns, so direct access and accessors share one
 * state. The two list values are held as plain strings, and nothing here parses them.
 */
package com.fentadex.oldnoble.util;

import java.io.Serializable;

public class MyProductEnity implements Serializable {

    /**
     * Fixing the id at 1L keeps instances serialized earlier readable after compatible field
     * changes; changing it makes those instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    public long userProductId1;
    public long productId1;
    public String productName1;
    public String productAsset1;
    /**
     * Only a String is stored here; any list structure must be built by the caller.
     */
    public String recordColumnList1;
    public String recordList1;


    /**
     * @return the userProductId
     */
    public long getUserProductId1() {
        return userProductId1;
    }

    /**
     * @param userProductId the userProductId to set
     */
    public void setUserProductId1(long userProductId) {
        this.userProductId1 = userProductId;
    }

    /**
     * @return the productId
     */
    public long getProductId1() {
        return productId1;
    }

    /**
     * @param productId the productId to set
     */
    public void setProductId1(long productId) {
        this.productId1 = productId;
    }

    /**
     * @return the productName
     */
    public String getProductName1() {
        return productName1;
    }

    /**
     * @param productName the productName to set
     */
    public void setProductName1(String productName) {
        this.productName1 = productName;
    }

    /**
     * @return the productAsset
     */
    public String getProductAsset1() {
        return productAsset1;
    }

    /**
     * @param productAsset the productAsset to set
     */
    public void setProductAsset1(String productAsset) {
        this.productAsset1 = productAsset;
    }

    /**
     * @return the recordColumnList
     */
    public String getRecordColumnList1() {
        return recordColumnList1;
    }

    /**
     * @param recordColumnList the recordColumnList to set
     */
    public void setRecordColumnList1(String recordColumnList) {
        this.recordColumnList1 = recordColumnList;
    }

    /**
     * @return the recordList
     */
    public String getRecordList1() {
        return recordList1;
    }

    /**
     * @param recordList the recordList to set
     */
    public void setRecordList1(String recordList) {
        this.recordList1 = recordList;
    }


}
