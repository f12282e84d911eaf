/*
 * Serves only as a container for CityDBInfo, a row holder whose public fields can be set directly
 * or through setters; pinYin and districtList have setters but no getters here.
 */
package com.fentadex.oldnoble.adapter;

public class CityEnity {

    /** 本地保存的城市（tb_city 的一行）；districtList 为区县列表的 JSON */
    public static class CityDBInfo {
        public int id;
        public String name;
        public String pinYin;
        public String districtList;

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

        public void setDistrictList(String districtList) {
            this.districtList = districtList;
        }
    }
}
