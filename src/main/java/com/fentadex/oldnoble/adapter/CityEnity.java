package com.fentadex.oldnoble.adapter;

public class CityEnity {

    /** 本地保存的城市（tb_city 的一行）；positionStr 为区县列表 districtList 的 JSON */
    public static class CityDBInfo {
        public int id;
        public String name;
        public String pinYin;
        public String positionStr;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPinYin(String pinYin) {
            this.pinYin = pinYin;
        }

        public void setPositionStr(String positionStr) {
            this.positionStr = positionStr;
        }
    }
}
