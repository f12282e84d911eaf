package com.fentadex.oldnoble.util;

/** 产品格子的一行：左右两个产品，各有开通与未开通两张图片 */
public class ProductEnity {
    private long id1;
    private String name1;
    private String img11;
    private String img12;
    private boolean enable1;
    private String imgTag1;
    private long id2;
    private String name2;
    private String img21;
    private String img22;
    private boolean enable2;
    private String imgTag2;

    public long getId1() {
        return id1;
    }

    public void setId1(long id1) {
        this.id1 = id1;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getImg11() {
        return img11;
    }

    public void setImg11(String img11) {
        this.img11 = img11;
    }

    public String getImg12() {
        return img12;
    }

    public void setImg12(String img12) {
        this.img12 = img12;
    }

    public boolean isEnable1() {
        return enable1;
    }

    public void setEnable1(boolean enable1) {
        this.enable1 = enable1;
    }

    public String getImgTag1() {
        return imgTag1;
    }

    public void setImgTag1(String imgTag1) {
        this.imgTag1 = imgTag1;
    }

    public long getId2() {
        return id2;
    }

    public void setId2(long id2) {
        this.id2 = id2;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getImg21() {
        return img21;
    }

    public String getImg22() {
        return img22;
    }

    public boolean isEnable2() {
        return enable2;
    }

    public void setEnable2(boolean enable2) {
        this.enable2 = enable2;
    }

    public String getImgTag2() {
        return imgTag2;
    }

    public void setImgTag2(String imgTag2) {
        this.imgTag2 = imgTag2;
    }
}
