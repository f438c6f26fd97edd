/*
 * Pairs a region name with its district code. Both are set in the constructor and can be read or
 * replaced through the getters and setters, which check nothing.
 */
package com.zs.app.bean;

public class SocialSecurityBean {
    private  String name;
    private  String district_code;

    /**
     * Arguments are stored exactly as given, so a null passed here is kept and later returned
     * unchanged by the getters.
     */
    public  SocialSecurityBean(String name,String district_code){
        this.name = name;
        this.district_code = district_code;
    }
    /**
     * 获取省市区编码
     * @return district_code
     */
    public String getDistrict_code() {
        return district_code;
    }

    /**
     * 获取省市区名称
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * 设置省市区编码
     * @param district_code
     */
    public void setDistrict_code(String district_code) {
        this.district_code = district_code;
    }

    /**
     * 设置省市区名称
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }



}
