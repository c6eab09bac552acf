package com.xt.callshow.excellentcolor.model;

/**
 * Answer of the phone-area lookup (phonearea.php?number=): the number's province, city and carrier.
 */
public class PhoneAddressBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String province;
        private String city;
        private String sp;

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getSp() {
            return sp;
        }
    }
}
