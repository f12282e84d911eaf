package com.fentadex.oldnoble.util;

/** 产品记录列表的一行（两列） */
public class BalanceItemEnity {
    public String data1;
    public String data2;

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }
}
